/*
 * Edits one custom ladder: its name in an EditText and its tricks in a drag-and-drop list backed
 * by EditListAdapter. With no ladder id extra, a new ladder is created first, so every later step
 * has an id to work on. Tricks are added by launching VideosActivity in selection mode and
 * inserting the returned trick at the end. The name is written back on every pause.
 */
package net.brisavia.kendroid.ladders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.brisavia.kendroid.KendamAppBaseActivity;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.VideosActivity;
import net.brisavia.kendroid.dao.LadderDao;
import net.brisavia.kendroid.ui.DragNDropListView;

public class LadderEditActivity extends KendamAppBaseActivity {
	public static final String EXTRA_LADDER_ID = "ladder.provider.id.extra";
	public static final String EXTRA_TRICK_ID = "ladder.return.trickId.extra";
	private static final int SELECT_VIDEO_ACTIVITY_CODE = 0;
	private EditListAdapter mAdapter;
	private String mLadderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.ladder_edit);
		setTitle(R.string.edit);

		mLadderId = getIntent().getStringExtra(EXTRA_LADDER_ID);
		if (mLadderId == null || mLadderId.length() == 0) {
			// Creating the row up front gives the adapter, the name update and later inserts a
			// ladder id.
			mLadderId = LadderDao.createNewLadder(this);
		} else {
			String ladderName = LadderDao.getLadderName(this, mLadderId);
			EditText name = (EditText)findViewById(R.id.ladder_name);
			name.setText(ladderName);
		}

		createAndSetAdapter();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.edit_ladder, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.menu_add_trick) {
			Intent i = new Intent(this, VideosActivity.class);
			// Open the videos list in selection mode
			i.putExtra(VideosActivity.EXTRA_MODE, VideosActivity.MODE_SELECT_VIDEO);
			startActivityForResult(i, SELECT_VIDEO_ACTIVITY_CODE);
		} else if (item.getItemId() == R.id.menu_done){
			finish();
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EditText name = (EditText)findViewById(R.id.ladder_name);
		// Saving on pause rather than on Done also covers leaving by Back or Home.
		LadderDao.updateLadderName(this, name.getText().toString(), mLadderId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so a trick just added is already counted here.
		if (mAdapter.isEmpty()) {
			findViewById(R.id.emptyListMessage).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.emptyListMessage).setVisibility(View.GONE);
		}
	}

	private void createAndSetAdapter() {
		// Rebuilt rather than refreshed after an insert, which gives a fresh cursor and attaches
		// the drag and drop listeners again.
		mAdapter = new EditListAdapter(this, mLadderId);
		ListView lv = (ListView) findViewById(R.id.ladders_list);
		lv.setAdapter(mAdapter);
		
        // The listeners are attached only when the layout uses DragNDropListView; a plain ListView
        // still shows the tricks but cannot reorder them.
        if (lv instanceof DragNDropListView){
            ((DragNDropListView) lv).setDropListener(mAdapter);
            ((DragNDropListView) lv).setDragListener(mAdapter);
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String trickId = data.getStringExtra(EXTRA_TRICK_ID);
			// The current count is the next free position: with tricks at 0..2 the new one goes to
			// 3, keeping positions contiguous for EditListAdapter.
			LadderDao.insertTrickOnLadder(this, trickId, mLadderId, mAdapter.getCount());
			createAndSetAdapter();
		}
	}

}
