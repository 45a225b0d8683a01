/*
 * Drives the trick detail screen under Robolectric. The static helpers detail and yes are shared
 * with VideoPlayerTest, and record goes through the record dialog. The full-version test sets
 * KendamApp.sFreeVersion to false and checks recording, listing, sharing and deleting results. The
 * free-version test does not set the flag and expects paid actions to open the upgrade dialog. The
 * other tests check that the slow-motion choice survives from one trick to the next, and that a
 * ladder pages through its tricks starting from the tapped one.
 */
package net.brisavia.kendroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavia.kendroid.extras.MetronomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TrickDetailTest {

	/**
	 * Puts the class and trick code on the caller's intent, so any ladder extras already on it are
	 * kept. setup runs create, start and resume. The controller is returned so a test can pause or
	 * stop the screen later.
	 */
	static ActivityController<TrickDetailActivity> detail(String code, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), TrickDetailActivity.class);
		intent.putExtra(TrickDetailActivity.EXTRA_TRICK_CODE, code);
		return Robolectric.buildActivity(TrickDetailActivity.class, intent).setup();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Presses OK on the newest alert dialog, then drains the main looper. This way any list reload
	 * or activity start posted by the click has run before the caller asserts.
	 */
	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * hits indexes the six radio ids, so it must lie between 0 and 5. Any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void record(Activity a, int hits) {
		a.findViewById(R.id.trick_info_success_record).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int[] ids = { R.id.hits_0, R.id.hits_1, R.id.hits_2, R.id.hits_3, R.id.hits_4, R.id.hits_5 };
		dialog.findViewById(ids[hits]).performClick();
		yes();
	}

	@Test
	public void paidVersionRecordsListsAndDeletesResults() {
		KendamApp.sFreeVersion = false;
		Activity a = detail("spike", new Intent()).get();
		assertEquals("Spike", a.getTitle());
		assertEquals("Spike (Beginner)", text(a, R.id.trick_info_name));
		assertEquals("Tomeken", text(a, R.id.trick_info_subname));
		assertEquals(a.getString(R.string.last_landed_never), text(a, R.id.trick_info_num_success));
		assertFalse(a.findViewById(R.id.share_button).isEnabled());

		record(a, 4);
		// A later 2 does not replace the earlier 4, so the best line shows the highest score, not
		// the newest.
		assertTrue(text(a, R.id.trick_info_num_success).startsWith("Best result: 4/10 on "));
		record(a, 2);
		assertTrue(text(a, R.id.trick_info_num_success).startsWith("Best result: 4/10 on "));
		ListView list = (ListView) a.findViewById(R.id.list);
		// Two results give three rows, because the list holds one row beyond the results. After
		// everything is deleted, that single row remains.
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		// Row 1 holds the newer 2/10 result, so results follow the first row newest first. Row 2
		// is therefore the 4/10 result.
		assertEquals("2 / 10", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

		a.findViewById(R.id.share_button).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text carries 2, the latest result, not the best 4.
		assertEquals(a.getString(R.string.share_trick, "Spike", 2), share.getStringExtra(Intent.EXTRA_TEXT));

		// Deleting row 2, the 4/10 record, drops the best result to 2/10.
		shadowOf(list).performItemClick(2);
		yes();
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(text(a, R.id.trick_info_num_success).startsWith("Best result: 2/10 on "));

		// The clean menu item, once confirmed, removes every result. The list is left with its one
		// extra row and the text returns to never landed.
		shadowOf(a).clickMenuItem(R.id.menu_clean);
		yes();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(a.getString(R.string.last_landed_never), text(a, R.id.trick_info_num_success));
	}

	@Test
	public void freeVersionSendsPaidActionsToTheUpgradeDialog() {
		Activity a = detail("lighthouse", new Intent()).get();
		a.findViewById(R.id.trick_info_success_record).performClick();
		assertUpgradeDialog();
		a.findViewById(R.id.trick_info_play).performClick();
		assertUpgradeDialog();
		// In the free version the play tap starts nothing and only shows the upgrade dialog.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// Confirming the upgrade dialog starts an activity whose data is the app's market page.
		a.findViewById(R.id.trick_info_success_record).performClick();
		yes();
		assertEquals("market://details?id=net.brisavia.kendroid", shadowOf(a).getNextStartedActivity().getDataString());

		// moshi_kame's record button opens the metronome screen, even in the free version.
		Activity moshi = detail("moshi_kame", new Intent()).get();
		moshi.findViewById(R.id.trick_info_success_record).performClick();
		assertEquals(MetronomeActivity.class.getName(), shadowOf(moshi).getNextStartedActivity().getComponent().getClassName());
	}

	private static void assertUpgradeDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.upgrade_message),
				shadowOf(dialog).getMessage().toString());
		// Dismissing the dialog closes it before the next tap opens another one.
		dialog.dismiss();
	}

	@Test
	public void playKeepsTheSlowMotionChoiceAcrossTricks() {
		ActivityController<TrickDetailActivity> first = detail("spike", new Intent());
		((CheckBox) first.get().findViewById(R.id.slowMotionCheckbox)).setChecked(true);
		first.get().findViewById(R.id.trick_info_play).performClick();
		Intent play = shadowOf(first.get()).getNextStartedActivity();
		assertEquals("videos/spike.mp4", play.getStringExtra(VideoPlayerActivity.EXTRA_FILE_NAME));
		assertTrue(play.getBooleanExtra(VideoPlayerActivity.EXTRA_SLOW_MOTION, false));
		// The first screen is paused before the second is built, and the second opens with the box
		// already checked.
		first.pause();
		Activity second = detail("candle", new Intent()).get();
		assertTrue(((CheckBox) second.findViewById(R.id.slowMotionCheckbox)).isChecked());
	}

	@Test
	public void aLadderPagesThroughItsTricksFromTheTappedOne() {
		// The ladder's array resource and title ride on the intent, and the trick code chooses the
		// starting page.
		Intent level = new Intent().putExtra(TrickDetailActivity.EXTRA_LADDER_ID, R.array.begginers_kyo_1)
				.putExtra(TrickDetailActivity.EXTRA_LADDER_NAME, "Kyu 1");
		Activity a = detail("stilt", level).get();
		assertEquals("Kyu 1", a.getTitle());
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(7, pager.getAdapter().getCount());
		// Stilt is entry 2 of the seven in begginers_kyo_1, so the pager opens there.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Stilt (Intermediate)", ((TextView) page(a, 2).findViewById(R.id.trick_info_name)).getText().toString());

		// the speed-trick entry shows the speed trick B ladder
		pager.setCurrentItem(6);
		// Idling lets the pager build page 6's fragment before its list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, ((ListView) page(a, 6).findViewById(R.id.list)).getAdapter().getCount());

		// a single trick whose code is unknown closes the screen
		assertTrue(detail("no_such_trick", new Intent()).get().isFinishing());
	}

	/**
	 * Looks up a page by the android:switcher tag that FragmentPagerAdapter gives its fragments.
	 * The page must already exist, because otherwise the lookup returns null and getView throws
	 * NullPointerException.
	 */
	public static View page(Activity a, int position) {
		return ((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}
}
