/*
 * Opens the music app through the Appium server on port 4723 with a fixed platform version of 11,
 * taps one control, then runs three timed click loops whose counts and delays come from the six
 * command-line arguments. Each count and delay pair is parsed only when its loop is reached, so
 * missing or non-numeric arguments throw after the earlier loops have already run, and main prints
 * the exception.
 */
package MusicApp;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;
import io.appium.java_client.remote.MobileCapabilityType;

import java.net.URL;

import org.openqa.selenium.remote.DesiredCapabilities;

public class JioSaavan {

	static AppiumDriver<MobileElement> driver;

	public static void main(String[] args) {

		try {
			openJioSaavan(args);
		} catch (Exception exp) {
			System.out.println("------------");
			System.out.println(exp.getCause());
			System.out.println(exp.getMessage());
			exp.printStackTrace();
		}
	}

//***************************************************************************************************************************************************

	public static void openJioSaavan(String args[]) throws Exception {
		DesiredCapabilities cap = new DesiredCapabilities();
		cap.setCapability("noReset", "true");
		cap.setCapability("fullReset", "false");
		cap.setCapability("platformName", "Android");
		cap.setCapability("platformVersion", "11");
		cap.setCapability("deviceName", "Samsung");
		cap.setCapability("appPackage", "com.jio.media.jiobeats");
		cap.setCapability("appActivity", "com.jio.media.jiobeats.SaavnShortcutLinkActivity");
		// The server ends the session after 120 s without a command.
		cap.setCapability(MobileCapabilityType.NEW_COMMAND_TIMEOUT, 120);

		URL url = new URL("http://127.0.1.1:4723/wd/hub");
		driver = new AppiumDriver<MobileElement>(url, cap);
		MySleep(10000);
		System.out.println("Welcome to JIO SAAVN");
		System.out.println("********************************************");

		driver.findElementById("com.jio.media.jiobeats:id/2131364861").click();
		MySleep(3000);

		// args[0] is the number of play-pause clicks and args[1] the pause after each one in
		// milliseconds: 4 and 2000 give four clicks 2 s apart, and a count of 0 or less skips the
		// loop.
		int playPauseCount = Integer.parseInt(args[0]);
		int Delay = Integer.parseInt(args[1]);
		System.out.println("Total Number of times Play-Pause intiated is " + playPauseCount);
		for (int n = 1; n <= playPauseCount; n++) {
			driver.findElementById("com.jio.media.jiobeats:id/2131364931").click();
			MySleep(Delay);
		}
		System.out.println("Play-Pause Operation is Successfully Finished");
		System.out.println("********************************************");

		int nextCount = Integer.parseInt(args[2]);
		int DelayNext = Integer.parseInt(args[3]);
		System.out.println("Total Number of times Next intiated is " + nextCount);
		for (int n = 1; n <= nextCount; n++) {
			// Unlike the play-pause loop, this one waits before each click rather than after it.
			MySleep(DelayNext);
			driver.findElementById("com.jio.media.jiobeats:id/2131364548").click();

		}
		System.out.println("Next Operation is Successfully Finished");
		System.out.println("********************************************");

		int previousCount = Integer.parseInt(args[4]);

		int DelayPrevious = Integer.parseInt(args[5]);
		System.out.println("Total Number of times Previous intiated is " + previousCount);
		for (int n = 1; n <= previousCount; n++) {
			MySleep(DelayPrevious);

			// DelayPrevious is in milliseconds, so any value of 10 or more gives two clicks per
			// step: 3000 sleeps 3 s and clicks twice, while 5 sleeps 0 s and clicks once.
			if (DelayPrevious > 9) {
				for (int i = 1; i <= 2; i++) {
					driver.findElementById("com.jio.media.jiobeats:id/2131364958").click();
				}
			} else {
				driver.findElementById("com.jio.media.jiobeats:id/2131364958").click();
			}
		}
		System.out.println("Previous Operation is Successfully Finished");
		System.out.println("********************************************");
		driver.quit();
	}

//***************************************************************************************************************************************************

	public static void MySleep(int SleepTime) throws InterruptedException {
		// Whole seconds only: 2500 gives two 1 s sleeps, and any value under 1000 gives none.
		int LoopCount = SleepTime / 1000;
		for (int i = 0; i < LoopCount; i++) {
			Thread.sleep(1000);
		}
	}

}
