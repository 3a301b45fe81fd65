/*
 * Drives two Appium sessions side by side: startApp1 opens the music app through the server on
 * port 4723 and keeps it in driver1, then startApp2 opens the hearables app on port 4724 in
 * driver. startApp2 searches the hearables app for a device named on the console, clicks the
 * matching list entry and pairs it. It then brings the music app forward on driver1 and waits in
 * CTCFunctions until a key is typed. After that it quits driver1, taps Disconnect and quits
 * driver. startApp1 must run first because startApp2 uses driver1.
 */
package MusicApp;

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

public class CTC {
	
	/**
	 * Music app session, created by startApp1 and used and quit inside the match branch of
	 * startApp2.
	 */
	public static AppiumDriver<MobileElement> driver1;
	public static AppiumDriver<MobileElement> driver;
	 
	public static void main(String[] args) {
		
		try {
			// Each start method throws on failure, so if the first session fails the second is
			// never opened; the catch prints the cause, the message and the stack.
			startApp1(args);
			startApp2(args);
	}
		catch (Exception exp) {
		System.out.println("------------");
		System.out.println(exp.getCause());
		System.out.println(exp.getMessage());
		exp.printStackTrace();
	}
	}
	



//*******************************************************************************************************************************************
	




	public static void startApp1(String args[]) throws MalformedURLException, InterruptedException {
	// The platform version typed on the console goes into the capabilities. NO_RESET keeps the
	// app's data between sessions, and NEW_COMMAND_TIMEOUT lets the server wait 3000 s for the
	// next command.
	DesiredCapabilities cap1 = new DesiredCapabilities();
	cap1.setCapability(MobileCapabilityType.NO_RESET, true);
	cap1.setCapability(MobileCapabilityType.NEW_COMMAND_TIMEOUT ,3000);
	cap1.setCapability(MobileCapabilityType.DEVICE_NAME, "Samsung");
	Scanner sc = new Scanner(System.in);
	System.out.print("Please Mention your Connected Device Version for Spotify - ");
	String version = sc.nextLine();
	cap1.setCapability(MobileCapabilityType.PLATFORM_VERSION, version);
	cap1.setCapability(MobileCapabilityType.PLATFORM_NAME, "Android");
	cap1.setCapability("appPackage", "com.spotify.music");
	cap1.setCapability("appActivity", "com.spotify.music.MainActivity");
	cap1.setCapability(MobileCapabilityType.AUTOMATION_NAME, "Appium");			
	URL url = new URL("http://127.0.1.1:4723/wd/hub");
	// The session stays open after this method returns, and startApp2 relies on driver1 being set.
	driver1 = new AppiumDriver<MobileElement>(url, cap1);
	
}
	
//***************************************************************************************************************************************************
	public static void startApp2(String args[]) throws Exception {			

		DesiredCapabilities cap2 = new DesiredCapabilities();
		cap2.setCapability(MobileCapabilityType.NO_RESET, true);
		cap2.setCapability(MobileCapabilityType.NEW_COMMAND_TIMEOUT ,3000);
		cap2.setCapability(MobileCapabilityType.DEVICE_NAME, "Samsung");
		Scanner sc = new Scanner(System.in);
		System.out.print("Please Mention your Connected Device Version for Hearables - ");
		String version = sc.nextLine();
		cap2.setCapability(MobileCapabilityType.PLATFORM_VERSION, version);
		cap2.setCapability(MobileCapabilityType.PLATFORM_NAME, "Android");
		cap2.setCapability("appPackage", "com.boAt.hearables");
		cap2.setCapability("appActivity", "com.boAt.hearables.ui.main.SplashActivity");
		cap2.setCapability(MobileCapabilityType.AUTOMATION_NAME, "Appium");			
		URL hearablesUrl = new URL("http://127.0.1.1:4724/wd/hub");
		// Pauses 5 s before the second session starts, then 10 s after it for device discovery
		// before the search field is looked up.
		MySleep(5000);
		driver = new AppiumDriver<MobileElement>(hearablesUrl, cap2);
		System.out.println("Welcome to boAt Hearables");
		System.out.println("********************************************");
		System.out.println("Device Discovering.......");
		System.out.println("********************************************");
		MySleep(10000);
		MobileElement searchBox = driver.findElementById("com.boAt.hearables:id/edit_search");	
		Scanner nameScanner= new Scanner(System.in);		
		System.out.println("Enter Device Name - ");
		String deviceName = nameScanner.nextLine();
		searchBox.sendKeys(deviceName);
		System.out.println("********************************************");
		// The absolute path ties this click to the current screen layout; any change in the view
		// nesting makes findElementByXPath throw, and main prints the exception.
		driver.findElementByXPath(
				"/hierarchy/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.FrameLayout/android.view.ViewGroup/android.widget.FrameLayout/android.view.ViewGroup/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.LinearLayout/android.widget.LinearLayout/android.widget.ImageView")
				.click();
		Scanner listScanner= new Scanner(System.in);
		System.out.println("Enter Device name from the list - " );
		String listName = listScanner.nextLine();
		System.out.println("********************************************");
		boolean valid = true;
		// Repeats until a match, the "No Device Found!" branch or an exception, such as the 60 s
		// clickable wait timing out, which is printed. An empty list keeps valid true and searches
		// again.
		do {
			WebDriverWait wait = new WebDriverWait(driver, 60);
			try
			{
				List<MobileElement> view = driver.findElementsByXPath("//*[@class='android.widget.TextView']");
				// The text views are inspected in turn until one holds the name
			    Iterator<MobileElement> iterator = view.iterator();
			    while (iterator.hasNext())
			    {
				MobileElement mobileelement = iterator.next();
				// contains matches a substring, so typing part of a name selects the first text
				// view that holds it.
				if(mobileelement.getText().contains(listName))
				{
					// Waits up to the 60 s set on wait for the element to become clickable, then
					// returns it.
					MobileElement element = (MobileElement)wait.until(
							 ExpectedConditions.elementToBeClickable(mobileelement));
					element.click();
					MySleep(5000);
					driver.findElement(By.xpath("//android.widget.Button[@text='Pair']")).click();
					System.out.println("Device Connected Succesfully");
					System.out.println("********************************************");
					// Switches to the music session: activateApp brings the app forward and the
					// now playing bar click opens its player.
					driver1.activateApp("com.spotify.music");
					MySleep(2000);
					driver1.findElementById("com.spotify.music:id/now_playing_bar_layout").click();
					MySleep(2000);
					// Blocks until input is typed; closing its scanner there also closes
					// System.in.
					CTCFunctions();
					// driver1 is ended here and on no other path.
					driver1.quit();
					MySleep(2000);
					driver.findElement(By.xpath("//android.widget.TextView[@text='Disconnect']")).click();
					System.out.println("********************************************");
					System.out.println("Device DisConnected Succesfully");
					System.out.println("********************************************");
					MySleep(2000);
					valid =false;
					break;
				}
				else if (!iterator.hasNext())
				{
					System.out.println("No Device Found!");
					System.out.println("********************************************");
					valid=false;
				}
			}
			}
			catch(Exception e)
			{
				System.out.println(e);
				valid = false;
			}
		} while(valid);
		MySleep(1000);	
		driver.quit();
}
	//*************************************************************************************************************************************************************
		public static void CTCFunctions() throws IOException, InterruptedException 
		{
		
		// Polls standard input once a second without reading it. Any pending byte ends the wait
		// and leaves the bytes unread, and closing the scanner closes System.in as well.
		Scanner sc = new Scanner(System.in);
		while (true) {
			if (System.in.available() > 0)
			{
				sc.close();
				System.out.println("Getting Out");				
				return;
			}
			else 
				Thread.sleep(1000);
		}
    }
	//******************************************************************************************************************************************

	public static void MySleep(int SleepTime) throws InterruptedException {
		// Sleeps in whole seconds only: 5000 gives five 1 s sleeps, 1500 gives one, and any value
		// under 1000 gives none.
		int LoopCount = SleepTime / 1000;
		for (int i = 0; i < LoopCount; i++) {
			Thread.sleep(1000);
		}
	}

}
