/*
 * Drives two phones through two local Appium servers. The session on port 4723 opens a companion
 * app, taps its connection status, prints the battery text and confirms a dialog. The session on
 * port 4724 opens a messaging app, scrolls its chat list to a typed contact and sends "Hi". main
 * creates one Runnable per port and calls run on each Thread object directly, so both run one
 * after the other on the main thread, startApp1 first. startApp2 quits both static sessions at its
 * end, so it relies on driver1 being set by startApp1.
 */
package VelmeRio;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;
import io.appium.java_client.TouchAction;
import io.appium.java_client.touch.WaitOptions;
import io.appium.java_client.touch.offset.PointOption;

import java.net.MalformedURLException;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.remote.DesiredCapabilities;

public class Disconnection implements Runnable {
	/**
	 * Session of the first phone, set in startApp1 and quit at the end of startApp2.
	 */
	public static AppiumDriver<MobileElement> driver1;
	/**
	 * Session of the second phone, set in startApp2. swipeVertical and getTouchAction read it.
	 */
	public static AppiumDriver<MobileElement> driver;
	/**
	 * Compared in run to pick the start method.
	 */
	String port;
	String udid;
	
	public Disconnection(String portNumber,String udid)
	{
		this.port = portNumber;
		this.udid = udid;
	}
	
	public static void main(String[] args)
	{
		Runnable crest = new Disconnection("4723","RZ8M43FFMJV");
		Runnable whatsapp = new Disconnection("4724","d2d6fd7d");
		// Thread.run executes on the calling thread, so the second call starts only after the
		// first returns. Every console prompt of startApp1 is therefore answered before any prompt
		// of startApp2.
		new Thread(crest).run();
		new Thread(whatsapp).run();
	}
		
