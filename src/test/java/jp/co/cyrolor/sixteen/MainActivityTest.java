/*
 * Checks MainActivity's game through views with fixed IDs: tiles 1 to 16, the next number at 31,
 * the score at 32, the high score at 40, the menu button at 28 and the ranking button at 30. Each
 * test launches the app afresh with Host.launch. High scores are seeded in default
 * SharedPreferences under HIGHSCORE before a launch. Results from the game-over and menu screens
 * are fed back with receiveResult to check how each code is handled.
 */
package jp.co.cyrolor.sixteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		Host.standIn();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void saveHighScore(String score) {
		// commit writes synchronously, so the value is stored before the next launch reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("HIGHSCORE", score).commit();
	}

	@Test
	public void launchShowsShuffledTilesAndHeader() throws Exception {
		saveHighScore("321");
		MainActivity main = Host.launch();
		Set<String> tiles = new HashSet<>();
		// Sixteen texts in a set that also holds each of 1 to 16 means every number shows exactly
		// once, whatever the shuffle.
		for (int id = 1; id <= 16; id++) {
			tiles.add(text(main, id));
		}
		for (int number = 1; number <= 16; number++) {
			assertTrue(tiles.contains(String.valueOf(number)));
		}
		assertEquals("NEXT : 1", text(main, 31));
		assertEquals("0", text(main, 32));
		assertEquals("321", text(main, 40));
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
		assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}

	@Test
	public void rightTapClearsAndScoresWrongTapChangesNothing() throws Exception {
		MainActivity main = Host.launch();
		Host.tapTile(main, 1);
		assertEquals("NEXT : 2", text(main, 31));
		assertNotEquals("0", text(main, 32));
		for (int id = 1; id <= 16; id++) {
			// After the right tap, no tile still shows 1.
			assertNotEquals("1", text(main, id));
		}
		String score = text(main, 32);
		// 5 is out of turn while 2 is next, so neither the label nor the score may change. The
		// second tap fails unless tile 5 still shows its number.
		Host.tapTile(main, 5);
		assertEquals("NEXT : 2", text(main, 31));
		assertEquals(score, text(main, 32));
		Host.tapTile(main, 5); // fails when tile 5 no longer shows its number
	}

	@Test
	public void aTapAfterALongerIntervalThanTheLastIsNotDoubled() throws Exception {
		MainActivity main = Host.launch();
		Host.tapTile(main, 1);
		Host.tapTile(main, 2);
		long before = Long.parseLong(text(main, 32));
		// The 1.1 s pause makes the gap before tile 3 longer than the gap between tiles 1 and 2,
		// which ran back to back.
		Thread.sleep(1100);
		Host.tapTile(main, 3);
		long gain = Long.parseLong(text(main, 32)) - before;
		assertTrue("gain " + gain, gain == 9 || gain == 81); // 3*3, or its square when the time shows a 3
	}

	@Test
	public void gameOverSavesOnlyAHigherScoreAndKeepsItAcrossLaunches() throws Exception {
		saveHighScore("1");
		MainActivity main = Host.launch();
		Intent over = Host.playToEnd(main);
		assertEquals(GameOverActivity.class.getName(), over.getComponent().getClassName());
		String score = over.getStringExtra("Score");
		// The Score extra must match the score shown at 32, and the next launch must show it as
		// the high score at 40.
		assertEquals(text(main, 32), score);
		assertEquals(score, text(Host.launch(), 40));

		// With 99999999 seeded, a finished game must leave the stored high score unchanged across
		// the next launch.
		saveHighScore("99999999");
		Host.playToEnd(Host.launch());
		assertEquals("99999999", text(Host.launch(), 40));
	}

	@Test
	public void returningFromGameOverOrMenuStartsANewGameUnlessContinued() throws Exception {
		MainActivity main = Host.launch();
		Intent over = Host.playToEnd(main);
		// A cancelled return from game over, the code back gives, starts a new game, so 1 is next
		// again.
		shadowOf(main).receiveResult(over, Activity.RESULT_CANCELED, null);
		assertEquals("NEXT : 1", text(main, 31));

		main.findViewById(28).performClick();
		Intent menu = shadowOf(main).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		Host.tapTile(main, 1);
		// From the menu, 1 keeps the game as it was and 2 starts a new one. RESULT_CANCELED also
		// starts a new game, seen as the score returning to 0 after tile 1 had scored.
		shadowOf(main).receiveResult(menu, 1, null);
		assertEquals("NEXT : 2", text(main, 31));
		shadowOf(main).receiveResult(menu, 2, null);
		assertEquals("NEXT : 1", text(main, 31));
		Host.tapTile(main, 1);
		shadowOf(main).receiveResult(menu, Activity.RESULT_CANCELED, null);
		assertEquals("0", text(main, 32));
	}

	@Test
	public void rankingAndMenuShareSendThePngOfTheScreen() throws Exception {
		MainActivity main = Host.launch();
		main.findViewById(30).performClick();
		assertSharesPng(shadowOf(main).getNextStartedActivity());
		main.findViewById(28).performClick();
		// Result 3 from the menu makes MainActivity share, just as the ranking button at 30 does.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 3, null);
		assertSharesPng(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Also used by GameOverActivityTest. The share must be ACTION_SEND with a non-empty .png file
	 * in EXTRA_STREAM, and the file is deleted once checked.
	 */
	static void assertSharesPng(Intent share) {
		assertEquals(Intent.ACTION_SEND, share.getAction());
		File png = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(png.getName().endsWith(".png") && png.length() > 0);
		png.delete();
	}

	@Test
	public void backOpensTheExitDialog() throws Exception {
		MainActivity main = Host.launch();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// settle runs what the key press posted to the main thread before the dialog is looked up.
		Host.settle();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(exit).getTitle());
		// The negative button leaves the activity running; the positive one below finishes it.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(main.isFinishing());
	}
}
