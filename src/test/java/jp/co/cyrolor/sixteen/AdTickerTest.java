/*
 * Checks the ad ticker against the server that Host.standIn starts. The ad shown in the launched
 * MainActivity must come from that server, and a tap must open its link. A ticker built from a
 * layout must load in the background. An ad lacking a title or an aid must fall back to the house
 * ticker text.
 */
package jp.co.cyrolor.sixteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.cyrolor.utils.AddMaster;
import solbevel.library.SolbeVelView;

@RunWith(RobolectricTestRunner.class)
public class AdTickerTest {
	@BeforeClass
	public static void server() throws Exception {
		Host.standIn();
	}

	@Before
	public void online() {
		// Sent as a sticky broadcast, so receivers registered later in the test still get it.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void showsTheServersAdAndATapWhenOnlineOpensItsLink() throws Exception {
		MainActivity main = Host.launch();
		// Host.find walks the decor view depth first and returns the first visible SolbeVelView.
		SolbeVelView ticker = Host.find(main.getWindow().getDecorView(), SolbeVelView.class, null);
		assertTrue(shadowOf(ticker).getLastLoadDataWithBaseURL().data.contains("Tap 1 to 16 faster than your friends"));
		// A single ACTION_UP at (1,1) counts as the tap. The expected outcome is an ACTION_VIEW
		// intent for the ad's click URL, started from MainActivity.
		ticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://ads-api.example/click/101", link.getDataString());
	}

	@Test
	public void aTickerFromALayoutLoadsInTheBackgroundAndShowsTheAd() throws Exception {
		SolbeVelView ticker = new SolbeVelView(Host.launch(), null);
		ticker.SolbeVelId("sixteen-sid");
		// Checked before settle: SolbeVelId must return before the server's answer is loaded, so
		// nothing has been loaded yet.
		assertNull(shadowOf(ticker).getLastLoadDataWithBaseURL()); // returned before the answer came
		Host.settle();
		assertTrue(shadowOf(ticker).getLastLoadDataWithBaseURL().data.contains("Tap 1 to 16 faster than your friends"));
	}

	@Test
	public void anAdWithNoTitleOrAKeyMissingGivesTheHouseTicker() throws Exception {
		MainActivity main = Host.launch();
		Host.standInOff();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.start();
		try {
			String ad = "{\"ads\":[{\"title\":\"%s\",\"href\":\"http://ads-api.example/click/9\",\"src\":\"\"}],"
					+ "\"rotation\":\"10\",\"color\":\"#ffffff-#cccccc-#8f7a66\"%s}";
			// Two bodies: the first has an empty title but aid 9, the second a title but no aid
			// key. Both must give the house ticker.
			for (String body : new String[] {String.format(ad, "", ",\"aid\":\"9\""), String.format(ad, "No aid", "")}) {
				// Each pass registers its own handler and removes it at the end of the pass,
				// because createContext rejects a path that is already registered.
				server.createContext("/ad/json/", ex -> {
					byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
					ex.sendResponseHeaders(200, bytes.length);
					try (OutputStream out = ex.getResponseBody()) {
						out.write(bytes);
					}
				});
				// A fresh ticker per body, followed by settle, so the check sees the load made
				// against this pass's body.
				SolbeVelView ticker = AddMaster.Make_Admob(main);
				Host.settle();
				assertTrue(body, shadowOf(ticker).getLastLoadDataWithBaseURL().data.contains("大　人　気　ゲ　ー　ム"));
				server.removeContext("/ad/json/");
			}
		} finally {
			server.stop(0);
			Host.standIn();
		}
	}
}
