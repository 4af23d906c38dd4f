/*
 * Checks JsonDecod's value-or-null rule and that WebApi returns null when its server is down. The
 * second test stops the server with Host.standInOff. @AfterClass starts it again so later test
 * classes find it running.
 */
package jp.co.cyrolor.sixteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.cyrolor.utils.JsonDecod;
import jp.co.cyrolor.utils.WebApi;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@AfterClass
	public static void server() throws Exception {
		Host.standIn();
	}

	@Test
	public void jsonDecodGivesTheValueOrNull() {
		assertEquals("3", JsonDecod.Decod("{\"state\":\"ok\",\"rank\":\"3\"}", "rank"));
		assertNull(JsonDecod.Decod(null, "rank"));
		assertNull(JsonDecod.Decod("<html>busy</html>", "rank"));
		assertNull(JsonDecod.Decod("{\"state\":\"ng\"}", "rank"));
	}

	@Test
	public void webApiGivesNullWhenItsServerCannotBeReached() {
		Host.standInOff();
		// The constructor only fills WebApi's static fields, and StartUpApi needs the Context
		// stored here.
		new WebApi(false, RuntimeEnvironment.getApplication());
		assertNull(WebApi.SendPointApi("100"));
		assertNull(WebApi.StartUpApi());
	}
}
