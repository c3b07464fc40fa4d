/*
 * Checks the rating dialog LeadRating shows through a fragment manager: the result id for each
 * button, the market intent from the rate button, a dismissal without a button, and rating when no
 * app can take the intent. The result and shown state are read from LeadRating's static methods,
 * so every check comes after the main looper has run the click.
 */
package com.obtarel.a12020573;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LeadRatingTest {

	/**
	 * Shared setup: the idle runs the fragment transaction, after which the static shown flag must
	 * be set and the newest dialog must carry the title.
	 */
	private Dialog show(FragmentActivity activity) {
		new LeadRating().ShowDialog(activity.getSupportFragmentManager());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LeadRating.isShow());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Rate a12020573", shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void eachButtonGivesItsResult() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		// Button id paired with the getSelectID value it must give: rate 1, remind 2, cancel 0,
		// report 3.
		int[][] buttons = {
			{ R.id.lr_rate_button, 1 }, { R.id.lr_remind_button, 2 },
			{ R.id.lr_cancel_button, 0 }, { R.id.lr_report_button, 3 } };
		for (int[] b : buttons) {
			// A fresh dialog each time on the same activity, so the loop also checks that the
			// dialog shows again after closing.
			Dialog dialog = show(activity);
			dialog.findViewById(b[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(b[1], LeadRating.getSelectID());
			assertFalse(LeadRating.isShow());
			assertFalse(dialog.isShowing());
		}
		// The first activity started during the loop must be the market page for the app's
		// package.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.obtarel.a12020573", market.getDataString());
	}

	@Test
	public void dismissWithoutButtonReadsAsRemind() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		// The cancel click first sets 0, so the final 2 must come from the cancel() that follows,
		// not from a value left over.
		show(activity).findViewById(R.id.lr_cancel_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		show(activity).cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, LeadRating.getSelectID());
		assertFalse(LeadRating.isShow());
	}

	@Test
	public void rateWithoutAStoreDismissesAsRemind() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		// Robolectric then throws from startActivity when nothing resolves the intent; the rate
		// click must still close the dialog, reading as remind (2).
		shadowOf(activity.getApplication()).checkActivities(true);
		show(activity).findViewById(R.id.lr_rate_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, LeadRating.getSelectID());
		assertFalse(LeadRating.isShow());
	}
}
