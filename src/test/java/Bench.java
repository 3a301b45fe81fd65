import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import VelmeRio.Testjig;

/**
 * The test bench: the stand-ins of stubs/ and a tester at the terminal. The programs read System.in
 * and print to System.out; each answer is typed once its prompt shows, one line at a time, as a
 * terminal hands lines on. System.in is set once, since Testjig keeps the stream it is loaded with.
 */
class Bench extends InputStream {
	static final Bench tester = new Bench();
	final ByteArrayOutputStream screen = new ByteArrayOutputStream();
	private byte[] pending = new byte[0];
	private int seen;
	private Thread job;

	static Bench ready() throws IOException {
		synchronized (tester) {
			if (System.in != tester) {
				AppiumStandIn.start("stubs/phones.txt");
				PrintStream console = System.out;
				System.setOut(new PrintStream(new OutputStream() {
					public void write(int b) {
						write(new byte[] { (byte) b }, 0, 1);
					}

					public void write(byte[] b, int off, int len) {
						console.write(b, off, len);
						synchronized (tester.screen) {
							tester.screen.write(b, off, len);
						}
					}
				}, true));
				System.setIn(tester);
			}
		}
		return tester;
	}

	/**
	 * Starts a program's main on a clear screen, with nothing typed ahead; the job before, if it
	 * still waits for input, ends. Testjig's scanner outlives a run here, so it starts anew, as in a
	 * run of its own.
	 */
	Thread start(Runnable main) throws ReflectiveOperationException {
		if (job != null)
			job.interrupt();
		Field scanner = Testjig.class.getDeclaredField("sc");
		scanner.setAccessible(true);
		scanner.set(null, new Scanner(this));
		synchronized (screen) {
			screen.reset();
		}
		synchronized (this) {
			pending = new byte[0];
		}
		seen = 0;
		job = new Thread(main);
		job.setDaemon(true);
		job.start();
		return job;
	}

	String screen() {
		synchronized (screen) {
			return new String(screen.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** Waits until text shows on the screen after what was awaited before. */
	void await(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 120_000;
		int at;
		while ((at = screen().indexOf(text, seen)) < 0) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("'" + text + "' did not show after:\n" + screen().substring(seen));
			Thread.sleep(200);
		}
		seen = at + text.length();
	}

	void answer(String prompt, String line) throws InterruptedException {
		await(prompt);
		type(line);
	}

	synchronized void type(String line) {
		byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
		pending = Arrays.copyOf(pending, pending.length + bytes.length);
		System.arraycopy(bytes, 0, pending, pending.length - bytes.length, bytes.length);
		notifyAll();
	}

	@Override
	public synchronized int available() {
		return pending.length;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		try {
			while (pending.length == 0)
				wait();
		} catch (InterruptedException e) {
			throw new java.io.InterruptedIOException();
		}
		int n = Math.min(len, pending.length);
		System.arraycopy(pending, 0, b, off, n);
		pending = Arrays.copyOfRange(pending, n, pending.length);
		return n;
	}

	void finish(Thread job) throws InterruptedException {
		job.join(120_000);
		assertFalse("the program still runs:\n" + screen().substring(seen), job.isAlive());
	}

	static Path log(String udid) {
		return Paths.get("stubs", "logcat", udid + ".log");
	}

	static void clearLog(String udid) throws IOException {
		Files.createDirectories(log(udid).getParent());
		Files.write(log(udid), new byte[0]);
	}

	static void addToLog(String udid, String line) throws IOException {
		Files.write(log(udid), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	static List<String> readLog(String udid) throws IOException {
		return Files.readAllLines(log(udid));
	}
}
