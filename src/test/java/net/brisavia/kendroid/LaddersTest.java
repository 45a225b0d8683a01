/*
 * Robolectric tests for the skill levels, the preloaded and custom ladders and the ladder editor,
 * driven from the home screen through started intents. Helpers build each next activity from the
 * intent the previous one started, read rows straight from list adapters, and feed touch events to
 * the drag-and-drop list. Several tests set KendamApp.sFreeVersion to false to reach the paid-only
 * paths. The data they write through LadderDao and trackProgress is read back by the screens.
 */
package net.brisavia.kendroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import net.brisavia.kendroid.dao.LadderDao;
import net.brisavia.kendroid.ladders.LadderActivity;
import net.brisavia.kendroid.ladders.LadderEditActivity;
import net.brisavia.kendroid.ladders.LadderListActivity;
import net.brisavia.kendroid.levels.SkillLevelsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaddersTest {

	static Activity fromHome(int button) {
		Activity home = Robolectric.buildActivity(KendroidActivity.class).setup().get();
		home.findViewById(button).performClick();
		return next(home);
	}

	/** Starts the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			// A missing class becomes an AssertionError, so the helper declares no checked
			// exception yet still fails the test.
			throw new AssertionError(e);
		}
	}

	static ListView pageList(Activity a) {
		// Reads the list on whichever pager page is current, so after a swipe it returns the new
		// page's list.
		return (ListView) TrickDetailTest.page(a, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem())
				.findViewById(R.id.list);
	}

	static String rowText(ListView list, int position, int id) {
		// Asks the adapter for a new row each time, so the text reflects the adapter's data even
		// for rows not on screen and after the stored data changed.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static Activity openLevel(int group, int child) {
		ExpandableListView levels = (ExpandableListView) fromHome(R.id.main_skill_levels).findViewById(R.id.expandable_list);
		levels.expandGroup(group);
		// performItemClick takes a flat position that counts group headers and expanded children.
		// With only the given group expanded, child 0 of group 2 sits at flat position 3, after
		// the headers of groups 0, 1 and 2.
		levels.performItemClick(null, levels.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		return next((Activity) levels.getContext());
	}

	@Test
	public void aSkillLevelOpensItsPageTitledAndFollowingTheSwipe() {
		Activity levels = fromHome(R.id.main_skill_levels);
		ExpandableListView list = (ExpandableListView) levels.findViewById(R.id.expandable_list);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Kyu 10", list.getExpandableListAdapter().getChild(0, 0));
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
		assertEquals("Dan 6", list.getExpandableListAdapter().getChild(2, 5));

		Activity dan1 = openLevel(2, 0);
		assertEquals("Dan 1", dan1.getTitle());
		ViewPager pager = (ViewPager) dan1.findViewById(R.id.pager);
		// Dan 1 is the first child of group 2 yet opens on page 11, so the pager holds the levels
		// of all groups in order. Swiping to page 13 retitles the screen to the level two further
		// on.
		assertEquals(11, pager.getCurrentItem());
		assertEquals("Spacewalk", rowText(pageList(dan1), 0, R.id.text1));
		pager.setCurrentItem(13);
		assertEquals("Dan 3", dan1.getTitle());
	}

	@Test
	public void aLevelPageShowsRequiredHitsColouredByResultsAndOpensItsTricks() {
		Activity kyu10 = openLevel(0, 0);
		ListView list = pageList(kyu10);
		assertTrue(list.getHeight() > 0);
		assertEquals(View.GONE, kyu10.findViewById(R.id.find_stockists).getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("5/10", rowText(list, 0, R.id.attempts));
		TextView hits = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.attempts);
		// Row 0 starts in the never-tried colour. After trackProgress records 3 lands of big_cup,
		// a newly built row shows the trickBad colour.
		assertEquals(kyu10.getResources().getColor(R.color.trickNeverTried), hits.getCurrentTextColor());
		TrickList.findTrickByCode(kyu10, "big_cup").trackProgress(kyu10, 3);
		hits = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.attempts);
		assertEquals(kyu10.getResources().getColor(R.color.trickBad), hits.getCurrentTextColor());
		assertEquals(kyu10.getString(R.string.not_attempted),
				((TextView) kyu10.findViewById(R.id.self_cert_status)).getText().toString());

		shadowOf(list).performItemClick(1);
		Activity detail = next(kyu10);
		assertEquals("Kyu 10", detail.getTitle());
		assertEquals(View.GONE, detail.findViewById(R.id.find_stockists).getVisibility());
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());

		shadowOf(kyu10).clickMenuItem(R.id.menu_play_all);
		Intent play = shadowOf(kyu10).getNextStartedActivity();
		assertEquals(R.array.begginers_kyo_10, play.getIntExtra(VideoPlayerActivity.EXTRA_TRICKLIST_RES_ID, 0));
	}

	@Test
	public void theSpeedTrickEntryOpensItsLadderAndPaidOnlyLevelsKeepPlayAllFromTheFreeVersion() {
		Activity kyu1 = openLevel(0, 9);
		ListView list = pageList(kyu1);
		// Row 6 of Kyu 1 is the speed trick entry, shown with a time instead of a hit count.
		assertEquals("60s", rowText(list, 6, R.id.attempts));
		shadowOf(kyu1).clickMenuItem(R.id.menu_play_all);
		// In the free version, play all on this level shows the videos_missing dialog and starts
		// no activity.
		assertEquals(kyu1.getString(R.string.videos_missing_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(kyu1).getNextStartedActivity());

		shadowOf(list).performItemClick(6);
		Activity speed = next(kyu1);
		assertEquals("Speed trick B", speed.getTitle());
		ListView speedList = pageList(speed);
		assertEquals(8, speedList.getAdapter().getCount());
		// Speed trick B has eight entries, the last four done with the weak hand, so row 4 is the
		// first weak-hand one; this matches the rows for ladder 1000 that DatabaseHelper inserts.
		assertEquals("Weak hand: Big cup", rowText(speedList, 4, R.id.text1));
	}

	@Test
	public void preloadedLaddersListWithIconsAndOpenOnTheirTricks() {
		Activity ladders = fromHome(R.id.main_ladders);
		ListView list = (ListView) TrickDetailTest.page(ladders, 0).findViewById(R.id.list);
		// The four preloaded ladders are listed with the highest id first, so knockout (id 3) is
		// row 1 and the cup ladder (id 1) is row 3.
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Knockout", ((TextView) row.findViewById(R.id.extra_text)).getText().toString());
		assertEquals(R.drawable.ladder_knockout,
				shadowOf(((ImageView) row.findViewById(R.id.extra_image)).getDrawable()).getCreatedFromResId());

		shadowOf(list).performItemClick(3);
		Activity cups = next(ladders);
		assertEquals("Cup ladder", cups.getTitle());
		ListView tricks = pageList(cups);
		assertEquals(6, tricks.getAdapter().getCount());
		assertEquals("Weak hand: Base cup", rowText(tricks, 5, R.id.text1));
		// Row 5 is the cup ladder's last entry, a weak-hand base cup wanted 3 times.
		assertEquals("3", rowText(tricks, 5, R.id.attempts));
		TrickList.findTrickByCode(cups, "base_cup").trackProgress(cups, 5);
		// Recording 5 lands of base_cup makes row 2, the base cup wanted 5 times, show its landed
		// mark.
		assertEquals(View.VISIBLE, tricks.getAdapter().getView(2, null, tricks).findViewById(R.id.landed).getVisibility());

		shadowOf(tricks).performItemClick(1);
		Activity detail = next(cups);
		assertEquals("Cup ladder", detail.getTitle());
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void theLastLadderTabComesBack() {
		ActivityController<LadderListActivity> first = Robolectric.buildActivity(LadderListActivity.class).setup();
		((TabHost) first.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The first screen is destroyed after selecting tab 1, so the second screen can only get
		// the custom tab back from state kept outside the activity. With no custom ladders, its
		// page shows the empty-list message.
		first.pause().stop().destroy();
		Activity second = Robolectric.buildActivity(LadderListActivity.class).setup().get();
		assertEquals("custom", ((TabHost) second.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertEquals(View.VISIBLE, TrickDetailTest.page(second, 1).findViewById(R.id.emptyListMessage).getVisibility());
	}


	private static void addTrick(Activity edit, int position) {
		shadowOf(edit).clickMenuItem(R.id.menu_add_trick);
		// The add-trick action starts the video picker for a result. The picker is built from that
		// intent, a row is clicked, and its result intent is handed back to the editor as
		// RESULT_OK.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity videos = Robolectric.buildActivity(VideosActivity.class, pick).setup().get();
		shadowOf(VideosActivityTest.visibleList(videos)).performItemClick(position);
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(videos).getResultIntent());
	}

	private static void drag(ListView list, int from, float toY) {
		View row = list.getChildAt(from);
		View handle = row.findViewById(R.id.drag);
		// Presses at the centre of the drag handle in list coordinates, the row's offset plus the
		// handle's, which is where DragNDropListView looks for it. The move and the release then
		// happen at toY.
		float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
		float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewLadderIsEditedByDragAndDropAndShowsInTheCustomTab() {
		Activity ladders = fromHome(R.id.main_ladders);
		shadowOf(ladders).clickMenuItem(R.id.menu_new_ladder);
		// In the free version, the new-ladder action shows only the upgrade dialog.
		assertEquals(ladders.getString(R.string.upgrade_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		KendamApp.sFreeVersion = false;
		shadowOf(ladders).clickMenuItem(R.id.menu_new_ladder);
		ActivityController<LadderEditActivity> controller = Robolectric.buildActivity(LadderEditActivity.class,
				shadowOf(ladders).getNextStartedActivity()).setup();
		Activity edit = controller.get();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.emptyListMessage).getVisibility());
		((EditText) edit.findViewById(R.id.ladder_name)).setText("Warm-up");
		addTrick(edit, 0);
		addTrick(edit, 4);
		// Picks are appended in pick order, so the picker's visible rows 0, 4 and 1 become the
		// stored order checked below.
		addTrick(edit, 1);
		ListView list = (ListView) edit.findViewById(R.id.ladders_list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getChildCount());
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.landed).getVisibility());
		String id = LadderDao.getCustomLadders(edit).get(0).getId();
		assertArrayEquals(new String[] { "airplane", "big_cup", "around_japan" }, LadderDao.getTricksOfLadder(edit, id));

		// Releasing row 2 just inside the top of row 0 moves around_japan to the front and shifts
		// the others down.
		drag(list, 2, list.getChildAt(0).getTop() + 1);
		assertArrayEquals(new String[] { "around_japan", "airplane", "big_cup" }, LadderDao.getTricksOfLadder(edit, id));
		// Releasing row 1 at the bottom edge, below the remaining rows, finds no row there. After
		// the confirmation, airplane is removed from the ladder and from the list.
		drag(list, 1, list.getHeight() - 1);
		TrickDetailTest.yes();
		assertArrayEquals(new String[] { "around_japan", "big_cup" }, LadderDao.getTricksOfLadder(edit, id));
		assertEquals(2, list.getAdapter().getCount());

		shadowOf(edit).clickMenuItem(R.id.menu_done);
		assertTrue(edit.isFinishing());
		controller.pause();
		Activity again = Robolectric.buildActivity(LadderListActivity.class).setup().get();
		((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView custom = (ListView) TrickDetailTest.page(again, 1).findViewById(R.id.list);
		assertEquals("Warm-up", rowText(custom, 0, R.id.extra_text));
	}

	@Test
	public void aCustomLadderPageOffersEditAndDeleteAndShowsTheEditedTricks() {
		KendamApp.sFreeVersion = false;
		Context c = RuntimeEnvironment.getApplication();
		// The ladder is created straight through LadderDao, without a name and holding only spike,
		// before the ladder screen opens in custom mode.
		String id = LadderDao.createNewLadder(c);
		LadderDao.insertTrickOnLadder(c, "spike", id, 0);
		Intent open = new Intent(c, LadderActivity.class)
				.putExtra(LadderActivity.EXTRA_LADDER_MODE, LadderActivity.Mode.CustomLadder.toString());
		ActivityController<LadderActivity> controller = Robolectric.buildActivity(LadderActivity.class, open).setup();
		Activity ladder = controller.get();
		assertEquals(c.getString(R.string.unnamed_ladder), ladder.getTitle());
		Menu menu = new RoboMenu(ladder);
		// The options menu is built and prepared by hand on a RoboMenu so that the visibility set
		// while preparing it can be checked.
		ladder.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		ladder.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertTrue(menu.findItem(R.id.menu_edit).isVisible());
		assertTrue(menu.findItem(R.id.menu_delete).isVisible());

		shadowOf(ladder).clickMenuItem(R.id.menu_edit);
		Activity edit = next(ladder);
		addTrick(edit, 0);
		// Pausing and resuming the ladder screen makes its page show the trick added in the
		// editor, after spike in row 0.
		controller.pause().resume();
		assertEquals("Airplane", rowText(pageList(ladder), 1, R.id.text1));

		shadowOf(ladder).clickMenuItem(R.id.menu_delete);
		TrickDetailTest.yes();
		// Confirming the delete finishes the screen and removes both the ladder and its trick
		// rows.
		assertTrue(ladder.isFinishing());
		assertEquals(0, LadderDao.getCustomLadders(c).size());
		assertEquals(0, LadderDao.getTricksOfLadder(c, id).length);
	}
}
