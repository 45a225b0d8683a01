/*
 * Holds a not-yet-tried trick row's views and fills in its names and required hits. It shows the
 * pro-only marker only for paid-only tricks in the free version and always hides the landed
 * indicator.
 */
package net.brisavia.kendroid.selfexamination;

import android.view.View;
import android.widget.TextView;

import net.brisavia.kendroid.KendamApp;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.TrickInfo;

public class TrickNotTriedViewHolder {

	private TextView text;
	private TextView subtext;
	private View proOnlyMarker;
	private TextView attempts;
	private View landed;

	public TrickNotTriedViewHolder(View view) {
		this.text = (TextView) view.findViewById(R.id.text1);
		this.subtext = (TextView) view.findViewById(R.id.text2);
		this.proOnlyMarker = view.findViewById(R.id.proOnlyMarker);
		this.attempts = (TextView) view.findViewById(R.id.attempts);
		this.landed = view.findViewById(R.id.landed);
	}

	public void populate(TrickInfo ti, String hitsRequired) {
		this.text.setText(ti.getTrickName());
		this.subtext.setText(ti.getTrickNameJapanese());

		// Both branches set the visibility explicitly, so an earlier state on the view never
		// remains.
		if (KendamApp.sFreeVersion && ti.isPaidOnly()) {
			this.proOnlyMarker.setVisibility(View.VISIBLE);
		} else {
			this.proOnlyMarker.setVisibility(View.GONE);
		}
		attempts.setText(hitsRequired);
		// INVISIBLE rather than GONE, so the row keeps the landed view's space.
		landed.setVisibility(View.INVISIBLE);
	}
	
}