	/**
	 * Drives the app of this object's port: startApp1 on 4723, startApp2 on 4724.
	 */
	@Override
	public void run()
	{
		try {
			// Any port string other than "4723" leads to startApp2, not only "4724".
			if (port.equals("4723"))
				startApp1();
			else
				startApp2();
		} catch (Exception exp) {
			System.out.println("------------");
			System.out.println(exp.getCause());
			System.out.println(exp.getMessage());
			exp.printStackTrace();
		}
	}
	
			
	public static void startApp1() throws MalformedURLException, InterruptedException
	{
		DesiredCapabilities cap1 = new DesiredCapabilities();
		cap1.setCapability("noReset", true);
		// The value is in seconds, so the session tolerates long idle stretches such as the
		// busy-wait below.
		cap1.setCapability("newCommandTimeout", 60000);
		
		// Prompt order is version, model, then UDID, and each nextLine answer goes straight into a
		// capability.
		Scanner sc=new Scanner(System.in);
		 System.out.print("Please Mention your Connected Device Version for Crest - ");
		String crestVersion = sc.nextLine();
		
		System.out.println("Please Mention your Connected Device Model Name for Crest - ");
		String crestModel = sc.nextLine();
		cap1.setCapability("deviceName", crestModel);
		
		cap1.setCapability("platformVersion", crestVersion);
		cap1.setCapability("platformName", "Android");
		cap1.setCapability("appPackage","com.coveiot.android.boat");
		cap1.setCapability("appActivity","com.coveiot.android.leonardo.onboarding.splash.activities.ActivitySplash");
		cap1.setCapability("automationName","Appium");
		 
		System.out.println("Please Mention UDID of  your Connected Device for Crest- ");
		String crestUdid=sc.nextLine();
		// The udid capability picks which of the attached phones this session controls.
		cap1.setCapability("udid",crestUdid);
		 
		URL url = new URL("http://127.0.1.1:4723/wd/hub");
		driver1 = new AppiumDriver<MobileElement>(url, cap1);
		
		// If the status icon has not appeared after these 20 seconds, findElementById throws and
		// run's catch prints the exception.
		MySleep(20000);
		
		MobileElement connectedStatus = driver1.findElementById("com.coveiot.android.boat:id/iv_connected_status");
		connectedStatus.click();
		MySleep(10000);
		MobileElement Battery = driver1.findElement(By.id("com.coveiot.android.boat:id/battery_status"));
		String Batt = Battery.getText();
		System.out.println("the Battery Percentage is = "+Batt);
		
		
		MySleep(5000);
		driver1.findElementById("com.coveiot.android.boat:id/positive_btn").click();
		
		
		// busy-wait for 60 seconds
		long NANOSEC_PER_SEC = 1000*1000*1000;
		long startTime = System.nanoTime();
		// The loop spins on System.nanoTime without sleeping, so the thread stays running for the
		// full minute.
		do
		{
		    long endTime = System.nanoTime();
		    if (endTime-startTime<2*30*NANOSEC_PER_SEC)
		    {
		    	continue;
		    }
		    else 
		    {
		    	break;
		    }
		}while(true);
		
				
		System.out.println("********************************************");
		
	}
	
	
	public static void startApp2() throws Exception
	{
		DesiredCapabilities cap2 = new DesiredCapabilities();
		cap2.setCapability("noReset", true);
		cap2.setCapability("newCommandTimeout", 60000);
		
		
		 Scanner sc=new Scanner(System.in);
		 System.out.print("Please Mention your Connected Device Version for Whats App- ");
		String whatsAppVersion = sc.nextLine();
		
		System.out.println("Please Mention your Connected Device Model Name for Whats App  - ");
		String whatsAppModel = sc.nextLine();
		cap2.setCapability("deviceName", whatsAppModel);
		
		cap2.setCapability("platformVersion", whatsAppVersion);
		cap2.setCapability("platformName", "Android");
		cap2.setCapability("appPackage","com.whatsapp");
		cap2.setCapability("appActivity","com.whatsapp.HomeActivity");
		cap2.setCapability("automationName","Appium");
		 
		System.out.println("Please Mention UDID of  your Connected Device for Whats App - ");
		String whatsAppUdid=sc.nextLine();
		cap2.setCapability("udid",whatsAppUdid);
		 
		// Port 4724 points to a second server, so the two sessions go through separate Appium
		// servers.
		URL url1 = new URL("http://127.0.1.1:4724/wd/hub");
		driver = new AppiumDriver<MobileElement>(url1, cap2);
		
		Thread.sleep(1000);
		System.out.println("********************************************");
		System.out.println("Welcome to Whats App");
		System.out.println("********************************************");
		MySleep(1000);
		
		 System.out.println("Enter the Contact name to send the Message - ");
		 // This Scanner is the one used for the earlier prompts, so the contact name is the next
		 // line typed after the UDID.
		 String name = sc.nextLine();
		
		 // Loops until a TextView contains name, swiping one screen each time it does not, or
		 // until a swipe leaves the screen as it was at the end of the list.
		 boolean ContinueScrolling = true;
		 do
		 {	
			// The TextView list is read afresh on each pass, so entries revealed by the last swipe
			// are included.
			List<MobileElement> View = driver.findElementsByXPath("//*[@class='android.widget.TextView']");
			for(MobileElement w:View)
			 {
				// The one-second pause runs before every check, so a screen of 15 TextViews takes
				// about 15 seconds to scan.
				MySleep(1000);
				if(w.getText().contains(name))
				{
					// Opens the chat that the check above matched, so part of the name will do.
					w.click();	
			        MySleep(1000);
			        MobileElement messageBox = driver.findElementById("com.whatsapp:id/entry");
			        messageBox.click();
			        MySleep(1000);
			        messageBox.sendKeys("Hi");		        
			        MySleep(1000);
			        driver.findElementByAccessibilityId("Send").click();
			        MySleep(1000);
			        System.out.println("Message Sent Successfully");
			    	 driver.navigate().back();
			    	 // busy-wait for 18 seconds
			    	 long NANOSEC_PER_SEC = 1000*1000*1000;
			    	 long startTime = System.nanoTime();
			    	 do
			    	 {
			    		 long endTime = System.nanoTime();
			    		 // 3*6*NANOSEC_PER_SEC is 18,000,000,000 ns, computed in long.
			    		 if (endTime-startTime<3*6*NANOSEC_PER_SEC)
				       {
				    	  	continue;
				       }
				       else 
				    	   {
				    		   break;
				    	   }
			    	 }while(true);
							
			    	 System.out.println("********************************************");
					ContinueScrolling = false;
					break;
					
				}
			}
			 if(ContinueScrolling==true)
			 {
				 // The page source is compared as a whole string before and after the swipe. Equal
				 // text means the swipe moved nothing, which is taken as the end of the list.
				 String screen = driver.getPageSource();
				 swipeVertical(0.8, 0.1, 0.5, 2000);
				 if (driver.getPageSource().equals(screen))
				 {
					 System.out.println("No Contact Found!");
					 ContinueScrolling = false;
				 }
			 }
		 }while(ContinueScrolling==true);
		 
		 driver.quit();
		 // If startApp1 never created driver1, this line throws NullPointerException, which run's
		 // catch prints.
		 driver1.quit();
	}
	 
	 /**
	  * The arguments are fractions of the window size. On a 1080×2340 window, (0.8, 0.1, 0.5,
	  * 2000) presses at x 540, y 1872, waits 2000 ms, moves to y 234 and releases, which is an
	  * upward drag. The casts truncate any fraction of a pixel.
	  */
	 public static void swipeVertical(double startPercentage, double finalPercentage, double anchorPercentage, int duration) throws Exception {
	 	Dimension size = driver.manage().window().getSize();
	 	int anchor = (int) (size.width * anchorPercentage);
	 	int startPoint = (int) (size.height * startPercentage);
	 	int endPoint = (int) (size.height * finalPercentage);
	 	
	 	getTouchAction().press(PointOption.point(anchor, startPoint)).waitAction(WaitOptions.waitOptions(Duration.ofMillis(duration))).moveTo(PointOption.point(anchor, endPoint)).release().perform();
	 }
	  
	 public static TouchAction getTouchAction() {
		 // A new TouchAction is built on the second session at each call, so gestures from
		 // swipeVertical go only to that phone.
		 return new TouchAction(driver);
	 }
	 
	 /**
	  * Sleeps whole seconds only: 20000 gives 20 one-second sleeps, and 500 gives none.
	  */
	 public static void MySleep(int SleepTime) throws InterruptedException 
		{
			int LoopCount = SleepTime/1000;
			for(int i=0;i<LoopCount;i++) 
			{
				Thread.sleep(1000);
			}

		}
	
}
