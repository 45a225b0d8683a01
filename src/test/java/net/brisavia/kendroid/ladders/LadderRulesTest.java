/*
 * Checks how ladders are stored and read back through LadderDao and the content provider under
 * Robolectric. Preloaded ladders get their names looked up and custom ladders keep the name they
 * were given. The tricks on a ladder must keep gapless positions 0..n-1 while EditListAdapter
 * moves and deletes them. Each test creates its own ladder and leaves the preloaded ones alone.
 */
package net.brisavia.kendroid.ladders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import net.brisavia.kendroid.dao.Ladder;
import net.brisavia.kendroid.dao.LadderDao;
import net.brisavia.kendroid.provider.KendroidProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LadderRulesTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void preloadedNamesAreLookedUpAndOtherNamesKept() {
		List<Ladder> preloaded = LadderDao.getPreloadedLadders(c);
		// The provider starts with four preloaded ladders, and the first one resolves to the
		// display name "Speed trick B".
		assertEquals(4, preloaded.size());
		assertEquals("Speed trick B", preloaded.get(0).getName());
		assertEquals(KendroidProvider.Ladders.SPEED_TRICK_B_ID, preloaded.get(0).getDbId());
		assertFalse(preloaded.get(0).isCustom());

		String id = LadderDao.createNewLadder(c);
		LadderDao.updateLadderName(c, "ladder_cups", id);
		Ladder custom = LadderDao.getLadder(c, id);
		assertEquals("ladder_cups", custom.getName());
		assertTrue(custom.isCustom());

		// A row inserted straight into the provider and marked preloaded, but whose name matches
		// nothing to look up, must come back with its stored name unchanged.
		ContentValues v = new ContentValues();
		v.put("name", "no_such_string");
		v.put("preloaded", 1);
		String unknown = c.getContentResolver().insert(KendroidProvider.Ladders.getContentUri(), v).getLastPathSegment();
		assertEquals("no_such_string", LadderDao.getLadder(c, unknown).getName());
		// An id with no row yields null rather than a Ladder.
		assertNull(LadderDao.getLadder(c, "9999"));
	}

	/**
	 * Returns the stored position values of the ladder's tricks in ascending order; because
	 * moveToNext starts before the first row, getPosition gives 0, 1, 2… as the array index.
	 */
	private int[] positions(String ladderId) {
		Cursor cursor = c.getContentResolver().query(KendroidProvider.TricksLadder.getContentUri(),
				new String[] { "position" }, "ladder_id = ?", new String[] { ladderId }, "position ASC");
		int[] result = new int[cursor.getCount()];
		while (cursor.moveToNext()) {
			result[cursor.getPosition()] = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	@Test
	public void reorderingAndDeletingKeepPositionsInSequence() {
		String id = LadderDao.createNewLadder(c);
		String[] codes = { "a", "b", "c", "d" };
		for (int i = 0; i < codes.length; i++) {
			LadderDao.insertTrickOnLadder(c, codes[i], id, i);
		}
		EditListAdapter adapter = new EditListAdapter(c, id);
		// Dragging index 0 to index 2 turns a b c d into b c a d: the item is removed, and the
		// ones between shift up by one.
		adapter.onDrop(0, 2);
		assertArrayEquals(new String[] { "b", "c", "a", "d" }, LadderDao.getTricksOfLadder(c, id));
		// Dragging index 3 back to 1 turns b c a d into b d c a.
		adapter.onDrop(3, 1);
		assertArrayEquals(new String[] { "b", "d", "c", "a" }, LadderDao.getTricksOfLadder(c, id));
		// Dropping an item where it already is must change nothing.
		adapter.onDrop(2, 2);
		assertArrayEquals(new String[] { "b", "d", "c", "a" }, LadderDao.getTricksOfLadder(c, id));

		// Removing "d" at index 1 must close the gap, so b c a again have positions 0, 1, 2.
		adapter.deleteItemAtPosition(1);
		assertArrayEquals(new int[] { 0, 1, 2 }, positions(id));
		adapter.onDrop(0, 2);
		assertArrayEquals(new String[] { "c", "a", "b" }, LadderDao.getTricksOfLadder(c, id));
		// getCount() is 3 here, so inserting at that position appends "e" after the current last
		// trick.
		LadderDao.insertTrickOnLadder(c, "e", id, adapter.getCount());
		assertArrayEquals(new String[] { "c", "a", "b", "e" }, LadderDao.getTricksOfLadder(c, id));

		LadderDao.deleteLadder(c, id);
		assertNull(LadderDao.getLadder(c, id));
		assertEquals(0, LadderDao.getTricksOfLadder(c, id).length);
		// The tricks of ladders 1, 2, 3 and 1000 must still number 22, so deleting one ladder
		// removes only that ladder's trick rows.
		assertEquals(22, LadderDao.getTricksOfLadder(c, "1").length + LadderDao.getTricksOfLadder(c, "2").length
				+ LadderDao.getTricksOfLadder(c, "3").length + LadderDao.getTricksOfLadder(c, "1000").length);
	}
}
