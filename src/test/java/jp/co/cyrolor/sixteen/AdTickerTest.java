package jp.co.cyrolor.sixteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solbevel.library.SolbeVelView;

@RunWith(RobolectricTestRunner.class)
public class AdTickerTest {
	@BeforeClass
	public static void server() throws Exception {
		Host.standIn();
	}

	@Test
	public void showsTheServersAdAndATapWhenOnlineOpensItsLink() throws Exception {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MainActivity main = Host.launch();
		SolbeVelView ticker = Host.find(main.getWindow().getDecorView(), SolbeVelView.class, null);
		assertTrue(shadowOf(ticker).getLastLoadDataWithBaseURL().data.contains("Tap 1 to 16 faster than your friends"));
		ticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://ads-api.example/click/101", link.getDataString());
	}
}
