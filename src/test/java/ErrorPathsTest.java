/*
 * Drives the programs through input mistakes and missing data using the shared Bench. Each test
 * starts one main and answers its prompts. It then waits for the printed error and checks that the
 * run ends within Bench's two-minute limit.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import MusicApp.JioSaavan;
import VelmeRio.Connection;
import VelmeRio.Disconnection;
import VelmeRio.Testjig;

/** The harmless mistakes that the programs handle themselves. */
public class ErrorPathsTest {
	final Bench bench;

	public ErrorPathsTest() throws Exception {
		// Bench.ready starts AppiumStandIn and redirects System.in and System.out only on the
		// first call; every later test reuses that same bench.
		bench = Bench.ready();
	}

	@Test
	public void aNameThatIsNotListedFindsNoDevice() throws Exception {
		Thread job = bench.start(() -> Connection.main(new String[0]));
		bench.answer("Device Version", "11");
		bench.answer("Device Model Name", "Galaxy M31");
		bench.answer("Enter Device Name", "Airdopes");
		bench.answer("Device name from the list", "Airdopes 999");
		bench.await("No Device Found!");
		bench.finish(job);
		assertFalse(bench.screen().contains("connected"));
	}

	@Test
	public void aNonNumberAtTheMusicPromptEndsTestjigWithTheError() throws Exception {
		Thread job = bench.start(() -> Testjig.main(new String[0]));
		bench.answer("Device Version", "11");
		bench.answer("Device Model Name", "Galaxy M31");
		bench.answer("UDID of  your Connected Device", "RZ8M43FFMJV");
		bench.answer("Last 4 digit of Mac Adress", "1B7E");
		bench.answer("Device name from the list", "Airdopes 441");
		// x is not an integer, so the scanner throws InputMismatchException. The Spotify session
		// is still expected to be deleted afterwards, which the phone log prints as closed
		// com.spotify.music.
		bench.answer("Enter a number", "x");
		bench.await("java.util.InputMismatchException");
		bench.await("closed com.spotify.music");
		bench.finish(job);
	}

	@Test
	public void anUnknownUdidAndAnUnknownContactArePrinted() throws Exception {
		Thread job = bench.start(() -> Disconnection.main(new String[0]));
		bench.answer("Version for Crest", "11");
		bench.answer("Model Name for Crest", "Galaxy M31");
		// The awaited text is the message newSession gives when no listed phone has the requested
		// udid; it shows after the separator line.
		bench.answer("Device for Crest", "0000BAD");
		bench.await("------------");
		bench.await("Could not find a connected Android device with udid '0000BAD'");
		bench.answer("Version for Whats App", "10");
		bench.answer("Model Name for Whats App", "Redmi Note 8");
		bench.answer("Device for Whats App", "d2d6fd7d");
		bench.answer("Contact name to send the Message", "Karan Mehta");
		bench.await("No Contact Found!");
		bench.finish(job);
	}

	@Test
	public void jioSaavanWithAMissingArgumentPrintsTheError() throws Exception {
		// Five arguments are given where the program reads a sixth, as the awaited index 5 message
		// shows; JobsTest's run passes six.
		Thread job = bench.start(() -> JioSaavan.main(new String[] { "1", "0", "1", "0", "1" }));
		bench.await("------------");
		bench.await("Index 5 out of bounds for length 5");
		bench.finish(job);
	}
}
