/*
 * Checks MenuActivity's three buttons, found by IDs 1 to 3. Each must carry the label CONTINUE,
 * NEW GAME or SHARE and finish the menu with its own ID as the result, and back must finish the
 * menu with RESULT_CANCELED.
 */
package jp.co.cyrolor.sixteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		Host.standIn();
	}

	@Test
	public void buttonsEndWithContinueNewGameAndShareBackWithNone() throws Exception {
		MainActivity main = Host.launch();
		String[] labels = {"CONTINUE", "NEW GAME", "SHARE"};
		for (int result = 1; result <= 3; result++) {
			main.findViewById(28).performClick();
			// Each pass clicks MainActivity's menu button 28 and builds a fresh menu from the
			// intent that click started, because every click finishes the menu.
			Activity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
			Button button = (Button) menu.findViewById(result);
			assertEquals(labels[result - 1], button.getText().toString());
			button.performClick();
			assertTrue(menu.isFinishing());
			assertEquals(result, shadowOf(menu).getResultCode());
		}
		// Built without an intent, which is enough for the back check.
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		// The default Activity handling acts on back at key up, so DOWN alone would leave the menu
		// open.
		menu.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(menu.get()).getResultCode());
	}
}
