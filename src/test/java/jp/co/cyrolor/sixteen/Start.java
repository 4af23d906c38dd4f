/*
 * Drives the app from system properties instead of asserting. It may start the server, then
 * launches the manifest's launcher activity. Each comma-separated entry of taps clicks a visible
 * text, presses back or touches the ad ticker, and the screen is printed after each step. A stack
 * of ActivityControllers models the back stack. follow launches in-app activities, returns results
 * when one finishes and prints intents for other apps. The last front screen is written as a PNG
 * to the path in png.
 */
package jp.co.cyrolor.sixteen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import solbevel.library.SolbeVelView;

/**
 * Starts the app as Android would, in Robolectric: the manifest's launcher activity first, then the
 * activities it asks for. Input: -Dtaps=1,2,MENU,... (a visible text, "back" or "ad" for the ticker);
 * -Dstandin=off or the stand-in's options. Prints each screen and writes the last one to -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * The head of the deque is the front activity; push, peek and pop all work at the head.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	@Test
	public void start() throws Exception {
		String options = System.getProperty("standin", "").trim();
		// standin=off starts no server. Any other value is split on whitespace into the server's
		// options, and an empty value starts it with none.
		if (!options.equals("off")) {
			Host.standIn(options.isEmpty() ? new String[0] : options.split("\\s+"));
		}
		Context app = RuntimeEnvironment.getApplication();
		// Sticky, so receivers registered after this point still get the broadcast.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		show();
		for (String tap : System.getProperty("taps", "").split(",")) {
			// Blank entries are skipped, and once the stack is empty the remaining taps are
			// ignored.
			if (tap.isBlank() || stack.isEmpty()) continue;
			System.out.println("> " + tap.trim());
			tap(tap.trim());
			follow();
			show();
		}
		if (!stack.isEmpty()) {
			View screen = stack.peek().get().getWindow().getDecorView();
			// Drawn from the front activity's decor view at its laid-out size.
			Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new android.graphics.Canvas(png));
			try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
				png.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	private void launch(Intent intent) throws Exception {
		// The current front is paused before the new one is set up and pushed, the order Android
		// uses when an activity comes on top.
		if (!stack.isEmpty()) stack.peek().pause();
		stack.push(Robolectric.buildActivity(Host.activityFor(intent), intent).setup());
		Host.settle();
	}

	private void tap(String text) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Activity front = stack.peek().get();
		// An open dialog takes the tap before the activity: back goes to the dialog's window, and
		// other text must match a clickable view inside the dialog.
		if (dialog != null && dialog.isShowing()) {
			if (text.equalsIgnoreCase("back")) {
				back(dialog.getWindow().getDecorView());
			} else {
				View button = Host.find(dialog.getWindow().getDecorView(), TextView.class, text);
				if (button == null) System.out.println("no \"" + text + "\" in the dialog");
				else button.performClick();
			}
		} else if (text.equalsIgnoreCase("back")) {
			back(front.getWindow().getDecorView());
		} else if (text.equalsIgnoreCase("ad")) {
			// "ad" touches the first visible ticker with the same ACTION_UP at (1,1) that
			// AdTickerTest uses.
			Host.find(front.getWindow().getDecorView(), SolbeVelView.class, null)
					.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		} else {
			View view = Host.find(front.getWindow().getDecorView(), TextView.class, text);
			if (view == null) System.out.println("no \"" + text + "\" on the screen");
			else view.performClick();
		}
		// Every tap is followed by settle, so background work and posted messages finish before
		// follow and show read the state.
		Host.settle();
	}

	/**
	 * The default Activity handling acts on back at key up, so both events are sent.
	 */
	private static void back(View window) {
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Starts the app's own activities it asked for, hands results back, and prints intents meant for other apps. */
	private void follow() throws Exception {
		while (!stack.isEmpty()) {
			Activity front = stack.peek().get();
			Intent next = shadowOf(front).getNextStartedActivity();
			// Only intents naming a component in this app's package are launched. An implicit
			// intent, such as a share or a link, has no component and is printed instead.
			if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(front.getPackageName())) {
				launch(next);
			} else if (next != null) {
				// getNextStartedActivity removes each intent it returns, so the loop comes back
				// until no intent is left.
				System.out.println("intent for another app: " + next.getAction() + " " + next.getDataString() + " " + next.getType() + " " + next.getExtras());
			} else if (front.isFinishing()) {
				ActivityController<? extends Activity> done = stack.pop();
				// The finished activity is taken through pause, stop and destroy before the one
				// below gets its result and is resumed.
				done.pause().stop().destroy();
				if (stack.isEmpty()) {
					System.out.println("the app has finished");
					return;
				}
				Activity back = stack.peek().get();
				// receiveResult finds the request by the finished activity's own starting intent
				// and passes on its result code and result data.
				shadowOf(back).receiveResult(front.getIntent(), shadowOf(front).getResultCode(), shadowOf(front).getResultIntent());
				stack.peek().resume();
				Host.settle();
			} else {
				// Nothing started and nothing finishing: the front activity stays, and follow
				// ends.
				return;
			}
		}
	}

	private void show() {
		Activity front = stack.isEmpty() ? null : stack.peek().get();
		if (front == null) return;
		System.out.println("=== " + front.getClass().getSimpleName());
		System.out.print(texts(front.getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing AlertDialog is printed, with its title, its message and whichever of the
		// positive and negative buttons are visible.
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			System.out.println("--- dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
				if (((AlertDialog) dialog).getButton(which).getVisibility() == View.VISIBLE) {
					System.out.println("[" + ((AlertDialog) dialog).getButton(which).getText() + "]");
				}
			}
		}
	}

	/** The texts a view shows: a row of texts on one line, each other text on its own. */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof SolbeVelView) {
			// A ticker that has loaded nothing prints as an empty "ad:" line.
			String html = shadowOf((SolbeVelView) view).getLastLoadDataWithBaseURL() == null ? ""
					: shadowOf((SolbeVelView) view).getLastLoadDataWithBaseURL().data;
			// Whole style blocks and all other tags are stripped in one pass before Html.fromHtml,
			// and (?s) lets a style block span lines.
			return "ad: " + Html.fromHtml(html.replaceAll("(?s)<style>.*?</style>|<[^>]*>", "")).toString().trim() + "\n";
		}
		if (view instanceof TextView) {
			// An empty text prints as [ ], so blank views still take a line.
			return ((TextView) view).getText().length() == 0 ? "[ ]\n" : "[" + ((TextView) view).getText() + "]\n";
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(texts(group.getChildAt(i)));
			}
			boolean row = group instanceof LinearLayout && ((LinearLayout) group).getOrientation() == LinearLayout.HORIZONTAL;
			// A horizontal row whose every child gave exactly one line is joined into one. For
			// example, four tiles "[1]" to "[4]" become "[1] [2] [3] [4]". A hidden child gives no
			// line, so its row stays unjoined.
			if (row && out.chars().filter(c -> c == '\n').count() == group.getChildCount()) {
				return out.toString().trim().replace('\n', ' ') + "\n";
			}
		}
		return out.toString();
	}
}
