/*
 * Turns each Ladder into a row of the extras_list_item layout, showing the icon given by the
 * ladder's image resource and its name. A ladder whose name is null or empty shows the
 * unnamed_ladder string instead.
 */
package net.brisavia.kendroid.ladders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.brisavia.kendroid.R;
import net.brisavia.kendroid.dao.Ladder;

/**
 * A row per ladder: its type's icon and its name.
 */
public class LaddersAdapter extends ArrayAdapter<Ladder> {

	public LaddersAdapter(Context context, List<Ladder> ladders) {
		super(context, R.layout.extras_list_item, ladders);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row passed in as convertView is refilled, so rows are inflated only while the
		// list has none to reuse.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.extras_list_item, parent, false);
		}
		Ladder ladder = getItem(position);
		((ImageView) view.findViewById(R.id.extra_image)).setImageResource(ladder.getImageResId());
		String name = ladder.getName();
		if (name == null || name.length() == 0) {
			name = getContext().getString(R.string.unnamed_ladder);
		}
		((TextView) view.findViewById(R.id.extra_text)).setText(name);
		return view;
	}
}
