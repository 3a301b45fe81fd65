import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import Call.Call_2;
import MusicApp.CTC;
import MusicApp.JioSaavan;
import MusicApp.Spotify;
import VelmeRio.Connection;
import VelmeRio.Disconnection;
import VelmeRio.Testjig;

/** One test a job: each program's main, answered as a tester does, against the stand-ins. */
public class JobsTest {
	static final String PHONE = "RZ8M43FFMJV", OTHER_PHONE = "d2d6fd7d";
	static final String CONNECTED = "earbuds Airdopes 441 (7C:96:D2:4A:1B:7E) connected";
	static final String DISCONNECTED = "earbuds Airdopes 441 (7C:96:D2:4A:1B:7E) disconnected";
	final Bench bench;

	public JobsTest() throws Exception {
		bench = Bench.ready();
	}

	@Test
	public void call2PairsAndReportsTheCallEventsOfTheLog() throws Exception {
		Thread job = bench.start(() -> Call_2.main(new String[0]));
		bench.answer("Device Version", "11");
		bench.answer("Device Model Name", "Galaxy M31");
		// 1B7E are the last four characters of the MAC that CONNECTED shows, 7C:96:D2:4A:1B:7E.
		bench.answer("last 4 digit of Mac Adress", "1B7E");
		// part of the name picks the entry that holds it
		bench.answer("Device name from the list", "441");
		bench.await(CONNECTED);
		bench.await("Device Connected Succesfully");
		// The prompt asks for the udid inside double quotes, so the quotes are typed as part of
		// the line.
		bench.answer("UDID surrounded with double quote", "\"" + PHONE + "\"");
		bench.answer("AVRCP Command-", "BtHfp");
		bench.answer("Auto Call End due No Action-", "HFP_AUTO_END");
		bench.answer("End Call-", "HFP_HANGUP");
		bench.answer("Reject Call-", "HFP_REJECT");
		bench.answer("Answer Call-", "HFP_ANSWER");
		bench.answer("Please Mention a Number", "1");
		// Waits before appending the call events to stubs/logcat/RZ8M43FFMJV.log, the file
		// Bench.log names for PHONE. The answer and hangup are expected to be reported first, and
		// the reject only after a further thirty seconds.
		Thread.sleep(3000);
		Bench.addToLog(PHONE, "I BtHfp: HFP_ANSWER");
		Bench.addToLog(PHONE, "I BtHfp: HFP_HANGUP");
		bench.await("Incoming call Answered Succesfully");
		bench.await("Call Ended Successfully");
		Thread.sleep(30000);
		Bench.addToLog(PHONE, "I BtHfp: HFP_REJECT");
		bench.await("Call Rejected Succesfully");
		bench.await("One Cycle Completed");
		bench.answer("Please Mention a Number", "0");
		bench.finish(job);
		// No HFP_AUTO_END line is ever written to the log, so the auto-end report must not show.
		assertFalse(bench.screen().contains("Auto Call End due No Action\n"));
	}

	@Test
	public void connectionPairsHoldsUntilALineIsTypedThenDisconnects() throws Exception {
		Thread job = bench.start(() -> Connection.main(new String[0]));
		bench.answer("Device Version", "11");
		bench.answer("Device Model Name", "Galaxy M31");
		bench.answer("Enter Device Name", "Airdopes");
		// the second of the two listed, by part of its name
		bench.answer("Device name from the list", "131");
		bench.await("earbuds Airdopes 131 (3C:58:5D:10:C2:F4) connected");
		bench.await("Device Connected Succesfully");
		bench.await("Waiting");
		bench.type("done");
		bench.await("earbuds Airdopes 131 (3C:58:5D:10:C2:F4) disconnected");
		bench.await("Device DisConnected Succesfully");
		bench.finish(job);
	}

	@Test
	public void ctcOpensThePlayerHoldsThenQuitsSpotifyAndDisconnects() throws Exception {
		Thread job = bench.start(() -> CTC.main(new String[0]));
		bench.answer("Version for Spotify", "11");
		bench.answer("Version for Hearables", "11");
		// The Hearables search matches names or the MAC without colons: 7C96D24A1B7E contains
		// 1B7E, so Airdopes 441 is listed even though its name does not hold the text.
		bench.answer("Enter Device Name", "1B7E");
		bench.answer("Device name from the list", "441");
		bench.await(CONNECTED);
		bench.await("com.spotify.music brought to the front");
		bench.await("com.spotify.music: player opened");
		bench.type("x");
		bench.await("Getting Out");
		bench.await("closed com.spotify.music; com.boAt.hearables is in front");
		bench.await(DISCONNECTED);
		bench.await("Device DisConnected Succesfully");
		bench.finish(job);
	}

