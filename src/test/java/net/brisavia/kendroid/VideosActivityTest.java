/*
 * Tests the tricks screen. A TabHost and a ViewPager show one list fragment per level, each list
 * has a text filter beside it, and the free version marks paid tricks and can hide them. The menu
 * actions act on the visible tab, and in select mode a tap returns a trick code instead of opening
 * the trick. fromHome opens the screen with the intent the home button really starts, and
 * visibleList reaches the current tab's list through TabsAdapter.
 */
package net.brisavia.kendroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {

	/**
	 * Uses whatever intent home starts for main_videos, so the screen opens with home's own
	 * extras.
	 */
	private static Activity fromHome() {
		Activity home = Robolectric.buildActivity(KendroidActivity.class).setup().get();
		home.findViewById(R.id.main_videos).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(VideosActivity.class, intent).setup().get();
	}

	private static TabHost tabs(Activity a) {
		return (TabHost) a.findViewById(android.R.id.tabhost);
	}

	/** The list of the fragment that the pager shows for the current tab. */
	static ListView visibleList(Activity a) {
		TabsAdapter adapter = (TabsAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter();
		// The current tab index is used as the adapter position, and that fragment's view must
		// already exist.
		return (ListView) adapter.getItem(tabs(a).getCurrentTab()).getView().findViewById(R.id.list);
	}

	private static String name(ListView list, int i) {
		return ((TrickInfo) list.getAdapter().getItem(i)).getTrickName();
	}

	private static void selectTab(Activity a, int tab) {
		tabs(a).setCurrentTab(tab);
		// Idling lets the pager move to the tab and build its fragment.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsListTheirLevelSortedAndTheFilterNarrowsTheVisibleTab() {
		Activity a = fromHome();
		assertEquals(a.getString(R.string.main_tricks), a.getTitle());
		ListView all = visibleList(a);
		// The first tab lists 22 tricks. The loop checks that each neighbouring pair is in order,
		// ignoring case.
		assertEquals(22, all.getAdapter().getCount());
		for (int i = 1; i < all.getAdapter().getCount(); i++) {
			assertTrue(name(all, i - 1).compareToIgnoreCase(name(all, i)) <= 0);
		}
		selectTab(a, 1);
		ListView beginners = visibleList(a);
		assertEquals(10, beginners.getAdapter().getCount());
		((EditText) ((View) beginners.getParent()).findViewById(R.id.editFilterTricks)).setText("CUP");
		assertEquals(3, beginners.getAdapter().getCount());
		assertEquals("Base cup", name(beginners, 0));
		selectTab(a, 3);
		assertEquals(6, visibleList(a).getAdapter().getCount());
	}

	@Test
	public void theOpenTabComesBack() {
		ActivityController<VideosActivity> first = Robolectric.buildActivity(VideosActivity.class).setup();
		selectTab(first.get(), 2);
		// After a full teardown, a new instance with no extras reopens on the intermediate tab, so
		// the last open tab is kept between instances.
		first.pause().stop().destroy();
		Activity second = Robolectric.buildActivity(VideosActivity.class).setup().get();
		assertEquals("intermediate", tabs(second).getCurrentTabTag());
		assertEquals("Airplane", name(visibleList(second), 0));
	}

	@Test
	public void freeVersionMarksPaidOnlyTricksAndCanHideThem() {
		Activity a = fromHome();
		selectTab(a, 2);
		ListView list = visibleList(a);
		// The list has been laid out, so the rows read below come from a real layout.
		assertTrue(list.getHeight() > 0);
		assertEquals(6, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Bird", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		// Row 1, Bird, shows the paid marker, while row 0 hides it.
		assertEquals(View.VISIBLE, row.findViewById(R.id.proOnlyMarker).getVisibility());
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.proOnlyMarker).getVisibility());

		// Hiding paid tricks leaves one of six in this tab and also applies to tab 3.
		shadowOf(a).clickMenuItem(R.id.menu_view_available_videos);
		assertEquals(1, list.getAdapter().getCount());
		selectTab(a, 3);
		assertEquals(1, visibleList(a).getAdapter().getCount());

		Activity again = Robolectric.buildActivity(VideosActivity.class).setup().get();
		assertEquals(12, visibleList(again).getAdapter().getCount());
	}

	@Test
	public void playAllAndRandomTrickActOnTheVisibleTab() {
		Activity a = fromHome();
		selectTab(a, 1);
		ListView list = visibleList(a);
		((EditText) ((View) list.getParent()).findViewById(R.id.editFilterTricks)).setText("cup");
		// Play all passes the tab's list constant and the filter text rather than a list of codes.
		shadowOf(a).clickMenuItem(R.id.menu_play_all);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(TrickList.VIEW_BEGINNER, play.getIntExtra(VideoPlayerActivity.EXTRA_TRICKLIST, -1));
		assertEquals("cup", play.getStringExtra(VideoPlayerActivity.EXTRA_FILTER_TEXT));

		shadowOf(a).clickMenuItem(R.id.menu_random_trick);
		// The random trick is drawn from the filtered visible list, so its code ends in _cup.
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(TrickDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra(TrickDetailActivity.EXTRA_TRICK_CODE).endsWith("_cup"));
	}

	@Test
	public void aTapOpensTheTrickOrReturnsItsCodeInSelectMode() {
		Activity a = fromHome();
		ListView list = visibleList(a);
		shadowOf(list).performItemClick(0);
		// A plain tap on row 0 of the first tab opens airplane's detail.
		assertEquals("airplane", shadowOf(a).getNextStartedActivity().getStringExtra(TrickDetailActivity.EXTRA_TRICK_CODE));

		// In select mode, a tap sets RESULT_OK with the trick code under
		// "ladder.return.trickId.extra" and finishes the screen.
		Intent select = new Intent().putExtra(VideosActivity.EXTRA_MODE, VideosActivity.MODE_SELECT_VIDEO);
		select.setClass(a, VideosActivity.class);
		Activity selecting = Robolectric.buildActivity(VideosActivity.class, select).setup().get();
		shadowOf(visibleList(selecting)).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(selecting).getResultCode());
		assertEquals("around_japan", shadowOf(selecting).getResultIntent().getStringExtra("ladder.return.trickId.extra"));
		assertTrue(selecting.isFinishing());
	}
}
