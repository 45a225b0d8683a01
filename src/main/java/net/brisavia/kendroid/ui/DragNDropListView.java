/*
 * Starts a drag only when a press lands inside a row on a visible view with id drag. It remembers
 * that row and its position, reports each move to the drag listener, and on release or cancel
 * reports where the row was dropped. A non-null mDraggedView marks a drag in progress; every other
 * touch goes to the normal ListView handling.
 */
package net.brisavia.kendroid.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import net.brisavia.kendroid.R;

/**
 * A ListView whose rows can be dragged by their "drag" handle. The drag listener follows the
 * drag; on release the drop listener gets the start and end positions, or only the start when
 * the row was released outside the rows.
 */
public class DragNDropListView extends ListView {

	public interface DropListener {
		void onDrop(int from, int to);

		void onDropOnInvalidPosition(int from);
	}

	public interface DragListener {
		void onStartDrag(View itemView, int itemPos);

		void onDrag(int x, int y, Object listView);

		void onStopDrag(View itemView);
	}

	private DropListener mDropListener;
	private DragListener mDragListener;
	private int mStartPosition = INVALID_POSITION;
	private View mDraggedView;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int position = pointToPosition(x, y);
			// pointToPosition gives an adapter position, while getChildAt counts only visible
			// children, so the first visible position is subtracted: with rows 10 onward on
			// screen, position 12 is child 2.
			if (position != INVALID_POSITION && isOnHandle(getChildAt(position - getFirstVisiblePosition()), x, y)) {
				mStartPosition = position;
				mDraggedView = getChildAt(position - getFirstVisiblePosition());
				if (mDragListener != null) {
					mDragListener.onStartDrag(mDraggedView, position);
				}
				// Consuming the down event here keeps it from reaching the ListView's own press
				// handling.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDraggedView != null) {
				if (mDragListener != null) {
					mDragListener.onDrag(x, y, this);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture ends the drag the same way as a release, so the drop listener is
		// still told where the pointer was.
		case MotionEvent.ACTION_CANCEL:
			if (mDraggedView != null) {
				if (mDragListener != null) {
					mDragListener.onStopDrag(mDraggedView);
				}
				int endPosition = pointToPosition(x, y);
				if (mDropListener != null) {
					if (endPosition == INVALID_POSITION) {
						mDropListener.onDropOnInvalidPosition(mStartPosition);
					} else {
						mDropListener.onDrop(mStartPosition, endPosition);
					}
				}
				mDraggedView = null;
				mStartPosition = INVALID_POSITION;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isOnHandle(View row, int x, int y) {
		View handle = row.findViewById(R.id.drag);
		if (handle == null || handle.getVisibility() != VISIBLE) {
			return false;
		}
		Rect r = new Rect();
		handle.getHitRect(r);
		// getHitRect gives the handle's bounds in its parent's coordinates. Adding the row's left
		// and top turns them into list coordinates when that parent is the row itself: a handle at
		// y 10 to 50 in a row whose top is 120 covers y 130 to 170.
		r.offset(row.getLeft(), row.getTop());
		return r.contains(x, y);
	}
}
