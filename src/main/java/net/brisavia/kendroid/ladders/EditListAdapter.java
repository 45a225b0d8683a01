/*
 * Backs the drag-and-drop trick list of one ladder with a cursor over the tricks-ladder table,
 * filtered by ladder_id and sorted by position. DragNDropListView calls onStartDrag and onStopDrag
 * to hide and restore the dragged row, onDrop to reorder, and onDropOnInvalidPosition to offer
 * deletion. Reordering and deletion rewrite the position column through LadderDao, then
 * updateCursor re-queries and swaps in a fresh cursor. Positions are kept as a contiguous 0..n-1
 * sequence that matches the cursor rows.
 */
package net.brisavia.kendroid.ladders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import net.brisavia.kendroid.R;
import net.brisavia.kendroid.TrickViewBinder;
import net.brisavia.kendroid.dao.LadderDao;
import net.brisavia.kendroid.provider.KendroidProvider;
import net.brisavia.kendroid.ui.DragNDropListView;

public class EditListAdapter extends SimpleCursorAdapter implements DragNDropListView.DropListener, DragNDropListView.DragListener {
	private Context mContext;
	private String mLadderId;
	int backgroundColor = 0xe0103010;
	int defaultBackgroundColor;

	public EditListAdapter(Context context, String ladderId) {
		// The same trick_id column is mapped to all four views, leaving what each view shows to
		// the view binder set below.
		super(context, R.layout.trick_list_item, context.getContentResolver().query(KendroidProvider.TricksLadder.getContentUri(), null, "ladder_id = ?", new String[]{ladderId}, "position ASC"),
				new String[]{"trick_id", "trick_id", "trick_id", "trick_id"},
				new int[]{R.id.text1, R.id.text2, R.id.proOnlyMarker, R.id.drag}, 0);
		mContext = context;
		mLadderId = ladderId;
		setViewBinder(new TrickViewBinder(context));
	}

	@Override
	public void onDrag(int x, int y, Object listView) {
	}

	@Override
	public void onStartDrag(View itemView, int itemPos) {
		itemView.setVisibility(View.INVISIBLE);
		// Saved so onStopDrag can restore the row's color after the drag highlight.
		defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
		itemView.setBackgroundColor(backgroundColor);
		ImageView iv = (ImageView)itemView.findViewById(R.id.drag);
		if (iv != null) iv.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onStopDrag(View itemView) {
		itemView.setVisibility(View.VISIBLE);
		itemView.setBackgroundColor(defaultBackgroundColor);
		ImageView iv = (ImageView)itemView.findViewById(R.id.drag);
		if (iv != null) iv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDrop(int startPosition, int endPosition) {
		adjustPositions(startPosition, endPosition);
		Log.d("EditListAdapter", "onDrop");
	}

	private void adjustPositions(int startPosition, int endPosition) {
		if (startPosition != endPosition) {
			// Get id of the dragged row
			Cursor cursor = getCursor();
			cursor.moveToPosition(startPosition);
			// The id is read before any shifting, because once positions change the dragged row
			// can no longer be found by its old position.
			String rowId = cursor.getString(cursor.getColumnIndex("_id"));

			// Shift adjusted items, then position dragged item
			if (startPosition > endPosition) {
				// Moving up, e.g. from 5 to 2: positions 5, 4, 3 and 2 become 6, 5, 4 and 3. The
				// descending order keeps a shifted row from being shifted again, and the dragged
				// row, parked at 6, is then set to 2 by id.
				for(int i = startPosition; i >= endPosition; i--){
					LadderDao.setPositionOfTrickInLadder(mContext, i, i + 1, mLadderId);
				}
			} else {
				// Moving down, e.g. from 2 to 5: positions 2, 3, 4 and 5 become 1, 2, 3 and 4. The
				// dragged row briefly shares 1 with the row already there, which is why the final
				// step finds it by id rather than by position.
				for(int i = startPosition; i <= endPosition; i++){
					LadderDao.setPositionOfTrickInLadder(mContext, i, i - 1, mLadderId);
				}
			}
			LadderDao.updateTrickPositionById(mContext, rowId, endPosition);
			updateCursor();
		}
	}

	private void updateCursor() {
		// Runs the same query as the constructor, so the list reflects the rewritten positions.
		Cursor newCursor = mContext.getContentResolver().query(
				KendroidProvider.TricksLadder.getContentUri(), null,
				"ladder_id = ?",
				new String[] { mLadderId },
				"position ASC");
		Cursor oldCursor = getCursor();
		if (oldCursor != null) {
			oldCursor.close();
		}
		changeCursor(newCursor);
		notifyDataSetChanged();
	}
	
	@Override
	public void onDropOnInvalidPosition(final int startPosition) {
		// Asks for confirmation first; startPosition is final so the dialog listener can still use
		// it after this method returns.
		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setMessage(R.string.confirm_delete)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteItemAtPosition(startPosition);
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	protected void deleteItemAtPosition(int position) {
		// The count is taken before the delete, so the loop reaches the last old position. For
		// example, with 5 rows and a delete at 1, rows 2, 3 and 4 move to 1, 2 and 3.
		int count = getCount();
		LadderDao.deleteTrickAtPosition(mContext, mLadderId, position);
		// later tricks move up, so the positions stay 0..n-1
		for (int i = position + 1; i < count; i++) {
			LadderDao.setPositionOfTrickInLadder(mContext, i, i - 1, mLadderId);
		}
		updateCursor();
	}
}