	@Test
	public void testjigSendsThePlayKeysHoldsForCtcAndCallControlThenDisconnects() throws Exception {
		// Empties this phone's log so that keyEvents sees only the key events of this run.
		Bench.clearLog(PHONE);
		Thread job = bench.start(() -> Testjig.main(new String[0]));
		bench.answer("Device Version", "11");
		bench.answer("Device Model Name", "Galaxy M31");
		bench.answer("UDID of  your Connected Device", PHONE);
		bench.answer("Last 4 digit of Mac Adress", "1B7E");
		bench.answer("Device name from the list", "441");
		bench.await(CONNECTED);
		bench.await("com.spotify.music: player opened");
		for (String key : new String[] { "0", "1", "2", "3", "9" })
			bench.answer("Enter a number", key);
		bench.answer("EXIT from Play Control throug CTC", "1");
		bench.await("com.boAt.hearables brought to the front");
		// The 1 that left the CTC hold is read first and keeps call control going; 6 ends it.
		bench.await("Stop Call Control");
		Thread.sleep(2000);
		bench.type("6");
		bench.await("Waiting");
		bench.await("Getting Out");
		bench.await(DISCONNECTED);
		bench.await("Device DisConnected Succesfully");
		bench.finish(job);
		// Five keys are typed and five events expected: 0, 1, 2 and 3 give 126, 127, 87 and 88,
		// and 9 gives 88 again.
		assertEquals(Arrays.asList("126", "127", "87", "88", "88"), keyEvents(PHONE));
	}

	@Test
	public void spotifySendsTheMediaKeysOfTheTypedNumbers() throws Exception {
		Bench.clearLog(PHONE);
		Thread job = bench.start(() -> Spotify.main(new String[0]));
		bench.await("com.spotify.music: player opened");
		for (String key : new String[] { "0", "1", "2", "3", "4" })
			bench.answer("Please Mention a Number", key);
		bench.await("Getting Out");
		bench.finish(job);
		// Five numbers are typed but only four events are expected: the last one, 4, ends the
		// program with Getting Out and sends no key.
		assertEquals(Arrays.asList("126", "127", "87", "88"), keyEvents(PHONE));
	}

	@Test
	public void jioSaavanTapsTheCountsGiven() throws Exception {
		Thread job = bench.start(() -> JioSaavan.main(new String[] { "3", "0", "2", "0", "1", "10" }));
		bench.await("Play tapped; player: track 1, playing");
		bench.await("Pause tapped; player: track 1, paused");
		bench.await("Play tapped; player: track 1, playing");
		bench.await("Next tapped; player: track 2, playing");
		bench.await("Next tapped; player: track 3, playing");
		// a delay above 9 taps previous twice a round
		bench.await("Previous tapped; player: track 2, playing");
		bench.await("Previous tapped; player: track 1, playing");
		bench.await("Previous Operation is Successfully Finished");
		bench.finish(job);
		// split yields one piece more than there are matches, so 9 means eight taps: the seven
		// awaited plus the tap on the Mini player that opens the player, which JioSaavn logs in
		// the same form.
		assertEquals(9, bench.screen().split("tapped; player").length);
	}

	@Test
	public void disconnectionReadsTheBatteryThenSendsOneMessage() throws Exception {
		Thread job = bench.start(() -> Disconnection.main(new String[0]));
		bench.answer("Version for Crest", "11");
		bench.answer("Model Name for Crest", "Galaxy M31");
		bench.answer("Device for Crest", PHONE);
		// The battery text comes from the watch line of stubs/phones.txt, which the Crest model
		// shows in its status dialog.
		bench.await("the Battery Percentage is = 78%");
		bench.answer("Version for Whats App", "10");
		bench.answer("Model Name for Whats App", "Redmi Note 8");
		bench.answer("Device for Whats App", OTHER_PHONE);
		// below the first screen of the chat list
		bench.answer("Contact name to send the Message", "Rahul Verma");
		bench.await("chat list scrolled");
		bench.await("com.whatsapp: message 'Hi' sent to Rahul Verma");
		bench.await("Message Sent Successfully");
		bench.finish(job);
		String screen = bench.screen();
		// Two pieces means the text shows exactly once, since more output follows each match; a
		// second battery read or message would give three.
		assertEquals(2, screen.split("Battery Percentage").length);
		assertEquals(2, screen.split("message 'Hi' sent").length);
	}

	static List<String> keyEvents(String udid) throws Exception {
		// Strips everything up to the last "input keyevent " in each log line, leaving the key
		// code; a line without that text stays whole.
		return Bench.readLog(udid).stream().map(line -> line.replaceAll(".*input keyevent ", "")).collect(Collectors.toList());
	}
}
