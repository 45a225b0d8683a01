/*
 * Tests the trick rules without opening any screen: filtering and sorting in TrickList, tricks
 * built from a base trick, and how rows in the provider's tracking table become the best result,
 * the last result and the skill level. track inserts rows straight through the content resolver,
 * so every asserted value follows from the rows each test adds.
 */
package net.brisavia.kendroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;

import java.util.concurrent.atomic.AtomicInteger;

import net.brisavia.kendroid.dao.TrickDao;
import net.brisavia.kendroid.dao.TrickDao.TrickLevel;
import net.brisavia.kendroid.provider.KendroidProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrickRulesTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void trickListFiltersByLevelTextAndFreeOnlyAndSortsByName() {
		TrickList list = new TrickList(c, TrickList.VIEW_INTERMEDIATE, false);
		assertEquals(6, list.size());
		assertEquals("Airplane", list.get(0).getTrickName());
		assertEquals("Stilt", list.get(5).getTrickName());
		// The text filter ignores case. "LIGHT" leaves one intermediate trick, and the filter
		// stays on when the level changes.
		list.setTextFilter("LIGHT");
		assertEquals(1, list.size());
		list.setFilter(TrickList.VIEW_ADVANCED);
		assertEquals("Lighthouse flip", list.get(0).getTrickName());
		// With free-only on, the advanced "LIGHT" match disappears, so Lighthouse flip is a paid
		// trick.
		list.setShowFreeOnly(true);
		assertEquals(0, list.size());
		list.setTextFilter("");
		list.setFilter(TrickList.VIEW_ALL);
		// Clearing the text and choosing VIEW_ALL while free-only is still on gives 12 tricks.
		assertEquals(12, list.size());
	}

	@Test
	public void derivedTricksAreBuiltFromTheirBase() {
		TrickInfo knee = TrickList.findTrickByCode(c, "knee_bounce");
		assertEquals("Knee bounce", knee.getTrickName());
		// The derived trick keeps its own name but reports the base trick's code.
		assertEquals("body_bounce", knee.getCode());
		assertEquals("Arm bounce", TrickList.findTrickByCode(c, "arm_bounce").getTrickName());
		assertEquals("Body bounce", TrickList.findTrickByCode(c, "body_bounce").getTrickName());
		// The speed-trick entry is found through a string resource rather than a literal code.
		assertTrue(TrickList.findTrickByCode(c, c.getString(R.string.skill_speed_trick)).isSpeedTrickB());
		assertNull(TrickList.findTrickByCode(c, "no_such_trick"));
		// createFromResource builds a list from an array resource, and begginers_kyo_10 holds
		// three tricks.
		assertEquals(3, TrickList.createFromResource(c, R.array.begginers_kyo_10).size());
	}

	private void track(String code, int times, long when) {
		ContentValues v = new ContentValues();
		v.put("trickcode", code);
		v.put("timesDone", times);
		v.put("whenDone", when);
		c.getContentResolver().insert(KendroidProvider.TrickTracking.getContentUri(), v);
	}

	@Test
	public void theBestResultIsTheHighestAndThenTheNewest() {
		TrickInfo spike = TrickList.findTrickByCode(c, "spike");
		assertNull(spike.getBestTrack(c));
		track("spike", 6, 1000);
		track("spike", 8, 2000);
		track("spike", 8, 5000);
		track("spike", 3, 9000);
		// Trace of the rows: 6 at 1000, 8 at 2000, 8 at 5000, 3 at 9000. The best is an 8 and the
		// last, by whenDone, is the 3.
		assertEquals(8, spike.getBestTrack(c).getSuccess());
		assertTrue(spike.getBestTrack(c).getText(c, false).startsWith("8/10 on "));
		assertEquals(3, spike.getLastTrack(c).getSuccess());
		// Rows take ids 1 to 5 in insert order, so id 4 is the 3-hit row.
		track("spike", 8, 9500);
		// a record can be changed, and watchers of the table hear of changes and deletions
		final AtomicInteger changes = new AtomicInteger();
		c.getContentResolver().registerContentObserver(KendroidProvider.TrickTracking.getContentUri(), true,
				new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						changes.incrementAndGet();
					}
				});
		ContentValues v = new ContentValues();
		v.put("timesDone", 10);
		assertEquals(1, c.getContentResolver().update(KendroidProvider.TrickTracking.getContentUri(), v, "_id = ?",
				new String[] { "4" }));
		// Raising row 4 from 3 to 10 makes it the best.
		assertEquals(10, spike.getBestTrack(c).getSuccess());
		// The observer counts one change for the update and a second for cleanRecordById.
		assertEquals(1, changes.get());
		spike.cleanRecordById(c, 4);
		assertEquals(2, changes.get());
		spike.cleanRecordById(c, 2);
		// With rows 4 and 2 gone, rows 3 and 5 still hold 8.
		assertEquals(8, spike.getBestTrack(c).getSuccess());
		spike.cleanAllRecords(c);
		assertNull(spike.getBestTrack(c));
	}

	@Test
	public void theSkillLevelComesFromTheNewestFiveTries() {
		TrickInfo cup = TrickList.findTrickByCode(c, "big_cup");
		// Against "5/10": no rows gives NeverTried, 2 gives Bad, and 2 then 5 gives Ok.
		assertEquals(TrickLevel.NeverTried, TrickDao.getSkillLevel(c, cup, "5/10"));
		track("big_cup", 2, 1);
		assertEquals(TrickLevel.Bad, TrickDao.getSkillLevel(c, cup, "5/10"));
		track("big_cup", 5, 2);
		assertEquals(TrickLevel.Ok, TrickDao.getSkillLevel(c, cup, "5/10"));
		track("big_cup", 9, 3);
		// Tries of 2, 5 and 9 still give Ok, while adding 7 makes three tries at 5 or more, which
		// gives Good.
		assertEquals(TrickLevel.Ok, TrickDao.getSkillLevel(c, cup, "5/10"));
		// three good newest tries decide at once
		track("big_cup", 7, 4);
		assertEquals(TrickLevel.Good, TrickDao.getSkillLevel(c, cup, "5/10"));
		// older than the fifth newest: not counted
		for (int i = 0; i < 5; i++) {
			// Five 1-hit tries newer than all the others fill the five newest slots, which gives
			// Bad.
			track("big_cup", 1, 10 + i);
		}
		assertEquals(TrickLevel.Bad, TrickDao.getSkillLevel(c, cup, "5/10"));
		assertEquals(c.getResources().getColor(R.color.trickBad), c.getResources().getColor(TrickLevel.Bad.getColor()));

		TrickInfo moshi = TrickList.findTrickByCode(c, "moshi_kame");
		track("moshi_kame", 60, 1);
		// For moshi_kame the target is a plain count: 60 reaches 50 but not 100.
		assertEquals(TrickLevel.Good, TrickDao.getSkillLevel(c, moshi, "50"));
		assertEquals(TrickLevel.Bad, TrickDao.getSkillLevel(c, moshi, "100"));
	}
}
