package com.miralor.p3ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the stand-in ad server of stubs/ for each test, keeps the lines it prints, and lets the
 * main looper run while a test waits for the program or the server.
 */
public abstract class AdServerTestBase {
	/**
	 * A copy-on-write list, because the reader thread adds lines while the test thread counts
	 * them.
	 */
	final List<String> serverLines = new CopyOnWriteArrayList<String>();
	private Process mServer;

	/** The popup interval that the server hands out; a test may change it before @Before runs. */
	int popupInterval() {
		return 60;
	}

	@Before
	public void startServer() throws Exception {
		// The image cache outlives P3Ads.destroy(); each test starts with none.
		Field cache = P3Ads.class.getDeclaredField("mMemoryCacheStatic");
		cache.setAccessible(true);
		// The field is static, so the target object is null.
		cache.set(null, null);
		startServer(popupInterval());
	}

	void startServer(int interval) throws Exception {
		// Counts the "listening" lines already seen, so a restart waits for the new process's line
		// and not the old one's.
		int started = count("listening");
		// Runs the server's source file with the JDK running the tests, from a path relative to
		// the project root.
		mServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dpopup_interval=" + interval,
				"stubs/adserver/AdServer.java").redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(mServer.getInputStream()));
		new Thread() {
			public void run() {
				try {
					// readLine gives null once the process's output closes, which ends this thread
					// after killServer.
					for (String line; (line = out.readLine()) != null;) {
						serverLines.add(line);
					}
				} catch (Exception e) {
				}
			}
		}.start();
		if (!idleUntil(() -> count("listening") > started, 30000)) {
			throw new IllegalStateException("stand-in ad server did not start: " + serverLines);
		}
	}

	@After
	public void stopServer() throws Exception {
		P3Ads.destroy();
		killServer();
	}

	void killServer() throws InterruptedException {
		mServer.destroy();
		// Waits until the old process has exited before a restart starts another on the same port.
		mServer.waitFor();
	}

	/** Starts the server anew, so that it knows none of the request tokens it handed out. */
	void restartServer() throws Exception {
		killServer();
		startServer(popupInterval());
	}

	/** Runs the main looper until done holds or millis pass; says whether it holds. */
	static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		// millis to nanoseconds: 20000 ms is 20 000 000 000 ns.
		long end = System.nanoTime() + millis * 1000000;
		while (!done.getAsBoolean()) {
			// The condition is checked before the deadline, so a condition that became true during
			// the last idle still counts.
			if (System.nanoTime() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return true;
	}

	/** How many lines the server has printed that hold the given text. */
	int count(String text) {
		int n = 0;
		for (String line : serverLines) {
			if (line.contains(text)) {
				n++;
			}
		}
		return n;
	}

	/** Waits for a server line holding the given text and returns it. */
	String awaitLine(String text) throws InterruptedException {
		if (!idleUntil(() -> count(text) > 0, 20000)) {
			throw new AssertionError("no server line with '" + text + "' in " + serverLines);
		}
		for (String line : serverLines) {
			if (line.contains(text)) {
				return line;
			}
		}
		return null;
	}
}
