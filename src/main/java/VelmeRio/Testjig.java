/*
 * Tests a device paired through the hearables app, using two Appium sessions that share one
 * console Scanner. startApp1 asks for the version, model and UDID and opens the music app on port
 * 4723 as driver1. openHearables opens the hearables app on port 4724 as driver, searches by MAC
 * suffix, picks a list entry and pairs it. After pairing it runs MusicFunctions, CTCFunctions and
 * CallControlFunctions in that order, then disconnects and quits both sessions, reading the
 * console in the same order.
 */
package VelmeRio;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;
import io.appium.java_client.remote.MobileCapabilityType;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.openqa.selenium.By;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class Testjig {

	public static AppiumDriver<MobileElement> driver1;
	static AppiumDriver<MobileElement> driver;
	/**
	 * Every prompt reads from this one Scanner on System.in, so each read takes the next token or
	 * line left by the read before it.
	 */
	static Scanner sc = new Scanner(System.in);

	public static void main(String[] args) {

		try {
			// startApp1 must run first, because MusicFunctions uses driver1 and openHearables
			// quits it.
			startApp1(args);
			openHearables(args);
			
		} catch (Exception exp) {
			System.out.println("------------");
			System.out.println(exp.getCause());
			System.out.println(exp.getMessage());
			exp.printStackTrace();
		}
	}

//*******************************************************************************************************************************************

	public static void startApp1(String args[]) throws MalformedURLException, InterruptedException {
		DesiredCapabilities cap1 = new DesiredCapabilities();
		cap1.setCapability(MobileCapabilityType.NO_RESET, true);
		// NEW_COMMAND_TIMEOUT is 300000 s, so the server does not end the session while the menus
		// wait on the console.
		cap1.setCapability(MobileCapabilityType.NEW_COMMAND_TIMEOUT ,300000);
		System.out.println("Please Mention your Connected Device Version - ");
		String deviceVersion = sc.nextLine();
		cap1.setCapability(MobileCapabilityType.PLATFORM_VERSION, deviceVersion);
		
		System.out.println("Please Mention your Connected Device Model Name - ");
		String deviceModel = sc.nextLine();
		cap1.setCapability(MobileCapabilityType.DEVICE_NAME, deviceModel);
		cap1.setCapability(MobileCapabilityType.PLATFORM_NAME, "Android");
		cap1.setCapability("appPackage", "com.spotify.music");
		cap1.setCapability("appActivity", "com.spotify.music.MainActivity");
		cap1.setCapability(MobileCapabilityType.AUTOMATION_NAME, "Appium");
		System.out.println("Please Mention UDID of  your Connected Device - ");
		String udid = sc.nextLine();
		// The UDID selects which attached device the server drives.
		cap1.setCapability(MobileCapabilityType.UDID, udid);
		URL url = new URL("http://127.0.1.1:4723/wd/hub");
		driver1 = new AppiumDriver<MobileElement>(url, cap1);

	}

//***************************************************************************************************************************************************

	public static void openHearables(String args[]) throws InterruptedException, IOException {
		

		// No platform version or device name is set for this session, and autoDismissAlerts lets
		// the server dismiss system alerts.
		DesiredCapabilities cap = new DesiredCapabilities();
		cap.setCapability("noReset", "true");
		cap.setCapability("fullReset", "false");
		cap.setCapability("platformName", "Android");
		cap.setCapability("appPackage", "com.boAt.hearables");
		cap.setCapability("appActivity", "com.boAt.hearables.ui.main.SplashActivity");
		cap.setCapability(MobileCapabilityType.AUTOMATION_NAME, "Appium");
		cap.setCapability(MobileCapabilityType.NEW_COMMAND_TIMEOUT ,300000);
		cap.setCapability("autoDismissAlerts", true);
		URL url = new URL("http://127.0.1.1:4724/wd/hub");
		driver = new AppiumDriver<MobileElement>(url, cap);
		// Waits 1 s from Thread.sleep plus 1 s from MySleep before the search field is looked up.
		Thread.sleep(1000);
		System.out.println("********************************************");
		System.out.println("Welcome to boAt Hearables");
		System.out.println("********************************************");
		System.out.println("Device Discovering.......");
		System.out.println("********************************************");
		MySleep(1000);
		MobileElement searchBox = driver.findElementById("com.boAt.hearables:id/edit_search");
		
		System.out.println("Enter Last 4 digit of Mac Adress- ");
		String macSuffix = sc.nextLine();
		searchBox.sendKeys(macSuffix);
		System.out.println("********************************************");
		driver.findElementByXPath(
				"/hierarchy/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.FrameLayout/android.view.ViewGroup/android.widget.FrameLayout/android.view.ViewGroup/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.LinearLayout/android.widget.LinearLayout/android.widget.ImageView")
				.click();

		System.out.println("Enter Device name from the list - ");
		String deviceName = sc.nextLine();
		System.out.println("********************************************");
		boolean valid = true;
		// The loop ends after a match, the "No Device Found!" branch or an exception, which is
		// printed: the 60 s clickable wait timing out or a non-number typed in MusicFunctions. An
		// empty text view list starts the search again.
		do {
			WebDriverWait wait = new WebDriverWait(driver, 60);
			try {
				List<MobileElement> view = driver.findElementsByXPath("//*[@class='android.widget.TextView']");
				// The text views are inspected in turn until one holds the name
				Iterator<MobileElement> iterator = view.iterator();
				while (iterator.hasNext()) {
					MobileElement mobileelement = iterator.next();
					if (mobileelement.getText().contains(deviceName)) {
						// The check above accepts a substring, so part of the name picks the
						// entry that holds it.
						MobileElement element = (MobileElement) wait.until(ExpectedConditions
								.elementToBeClickable(mobileelement));
						element.click();
						MySleep(5000);
						driver.findElement(By.xpath("//android.widget.Button[@text='Pair']")).click();
						System.out.println("Device Connected Succesfully");
						System.out.println("********************************************");
						// The stages run in this order because CTCFunctions leaves its input
						// unread for CallControlFunctions. CTCFunctions also brings the hearables
						// app back for the Disconnect tap below.
						MusicFunctions();
						MySleep(1000);
						CTCFunctions();
						MySleep(1000);
						CallControlFunctions();
						MySleep(1000);
						driver.findElement(By.xpath("//android.widget.TextView[@text='Disconnect']")).click();
						System.out.println("********************************************");
						System.out.println("Device DisConnected Succesfully");
						System.out.println("********************************************");
						MySleep(1000);
						valid =false;
						break;
					}
					else if (!iterator.hasNext()) {
						System.out.println("No Device Found!");
						System.out.println("********************************************");
						valid=false;
					}
				}
			} catch (Exception e) {
				System.out.println(e);
				valid = false;
			}
		} while (valid);
		MySleep(1000);

		// Reached after the loop, whether it ended by a match, by no match or by a caught
		// exception.
		driver.quit();
		driver1.quit();
	}
//******************************************************************************************************************************************

	public static void MySleep(int SleepTime) throws InterruptedException {
		// Whole seconds only: 1000 gives one 1 s sleep, 2500 gives two, and any value under 1000
		// gives none.
		int LoopCount = SleepTime / 1000;
		for (int i = 0; i < LoopCount; i++) {
			Thread.sleep(1000);
		}
	}

//*************************************************************************************************************************************************

	public static void CallControlFunctions() throws IOException, InterruptedException {

		
		System.out.println("********************************************");
		System.out.println("Call Control Mode  ");
		System.out.println("Enter any number >5 to Stop Call Control");
		// Pending input is read as a number, the line left from the CTC step first; the loop ends
		// once that number is greater than 5.
		while (System.in.available() == 0 || sc.nextInt() <= 5) {
			// NANOSEC_PER_SEC is a long, so the 30 s bound is computed in long arithmetic as
			// 30,000,000,000, a value too large for an int.
			long NANOSEC_PER_SEC = 1000000000;
			long startTime = System.nanoTime();
			// Busy-wait for 30 seconds before checking the input again
			while ((System.nanoTime() - startTime) < (NANOSEC_PER_SEC * 30)) {
			}
			// Each pass takes at least 30 s, so input is checked at most every 30 s. If the CTC
			// line was 1, nextInt returns 1 and another 30 s wait follows before the next check.
			System.out.println("Waiting");

		}
		
		System.out.println("Getting Out");

	}
//*************************************************************************************************************************************************************
	public static void MusicFunctions() throws IOException, InterruptedException {

		
		System.out.println("Play Control Mode through adb ");
		// reset restores the scanner's default delimiter, locale and radix; it does not drop
		// pending input.
		sc.reset();
		MySleep(2000);
		// driver1 brings the music app forward and opens its player, and the menu below then sends
		// keys through adb, not through the session.
		driver1.activateApp("com.spotify.music");
		MySleep(2000);
		driver1.findElementById("com.spotify.music:id/now_playing_bar_layout").click();
		MySleep(2000);
		
		System.out.println("Enter  - 0 to Play ");
		System.out.println("Enter  - 1 to Pause ");
		System.out.println("Enter  - 2 for Next ");
		System.out.println("Enter  - 3 for Previous");
		System.out.println("Enter  - Any number other than above mentioned to Quit");
		System.out.println("********************************************");
		

		while (true) {
			System.out.println("Enter a number : ");
			// A non-integer token makes nextInt throw. The exception ends the search loop in
			// openHearables and skips CTC, call control and Disconnect.
			int input = sc.nextInt();
			if (input == 0) {
				Runtime.getRuntime().exec("adb shell input keyevent 126");
				MySleep(1000);
			} else if (input == 1) {
				Runtime.getRuntime().exec("adb shell input keyevent 127");
				MySleep(1000);
			} else if (input == 2) {
				Runtime.getRuntime().exec("adb shell input keyevent 87");
				MySleep(1000);
			} else if (input == 3) {
				// Previous sends the same key event twice in a row, while the other options send
				// theirs once.
				Runtime.getRuntime().exec("adb shell input keyevent 88");
				Runtime.getRuntime().exec("adb shell input keyevent 88");
				MySleep(1000);
			} else {
				// Any integer other than 0 to 3, such as 4 or -1, exits after a 2 s pause.
				MySleep(2000);
				
				System.out.println("********************************************");
				System.out.println("Getting Out ");
				return;
			}
		}
		
	}

//******************************************************************************************************************************************
	public static void CTCFunctions() throws IOException, InterruptedException {
		
		System.out.println("********************************************");
		System.out.println("Play Control throug CTC  ");
		System.out.println("Enter any number>0 to EXIT from Play Control throug CTC  ");
		MySleep(2000);
		sc.reset();
		while (true) {
			// The typed bytes are not consumed here, so they are still pending when
			// CallControlFunctions checks available().
			if (System.in.available() > 0)
			{
				MySleep(2000);
				// Brings the hearables app forward on driver, so the Disconnect text can be found
				// there after call control.
				driver.activateApp("com.boAt.hearables");
				MySleep(2000);
				System.out.println("Getting Out");				
				return;
			}
			else 
				Thread.sleep(1000);
		}
	}

}
