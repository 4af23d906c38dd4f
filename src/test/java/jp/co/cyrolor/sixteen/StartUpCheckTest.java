/*
 * Robolectric tests that launch MainActivity after preparing start-up conditions through Host,
 * then check which alert dialog is open by its title and what its OK button does. Each test calls
 * a Host.standIn variant before Host.launch, and calls Host.settle between a click or recreation
 * and the checks that depend on it.
 */
package jp.co.cyrolor.sixteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpCheckTest {
	/**
	 * Runs once after the whole class and makes the same no-option Host.standIn call that the
	 * all-ok test makes.
	 */
	@AfterClass
	public static void server() throws Exception {
		Host.standIn();
	}

	private static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null both when no alert was ever created and when the latest one is no longer
		// showing, so a dismissed dialog counts as no dialog.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
	}

	@Test
	public void noDialogWhenAllIsOk() throws Exception {
		Host.standIn();
		Host.launch();
		assertNull(dialogTitle());
	}

	@Test
	public void noServerOpensRetryAndItsOkCloses() throws Exception {
		Host.standInOff();
		MainActivity main = Host.launch();
		assertEquals("Connection error", dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void maintenanceOpensItsDialogAndItsOkCloses() throws Exception {
		Host.standIn("--maintenance");
		MainActivity main = Host.launch();
		assertEquals("Maintenance", dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void anOpenDialogKeepsItsKindWhenTheScreenTurns() throws Exception {
		Host.standIn("--maintenance");
		Host.launch().recreate();
		Host.settle();
		Set<String> open = new HashSet<>();
		// The shown-dialog list can keep dialogs from before recreate, so only those still showing
		// are collected; the set must equal exactly the Maintenance title, so any other open
		// dialog fails.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) open.add(shadowOf((AlertDialog) dialog).getTitle().toString());
		}
		assertEquals(Collections.singleton("Maintenance"), open);
	}

	@Test
	public void oldVersionOpensItsDialogAndItsOkOpensTheStore() throws Exception {
		Host.standIn("--min-version", "2");
		MainActivity main = Host.launch();
		assertEquals("Update", dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		// For the update dialog, OK starts a view of this app's market page rather than finishing
		// the activity.
		assertEquals("market://details?id=jp.co.cyrolor.sixteen", shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(main.isFinishing());
	}
}
