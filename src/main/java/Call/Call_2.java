/*
 * Pairs a Bluetooth device through an Android companion app over a local Appium session, then
 * watches the phone's logcat for call events. main hands off to openCallApp, which builds the
 * session capabilities from console answers, filters the discovered list by a MAC suffix and taps
 * the list entry whose text holds the typed name, then taps Pair. After a successful pairing it
 * calls getAdbLogCat, which asks for more console answers, runs adb through Runtime.exec and
 * reports log lines holding the typed patterns, one cycle per number entered, until 0 is typed.
 * The static driver is shared by all of openCallApp's steps and is quit once the search loop ends.
 */
package Call;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.openqa.selenium.By;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class Call_2 {	
	/**
	 * Set in openCallApp and read by every later step there; it stays null until the session is
	 * created.
	 */
	static AppiumDriver<MobileElement> driver;
	
	/**
	 * Any exception from the run ends up here, such as a failed session or a missing element: its
	 * cause, message and stack trace are printed and main returns.
	 */
	public static void main(String[] args)
	{
	  try {
			openCallApp(args);
		} catch (Exception exp) {
			System.out.println("------------");
			System.out.println(exp.getCause());
			System.out.println(exp.getMessage());
			exp.printStackTrace();
		}

	}
	
	/**
	 * Steps run in a fixed order: session, search field, list button, then the match loop. A
	 * findElement failure before the loop propagates to main's catch without reaching driver.quit.
	 */
	public static void openCallApp(String args[])throws InterruptedException, IOException
	{
	
		DesiredCapabilities cap = new DesiredCapabilities();
		// noReset keeps the app's data between sessions, and fullReset false keeps the app
		// installed, so the app starts with its existing data.
		cap.setCapability("noReset", "true");
		cap.setCapability("fullReset","false");
		 
		// Answers are read a line at a time in prompt order: platform version first, then device
		// model.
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
		// The value is in seconds, so the server ends the session after 600 seconds without a
		// command.
		cap.setCapability("newCommandTimeout",600);
		cap.setCapability("autoDismissAlerts",true);
		// Local Appium server: the session is created against it, and every driver call below goes
		// to it.
		URL url = new URL("http://127.0.1.1:4723/wd/hub");
		driver = new AppiumDriver<MobileElement>(url, cap);
			
		
		Thread.sleep(1000);
		System.out.println("********************************************");
		System.out.println("Welcome to boAt Hearables");
		System.out.println("********************************************");
		System.out.println("Device Discovering.......");
		System.out.println("********************************************");
		
		// MySleep(1000) adds a further one-second pause before the search field is looked up.
		MySleep(1000);
		MobileElement element = driver.findElementById("com.boAt.hearables:id/edit_search");
		Scanner scanner = new Scanner(System.in);
		System.out.println("Enter the last 4 digit of Mac Adress - ");
		String deviceName = scanner.nextLine();
		
		// The typed MAC suffix filters the discovered list before the button at the absolute XPath
		// below is clicked. That path matches only this exact view nesting.
		element.sendKeys(deviceName);
		System.out.println("********************************************");
		
		driver.findElementByXPath("/hierarchy/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.FrameLayout/android.view.ViewGroup/android.widget.FrameLayout/android.view.ViewGroup/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.LinearLayout/android.widget.LinearLayout/android.widget.ImageView").click();
		scanner = new Scanner(System.in);
		System.out.println("Enter Device name from the list - ");
		String deviceNameFromList = scanner.nextLine();
		
		System.out.println("********************************************");
		
		// A match or the last entry clears valid, and so does an exception thrown in the try,
		// which is printed. An empty list leaves it true, so the search runs again.
		boolean valid = true;
		do
		{
			// Waits up to 60 seconds for the entry to become clickable. A timeout lands in the
			// catch.
			WebDriverWait wait = new WebDriverWait(driver, 60);
			try
			{
				// All TextViews on screen are read once per pass. A match needs its text to hold
				// the name typed at the list prompt.
				List<MobileElement> View = driver.findElementsByXPath("//*[@class='android.widget.TextView']");

				for(MobileElement mobileelement : View)
				{
					// This check is a substring match, so part of the name picks the entry that
					// holds it.
					if(mobileelement.getText().contains(deviceNameFromList))
					{	
						MobileElement elem = (MobileElement)wait.until(ExpectedConditions.elementToBeClickable(mobileelement));
						elem.click();
						
						MySleep(5000);
						// The 5-second pause gives the Pair button time to appear. findElement
						// throws if it has not, and the catch ends the loop.
						driver.findElement(By.xpath("//android.widget.Button[@text='Pair']")).click();
						System.out.println("Device Connected Succesfully");
						System.out.println("********************************************");
						// Blocks here until 0 is typed. Anything it throws, such as a non-number
						// at its number prompt, lands in the catch below.
						getAdbLogCat();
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
					
		// Reached after every exit from the loop, so the session is closed whether the device was
		// paired, not found or an exception was caught.
		driver.quit();
		
	}
	
	/**
	 * Sleeps whole seconds only. SleepTime/1000 is integer division, so 5000 gives five one-second
	 * sleeps, 2500 gives two, and anything under 1000 gives none.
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
 * Each nonzero number typed starts one cycle: the log is cleared, the logcat command runs and its
 * lines are scanned for the four event patterns. The only return is an empty array, when 0 is
 * typed.
 */
public static String[] getAdbLogCat() throws IOException {
		
		Scanner sca=new Scanner(System.in);
		System.out.println("Please Mention your Connected Device UDID surrounded with double quote - ");
		String udid = sca.nextLine();
		
		System.out.println("Please Mention your Connected Device AVRCP Command- ");
		String avrcp = sca.nextLine();
		// Only the UDID and the first command answer go into these commands. The four event
		// patterns are matched against the output lines in Java, not passed to adb.
		String adbCommand = "adb -s "+udid+" logcat "+avrcp+"-d";
		String clearCommand = "adb -s "+udid+" logcat -c";
		
		
		System.out.println(adbCommand);
		
		System.out.println("Please Mention your Connected Device AVRCP Command for Auto Call End due No Action- ");
		String AutoEnd = sca.nextLine();
		
		System.out.println("Please Mention your Connected Device AVRCP Command for End Call- ");
		String End = sca.nextLine();
		
		System.out.println("Please Mention your Connected Device AVRCP Command for Reject Call- ");
		String Reject = sca.nextLine();
		
		System.out.println("Please Mention your Connected Device AVRCP Command for Answer Call- ");
		String Answer = sca.nextLine();
		
		long startTime = System.currentTimeMillis();
		while(true)
		{
			System.out.println("Please Mention a Number - ");
			int num = sca.nextInt();
			if(num==0)
			{
				return new String[] {};	
			}
			else
			{
				 // Reset at each cycle start, so the 30-second limit below counts from the moment
				 // this cycle begins.
				 startTime = System.currentTimeMillis();				
				 // The clear process is started and not waited on. The logcat read below starts
				 // right after it.
				 Runtime.getRuntime().exec(clearCommand);	
				 try {
					 
				    Process process = Runtime.getRuntime().exec(adbCommand);

				    InputStream inputStream = process.getInputStream();

				    InputStreamReader isr = new InputStreamReader(inputStream);
				    BufferedReader br = new BufferedReader(isr);

				    String line;
				    
				    while ((line = br.readLine()) != null ) 
				    {
				        // Each line is tested against all four patterns independently, so one line
				        // can print several messages.
				        if (line.contains(AutoEnd))
				        {
				        	System.out.println("Auto Call End due No Action");
				        }
				        
				        if (line.contains(End)) 
				        {
				        	System.out.println("Call Ended Successfully");
				        }
				        
				        if (line.contains(Reject))
				        {
				        	System.out.println("Call Rejected Succesfully ");
				        }
				        
				        if (line.contains(Answer))
				        {
				        	System.out.println("Incoming call Answered Succesfully");
				        }    
				        long currentTime = System.currentTimeMillis();

						// The time is checked only after a line arrives. A cycle therefore ends on
						// the first line read after 30000 ms, or earlier when the output stream
						// ends.
						if (currentTime > (startTime+30000))
					    {   
					        System.out.println("One Cycle Completed");
					        break;
					    }				        
				    }
				} catch (IOException e) 
				 {
				    // Only IOException is caught here. The loop then goes on and prompts for the
				    // next number.
				    System.err.println(e);
				    e.printStackTrace();
				}				
			}
		}	
	}

}
