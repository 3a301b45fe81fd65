/*
 * Opens the music app through the Appium server on port 4723, waits 10 s and opens the player from
 * its now playing bar. It then hands control to a console menu that sends media key events with
 * adb until a number outside 0 to 3 is entered, and after that the session is quit.
 */
package MusicApp;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;
import io.appium.java_client.remote.MobileCapabilityType;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import org.openqa.selenium.remote.DesiredCapabilities;

public class Spotify {

	static AppiumDriver<MobileElement> driver;

	public static void main(String[] args) {

		try {
			openSpotify(args);
		} catch (Exception exp) {
			System.out.println("------------");
			System.out.println(exp.getCause());
			System.out.println(exp.getMessage());
			exp.printStackTrace();
		}
	}

//***************************************************************************************************************************************************

	public static void openSpotify(String args[]) throws Exception {
		DesiredCapabilities cap = new DesiredCapabilities();
		cap.setCapability("noReset", "true");
		cap.setCapability("fullReset", "false");
		cap.setCapability("platformName", "Android");
		cap.setCapability("platformVersion", "11");
		cap.setCapability("deviceName", "Samsung");
		cap.setCapability("appPackage", "com.spotify.music"); 
		cap.setCapability("appActivity", "com.spotify.music.MainActivity");
		// The server keeps the session for 900 s without a command, which covers the time spent in
		// the menu loop, since the menu sends no session commands.
		cap.setCapability(MobileCapabilityType.NEW_COMMAND_TIMEOUT, 900);

		URL url = new URL("http://127.0.1.1:4723/wd/hub");
		driver = new AppiumDriver<MobileElement>(url, cap);
		MySleep(7000);
		System.out.println("Welcome to Spotify");
		System.out.println("********************************************");
		MySleep(3000);
		driver.findElementById("com.spotify.music:id/now_playing_bar_layout").click();
		MySleep(1000);
		MusicFunctions();

		driver.quit();
	}

//***************************************************************************************************************************************************

	public static void MySleep(int SleepTime) throws InterruptedException {
		int LoopCount = SleepTime / 1000;
		for (int i = 0; i < LoopCount; i++) {
			Thread.sleep(1000);
		}
	}

//**************************************************************************************************************************************************
	public static void MusicFunctions() throws IOException, InterruptedException 
	{
		System.out.println("Enter  - 0 to Play ");
		System.out.println("Enter  - 1 to Pause ");
		System.out.println("Enter  - 2 for Next ");
		System.out.println("Enter  - 3 for Previous");
		System.out.println("Enter  - any number other than above mentioned to Quit");
		System.out.println("********************************************");
		// Each number read maps to one adb key event: 0 Play, 1 Pause, 2 Next, 3 Previous. Any
		// other integer, such as 5 or -1, returns. A non-integer token makes nextInt throw, and
		// the exception reaches main.
		Scanner sca = new Scanner(System.in);
		while (true) {

			System.out.println("Please Mention a Number - ");
			int input = sca.nextInt();
			if (input == 0) {
				// adb runs as a separate process with no device serial, so it acts on adb's
				// default device rather than through the Appium session. exec does not wait for
				// the process; the 1 s sleep follows it.
				Runtime.getRuntime().exec("adb shell input keyevent 126");
				MySleep(1000);
			} else if (input == 1) {
				Runtime.getRuntime().exec("adb shell input keyevent 127");
				MySleep(1000);
			} else if (input == 2) {
				Runtime.getRuntime().exec("adb shell input keyevent 87");
				MySleep(1000);
			} else if (input == 3) {
				Runtime.getRuntime().exec("adb shell input keyevent 88");
				MySleep(1000);
			} else {
				System.out.println("********************************************");
				System.out.println("Getting Out ");
				return;
			}
		}
	}
}
