package jp.co.cyrolor.sixteen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part for the start and the tests: the stand-in server of stubs/ and the app's background work. */
public class Host {
	/** Starts stubs/server's stand-in in its own JVM with the given options, after stopping any earlier one. */
	public static void standIn(String... options) throws Exception {
		standInOff();
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", "target/test-classes", "StandInServer"));
		command.addAll(Arrays.asList(options));
		Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		if (line == null || !line.startsWith("stand-in up")) {
			throw new IllegalStateException("the stand-in did not start: " + line);
		}
		System.out.println(line);
	}

	public static void standInOff() {
		ProcessHandle.current().children()
				.filter(p -> p.info().commandLine().orElse("").contains("StandInServer"))
				.forEach(p -> {
					p.destroy();
					p.onExit().join();
				});
	}

	/** Starts the manifest's launcher activity, as Android does, and lets its start-up work finish. */
	public static MainActivity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = (MainActivity) Robolectric.buildActivity(activityFor(intent), intent).setup().get();
		settle();
		return main;
	}

	/** The app's activity class that an intent names. */
	public static Class<? extends Activity> activityFor(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	/** Taps the tile that shows the number. */
	public static void tapTile(Activity main, int number) {
		for (int id = 1; id <= 16; id++) {
			if (((TextView) main.findViewById(id)).getText().toString().equals(String.valueOf(number))) {
				main.findViewById(id).performClick();
				return;
			}
		}
		throw new AssertionError("no tile shows " + number);
	}

	/** Plays a whole game and returns the intent it starts the game-over screen with. */
	public static Intent playToEnd(MainActivity main) {
		for (int number = 1; number <= 16; number++) {
			tapTile(main, number);
		}
		return shadowOf(main).getNextStartedActivity();
	}

	/** Lets the app's background work finish and runs what it posts to the main thread. */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// quiet twice in a row: a task between the queue and its worker looks quiet for an instant
		for (int quiet = 0; quiet < 2; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
		}
	}

	/** The first visible view of the type under view; with a text, the clickable one that shows it. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE
				&& (text == null || view.isClickable() && ((TextView) view).getText().toString().equals(text))) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
