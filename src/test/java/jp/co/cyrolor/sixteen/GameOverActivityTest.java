/*
 * Checks the game-over screen built from the intent that a full game starts: its score and rank
 * views, the result codes it finishes with, and that sharing sends a PNG. Before each test
 * Host.standIn restarts the server. gameOver then plays a whole game on a launched MainActivity
 * and builds the screen from that game's intent.
 */
package jp.co.cyrolor.sixteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameOverActivityTest {
	@Before
	public void server() throws Exception {
		Host.standIn();
	}

	private static GameOverActivity gameOver() throws Exception {
		GameOverActivity over = Robolectric.buildActivity(GameOverActivity.class, Host.playToEnd(Host.launch())).setup().get();
		// Lets the screen's background work and what it posts finish, so the rank view holds the
		// server's answer before it is read.
		Host.settle();
		return over;
	}

	@Test
	public void showsScoreAndRankThenRetryEndsWithResultTwo() throws Exception {
		GameOverActivity over = gameOver();
		String score = over.getIntent().getStringExtra("Score");
		assertEquals(score, ((TextView) over.findViewById(40)).getText().toString());
		// View 40 must echo the Score extra, and view 38 shows the rank taken from the server's
		// reply, expected here as 1.
		assertEquals("1", ((TextView) over.findViewById(38)).getText().toString());
		over.findViewById(35).performClick();
		assertTrue(over.isFinishing());
		// Retry, view 35, ends with 2, the code MainActivity also takes from the menu as a new
		// game.
		assertEquals(2, shadowOf(over).getResultCode());
	}

	@Test
	public void backEndsWithNoResult() throws Exception {
		GameOverActivity over = gameOver();
		over.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(over.isFinishing());
		// Back sets no result, so the code stays RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(over).getResultCode());
	}

	@Test
	public void shareSendsThePngOfTheScore() throws Exception {
		GameOverActivity over = gameOver();
		over.findViewById(36).performClick();
		MainActivityTest.assertSharesPng(shadowOf(over).getNextStartedActivity());
	}
}
