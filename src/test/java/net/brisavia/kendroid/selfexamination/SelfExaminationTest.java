/*
 * Drives the self-examination flow through real activities under Robolectric and checks what
 * SelfExaminationDao stores. The flow runs from the skill-levels list to the kyu-10 level page and
 * its teaser, then to the exam screen with hit and miss buttons on the current trick row, and on
 * to the summary list and the detail pager. The field `level` is shared by the helpers: teaser()
 * builds it, and startExam() reuses its first page. So when one test starts two exams, both come
 * from the same level activity. The last tests skip the screens and insert grading attempts
 * straight into the provider with attempt().
 */
package net.brisavia.kendroid.selfexamination;

import static org.junit.Assert.*;
import static net.brisavia.kendroid.TrickDetailTest.page;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import net.brisavia.kendroid.KendamApp;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.dao.GradeStatus;
import net.brisavia.kendroid.dao.SelfExaminationDao;
import net.brisavia.kendroid.ladders.LadderActivity;
import net.brisavia.kendroid.levels.SkillLevelsActivity;
import net.brisavia.kendroid.provider.KendroidProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelfExaminationTest {

	/**
	 * Grade id under which the kyu-10 exams in these tests are counted and looked up.
	 */
	static final int KYU_10 = 200010;
	static final int HIT = R.id.trickHit, MISS = R.id.trickMiss;
	/**
	 * Null until teaser() runs; each test method gets a fresh instance, so each test builds its
	 * own level activity.
	 */
	ActivityController<LadderActivity> level;

	/** Skill levels, kyu 10, the level page's teaser. */
	View teaser() {
		SkillLevelsActivity levels = Robolectric.buildActivity(SkillLevelsActivity.class).setup().get();
		ExpandableListView groups = (ExpandableListView) levels.findViewById(R.id.expandable_list);
		// Once group 0 is expanded, flat position 1 is its first child, because position 0 is the
		// group header.
		groups.expandGroup(0);
		groups.performItemClick(null, 1, 0);
		// The level activity is built from the intent the click started, so it gets the same
		// extras the real flow would pass.
		level = Robolectric.buildActivity(LadderActivity.class, shadowOf(levels).getNextStartedActivity()).setup();
		idle();
		return page(level.get(), 0).findViewById(R.id.self_cert_teaser);
	}

	ActivityController<SelfExaminationActivity> startExam() {
		KendamApp.sFreeVersion = false;
		// When the level activity already exists, its page 0 is searched directly for the start
		// button, and no new activity chain is built.
		View teaser = level == null ? teaser() : page(level.get(), 0);
		teaser.findViewById(R.id.self_cert_start_new).performClick();
		// getNextStartedActivity consumes the started intent, so each click's exam intent is read
		// exactly once.
		return Robolectric.buildActivity(SelfExaminationActivity.class, shadowOf(level.get()).getNextStartedActivity()).setup();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs queued main-looper work first, so posted list updates are applied. The index counts
	 * visible child views, not adapter positions.
	 */
	static View row(Activity a, int i) {
		idle();
		return ((ListView) a.findViewById(R.id.list)).getChildAt(i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int image(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Index of the row with the hit and miss buttons, -1 when none has them. */
	static int current(Activity a) {
		// Only the first three rows are searched, which covers every trick row these tests use.
		for (int i = 0; i < 3; i++) {
			if (row(a, i).findViewById(HIT) != null) {
				return i;
			}
		}
		return -1;
	}

	/** Clicks the given buttons of the current row, one after the other. */
	static int tap(Activity a, int... buttons) {
		for (int b : buttons) {
			// The active row is looked up again before every click, because a pass or fail moves
			// the buttons to another row.
			row(a, current(a)).findViewById(b).performClick();
		}
		return current(a);
	}

	@Test
	public void teaserStartsExamThatPassesAndIsStored() {
		View teaser = teaser();
		teaser.findViewById(R.id.self_cert_start_new).performClick();
		// Before startExam() sets the flag, the start button opens a dialog, starts no activity
		// and stores no attempt.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(level.get()).getNextStartedActivity());
		assertEquals(0, SelfExaminationDao.getNumAttemptsOfGrade(level.get(), KYU_10));

		SelfExaminationActivity a = startExam().get();
		// Opening the exam screen already stores one grade attempt.
		assertEquals(1, SelfExaminationDao.getNumAttemptsOfGrade(a, KYU_10));
		long id = a.getIntent().getLongExtra(SelfExaminationActivity.EXTRA_GRADE_ATTEMPT_ID, -1);
		assertEquals("Big cup", text(row(a, 0), R.id.text1));
		// Rows after the current one show their required count (3 of 10), have no buttons, and
		// keep the landed mark invisible.
		assertEquals("3/10", text(row(a, 1), R.id.attempts));
		assertNull(row(a, 1).findViewById(HIT));
		assertEquals(View.INVISIBLE, row(a, 1).findViewById(R.id.landed).getVisibility());
		// Big cup: H M H H H H gives 5 hits in 6 tries and passes. Small cup: H M H H gives 3 hits
		// in 4 and passes, leaving row 2 active.
		assertEquals(2, tap(a, HIT, MISS, HIT, HIT, HIT, HIT, HIT, MISS, HIT, HIT));
		assertEquals("oxoooo 5/6", text(row(a, 0), R.id.attemptsDisplay) + " " + text(row(a, 0), R.id.trickStatus));
		// Moshi kame is the last trick, so this single hit passes the whole exam and starts the
		// stamp animation.
		row(a, 2).findViewById(HIT).performClick();
		View stamp = a.findViewById(R.id.self_cert_stamp);
		assertNotNull(stamp.getAnimation());
		assertEquals(-1, current(a));
		assertEquals("oxoo 3/4", text(row(a, 1), R.id.attemptsDisplay) + " " + text(row(a, 1), R.id.trickStatus));
		assertEquals("Self-examination passed!", ShadowToast.getTextOfLatestToast());
		assertTrue(SelfExaminationDao.getGradeAttempt(a, id).isSuccess());
		assertEquals(View.VISIBLE, stamp.getVisibility());
		assertEquals(R.drawable.thumbs_up_stamp, image(a.getWindow().getDecorView(), R.id.self_cert_stamp));
	}

	@Test
	public void leavingAnExamWithoutATryDiscardsIt() {
		ActivityController<SelfExaminationActivity> exam = startExam();
		// Pausing before any try is the case in which the stored grade attempt is dropped again,
		// leaving a count of 0.
		exam.pause();
		assertEquals("The empty self-examination was discarded.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, SelfExaminationDao.getNumAttemptsOfGrade(exam.get(), KYU_10));
	}

	@Test
	public void textToSpeechReadsTheTrickAndHoldsTheButtonsUntilGo() {
		SelfExaminationActivity a = startExam().get();
		shadowOf(a).clickMenuItem(R.id.menu_enable_tts);
		// Turning speech on first asks for the voice-data check through startActivityForResult.
		Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(a).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Only after the engine reports a successful init are the trick, its target and the first
		// attempt spoken.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Arrays.asList("Next trick: Big cup.", "Land it 5 times.", "Attempt 1.", "Go!"), shadowOf(tts).getSpokenTextList());
		ListView list = (ListView) a.findViewById(R.id.list);
		// A row built straight from the adapter has its hit button disabled, while the shown row,
		// once the looper has idled, has it enabled.
		assertFalse(list.getAdapter().getView(0, null, list).findViewById(HIT).isEnabled());
		assertTrue(row(a, 0).findViewById(HIT).isEnabled());
		row(a, 0).findViewById(MISS).performClick();
		// A miss announces the next attempt as the fifth spoken line.
		assertEquals("Attempt 2.", shadowOf(tts).getSpokenTextList().get(4));
		Menu m = new RoboMenu(a);
		// The options menu is built and prepared by hand so that the visibility set in the prepare
		// step can be read.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		assertTrue(m.findItem(R.id.menu_disable_tts).isVisible());
		assertFalse(m.findItem(R.id.menu_enable_tts).isVisible());
		SelfExaminationActivity next = startExam().get();
		// A later exam starts the voice-data check on its own, so the enabled setting outlives the
		// screen it was switched on in.
		assertEquals(check.getAction(), shadowOf(next).getNextStartedActivityForResult().intent.getAction());
		shadowOf(a).clickMenuItem(R.id.menu_disable_tts);
		assertTrue(shadowOf(tts).isStopped());
		assertTrue(row(a, 0).findViewById(HIT).isEnabled());
	}

	/**
	 * Inserts a grading attempt row directly through the provider and returns its id, parsed from
	 * the new row's URI. The date is in epoch milliseconds.
	 */
	static long attempt(int grade, long date, boolean result) {
		ContentValues v = new ContentValues();
		v.put("gradeId", grade);
		v.put("date", date);
		v.put("result", result);
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(KendroidProvider.GradingAttempts.getContentUri(), v).getLastPathSegment());
	}

	@Test
	public void summaryAndDetailShowAndDeleteAttempts() {
		// 1000000000000 ms falls on 2001-09-09 and 1300000000000 on 2011-03-13; the date
		// assertions below check these prefixes.
		long older = attempt(KYU_10, 1000000000000L, false);
		attempt(KYU_10, 1300000000000L, true);
		long t = SelfExaminationDao.saveCurrentTrickToAttempt(RuntimeEnvironment.getApplication(), older, "big_cup");
		// i != 1 stores hit, miss, hit, which shows as "oxo 2/3" in the detail page.
		for (int i = 0; i < 3; i++) {
			SelfExaminationDao.saveAttemptToTrickAttempt(RuntimeEnvironment.getApplication(), t, i != 1, i);
		}
		View teaser = teaser();
		TextView status = (TextView) teaser.findViewById(R.id.self_cert_status);
		assertEquals("Current status", status.getText().toString());
		// One failed and one passed attempt rate as Bad, matching the status test below.
		assertEquals(R.drawable.thumbs_down_small, shadowOf(status.getCompoundDrawables()[2]).getCreatedFromResId());
		teaser.performClick();
		ActivityController<SelfExaminationSummaryActivity> sc = Robolectric.buildActivity(
				SelfExaminationSummaryActivity.class, shadowOf(level.get()).getNextStartedActivity()).setup();
		Activity summary = sc.get();
		idle();
		assertEquals("Current status", text(summary.getWindow().getDecorView(), R.id.self_cert_status));
		ListView list = (ListView) summary.findViewById(R.id.attemptsList);
		// The list is newest first, so the 2011 pass is row 0 and the 2001 fail is row 1.
		assertEquals(2, list.getChildCount());
		assertTrue(text(list.getChildAt(0), R.id.attemptDate).startsWith("2011-03-1"));
		assertEquals(R.drawable.thumbs_up, image(list.getChildAt(0), R.id.attemptResult));
		assertEquals(R.drawable.thumbs_down, image(list.getChildAt(1), R.id.attemptResult));
		summary.findViewById(R.id.self_cert_start_new).performClick();
		Intent exam = shadowOf(summary).getNextStartedActivity();
		assertEquals(SelfExaminationActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals(R.array.attempts_kyo_10, exam.getIntExtra("ladder.attempts.id.extra", 0));
		// Starting from the summary also stores an attempt at once; it is deleted so the summary
		// keeps its two rows.
		assertEquals(3, SelfExaminationDao.getNumAttemptsOfGrade(summary, KYU_10));
		SelfExaminationDao.deleteAttempt(summary, exam.getLongExtra(SelfExaminationActivity.EXTRA_GRADE_ATTEMPT_ID, 0));

		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent detailIntent = shadowOf(summary).getNextStartedActivity();
		FragmentActivity detail = Robolectric.buildActivity(SelfExaminationDetailActivity.class, detailIntent).setup().get();
		idle();
		// The detail pager opens on the page of the clicked row, page 1.
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
		View p = page(detail, 1);
		assertTrue(text(p, R.id.attemptDate).startsWith("2001-09-0"));
		assertEquals(R.drawable.thumbs_down, image(p, R.id.attemptResult));
		View r = ((ListView) p.findViewById(R.id.attemptsList)).getChildAt(0);
		assertEquals("oxo 2/3", text(r, R.id.attemptsDisplay) + " " + text(r, R.id.trickStatus));
		assertTrue(text(page(detail, 0), R.id.attemptDate).startsWith("2011-03-1"));

		shadowOf(detail).clickMenuItem(R.id.menu_delete);
		assertTrue(detail.isFinishing());
		assertNull(SelfExaminationDao.getGradeAttempt(detail, older));
		// The summary rereads the attempts on resume, so after the delete it shows one row and
		// stays open.
		sc.pause().resume();
		idle();
		assertEquals(1, list.getChildCount());
		assertFalse(summary.isFinishing());

		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		detail = Robolectric.buildActivity(SelfExaminationDetailActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
		shadowOf(detail).clickMenuItem(R.id.menu_delete);
		sc.pause().resume();
		// Once the last attempt is deleted, resuming the summary closes it.
		assertTrue(summary.isFinishing());
	}

	@Test
	public void tricksPassAtTheRequiredHitsAndFailWhenTheyCanNoLongerBeReached() {
		SelfExaminationActivity a = startExam().get();
		// big cup, 5 of 10: a hit leaves room for five misses; the fifth hit passes
		assertEquals(0, tap(a, HIT, MISS, MISS, MISS, MISS, MISS, HIT, HIT, HIT));
		// The first hit is big cup's tenth try and fifth hit. The next three hits pass small cup
		// in three tries, so row 2 becomes active.
		assertEquals(2, tap(a, HIT, HIT, HIT, HIT));
		// moshi kame has one try
		assertEquals(-1, tap(a, MISS));
		assertEquals("Self-examination failed.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.thumbs_down_stamp, image(a.getWindow().getDecorView(), R.id.self_cert_stamp));
		assertEquals(GradeStatus.Bad, SelfExaminationDao.getStatusOfGrading(a, KYU_10));

		a = startExam().get();
		// speech is on but its voice check has not answered: the exam goes on without it
		shadowOf(a).clickMenuItem(R.id.menu_enable_tts);
		// small cup, 3 of 10 with no hit: the 7th miss leaves 3 tries, the 8th fails
		assertEquals(1, tap(a, HIT, HIT, HIT, HIT, HIT, MISS, MISS, MISS, MISS, MISS, MISS, MISS));
		// A failed trick ends the whole exam at once; the third row is never reached.
		assertEquals(-1, tap(a, MISS));
		assertEquals(R.drawable.thumbs_down_stamp, image(a.getWindow().getDecorView(), R.id.self_cert_stamp));
	}

	@Test
	public void statusOfGradingWeighsTheFiveNewestAttempts() {
		Context c = RuntimeEnvironment.getApplication();
		// A grade with no attempts rates NotAttempted.
		assertEquals(GradeStatus.NotAttempted, SelfExaminationDao.getStatusOfGrading(c, 7));
		attempt(7, 1, false);
		attempt(7, 2, true);
		// An attempt of grade 8 must not count toward grade 7.
		attempt(8, 3, true);
		assertEquals(GradeStatus.Bad, SelfExaminationDao.getStatusOfGrading(c, 7));
		for (int d = 3; d <= 5; d++) {
			attempt(7, d, true);
		}
		// The five newest grade-7 attempts, dated 5 down to 1, are 4 passes and 1 fail, which
		// rates SoSo.
		assertEquals(GradeStatus.SoSo, SelfExaminationDao.getStatusOfGrading(c, 7));
		attempt(7, 6, true);
		// The fail dated 1 drops out of the five newest (6 down to 2), so all five are passes and
		// the rating is Good.
		assertEquals(GradeStatus.Good, SelfExaminationDao.getStatusOfGrading(c, 7));
	}

	@Test
	public void onlyGradingsWithoutATryAreDeletedAsEmpty() {
		Context c = RuntimeEnvironment.getApplication();
		// This grading gets a trick row but no try, "tried" gets one try, and "bare" gets no trick
		// row at all.
		long empty = attempt(KYU_10, 1, false);
		SelfExaminationDao.saveCurrentTrickToAttempt(c, empty, "big_cup");
		long tried = attempt(KYU_10, 2, false);
		SelfExaminationDao.saveCurrentTrickToAttempt(c, tried, "big_cup");
		long t = SelfExaminationDao.saveCurrentTrickToAttempt(c, tried, "small_cup");
		SelfExaminationDao.saveAttemptToTrickAttempt(c, t, false, 0);
		long bare = attempt(KYU_10, 3, false);
		assertFalse(SelfExaminationDao.deleteGradingIfEmpty(c, tried));
		assertTrue(SelfExaminationDao.deleteGradingIfEmpty(c, empty));
		assertTrue(SelfExaminationDao.deleteGradingIfEmpty(c, bare));
		assertEquals(1, SelfExaminationDao.getNumAttemptsOfGrade(c, KYU_10));
		// Deleting an empty grading also removes its trick rows.
		assertNull(SelfExaminationDao.getTrickAttempt(c, empty, "big_cup"));
		assertNotNull(SelfExaminationDao.getTrickAttempt(c, tried, "small_cup"));
	}

	@Test
	public void positionOfAnAttemptCountsNewestFirstInItsGrade() {
		Context c = RuntimeEnvironment.getApplication();
		// Inserted out of date order, so the position must come from the dates and not from the
		// insert order.
		long newest = attempt(KYU_10, 3, true), oldest = attempt(KYU_10, 1, true), middle = attempt(KYU_10, 2, true);
		attempt(7, 4, true);
		assertEquals(0, SelfExaminationDao.getPositionOfGradeAttemptById(c, KYU_10, newest));
		assertEquals(1, SelfExaminationDao.getPositionOfGradeAttemptById(c, KYU_10, middle));
		assertEquals(2, SelfExaminationDao.getPositionOfGradeAttemptById(c, KYU_10, oldest));
		// An unknown id gets 3, the number of kyu-10 attempts, while grade 7's attempt is not
		// counted.
		assertEquals(3, SelfExaminationDao.getPositionOfGradeAttemptById(c, KYU_10, 999));
	}
}
