/*
 * Pairs a Bluetooth device through the same Android companion app over a local Appium session,
 * holds the connection until something is typed on the console, then taps Disconnect and quits.
 * main calls openHearables, which builds capabilities from console answers, filters the discovered
 * list by a typed name and looks for a TextView holding the chosen entry name. After Pair,
 * waitForInput polls standard input while the static driver's session stays open. MySleep supplies
 * pauses in whole seconds throughout.
 */
package VelmeRio;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.openqa.selenium.By;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class Connection {
	
	/**
	 * Created in openHearables and used by each later step, including the Disconnect tap after
	 * waitForInput returns.
	 */
	static AppiumDriver<MobileElement> driver;

	public static void main(String[] args) {
		  try {
				openHearables(args);
			} catch (Exception exp) {
				System.out.println("------------");
				System.out.println(exp.getCause());
				System.out.println(exp.getMessage());
				exp.printStackTrace();
			}
	}
	
	
	/**
	 * Any findElement failure before the match loop propagates to main's catch without reaching
	 * driver.quit.
	 */
	public static void openHearables(String args[])throws InterruptedException, IOException
	{
	
		DesiredCapabilities cap = new DesiredCapabilities();
		cap.setCapability("noReset", "true");
		cap.setCapability("fullReset","true");
		 
		Scanner sc=new Scanner(System.in);
		System.out.println("Please Mention your Connected Device Version - ");
		String platformVersion = sc.nextLine();
		cap.setCapability("platformVersion",platformVersion);
		
		System.out.println("Please Mention your Connected Device Model Name - ");
		String deviceModel = sc.nextLine();
		cap.setCapability("deviceName",deviceModel);
		
		cap.setCapability("appPackage", "com.boAt.hearables");
		cap.setCapability("platformName", "Android");
		cap.setCapability("appActivity", "com.boAt.hearables.ui.main.SplashActivity");
		cap.setCapability("automationName","Appium");
		// Read in seconds, so the session stays open through 3000 seconds of idle time, which
		// covers the open-ended wait in waitForInput.
		cap.setCapability("newCommandTimeout",3000);
		cap.setCapability("autoDismissAlerts",true);
		cap.setCapability("UnexpectedAlertBehaviour", "Accept");
		
		URL url = new URL("http://127.0.1.1:4723/wd/hub");
		driver = new AppiumDriver<MobileElement>(url, cap);
			
		
		Thread.sleep(1000);
		System.out.println("********************************************");
		System.out.println("Welcome to boAt Hearables");
		System.out.println("********************************************");
		System.out.println("Device Discovering.......");
		System.out.println("********************************************");
		MySleep(1000);

		
		// findElementById throws if the search field has not appeared after the two one-second
		// pauses above.
		MobileElement element = driver.findElementById("com.boAt.hearables:id/edit_search");
		Scanner scanner = new Scanner(System.in);
		System.out.println("Enter Device Name - ");
		String deviceName = scanner.nextLine();
		element.sendKeys(deviceName);
		
		System.out.println("********************************************");
		
		driver.findElementByXPath("/hierarchy/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.FrameLayout/android.view.ViewGroup/android.widget.FrameLayout/android.view.ViewGroup/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.LinearLayout/android.widget.LinearLayout/android.widget.ImageView").click();
		scanner = new Scanner(System.in);
		System.out.println("Enter Device name from the list - ");
		String deviceNameFromList = scanner.nextLine();
		
		System.out.println("********************************************");
		
		boolean valid = true;
		do
		{
			WebDriverWait wait = new WebDriverWait(driver, 60);
			try
			{
				List<MobileElement> View = driver.findElementsByXPath("//*[@class='android.widget.TextView']");

				for(MobileElement mobileelement : View)
				{
					// Substring match, so part of the name picks the entry that holds it.
					if(mobileelement.getText().contains(deviceNameFromList))
					{
						MobileElement elem = (MobileElement)wait.until(ExpectedConditions.elementToBeClickable(mobileelement));
						elem.click();
						
						MySleep(5000);
						driver.findElement(By.xpath("//android.widget.Button[@text='Pair']")).click();
						System.out.println("Device Connected Succesfully");
						System.out.println("********************************************");
						// Blocks until console input is available. The Disconnect tap below only
						// happens after that.
						waitForInput();
						MySleep(2000);
						// If the Disconnect entry is missing, the exception goes to the catch,
						// which ends the loop without printing the disconnect message.
						driver.findElement(By.xpath("//android.widget.TextView[@text='Disconnect']")).click();
						System.out.println("********************************************");
						System.out.println("Device DisConnected Succesfully");
						System.out.println("********************************************");
						MySleep(2000);
						valid = false;				
						break;
					}		
					else if (mobileelement == View.get(View.size() - 1))
					{
						System.out.println("No Device Found!");
						System.out.println("********************************************");
						valid = false;
						break;	
					}
				}
			}
			catch(Exception e)
			{
				System.out.println(e);
				valid = false;
			}
		}while(valid);
					
		// Runs after every exit from the loop, so the session is quit whether the device was found
		// or not.
		MySleep(1000);
		driver.quit();
		
	}
	
	/**
	 * Integer division: 27000 gives 27 one-second sleeps, and 1500 gives one.
	 */
	public static void MySleep(int SleepTime) throws InterruptedException 
	{
		int LoopCount = SleepTime/1000;
		for(int i=0;i<LoopCount;i++) 
		{
			Thread.sleep(1000);
		}

	}


	/**
	 * System.in.available() counts buffered bytes without consuming them, so the typed text stays
	 * unread on standard input.
	 */
	public static void waitForInput() throws IOException, InterruptedException 
	{
		long startTime = System.currentTimeMillis();
		// keeps waiting until something is typed on the console
		while(true)
		{
			if (System.in.available() > 0)
			{
				break;
			}
			
			else
			{
				// currentTime is read right after startTime, so the 33000 ms check passes in
				// practice and Waiting prints after each 27-second sleep. Typed input is noticed
				// at the next check, up to 27 seconds later.
				startTime = System.currentTimeMillis();				
				long currentTime = System.currentTimeMillis();

				MySleep(27000);
				if (currentTime <(startTime+33000))
				{
			         System.out.println("Waiting");
				}	
		   }
		}	
	}
}
