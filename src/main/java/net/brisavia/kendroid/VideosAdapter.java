/*
 * Supplies list rows for the tricks in a TrickList, which is built either from a filter type and
 * free-only visibility or from an explicit array of trick ids. Each row shows the trick's two
 * names, a pro-only marker, optional attempt text and a landed marker. The filter setters change
 * the TrickList and then notify the list so it redraws.
 */
package net.brisavia.kendroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.brisavia.kendroid.dao.TrickDao;

public class VideosAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private TrickList mTrickList;
    /**
     * Attempt texts parallel to the trick list: entry i is shown on row i, so when set it needs at
     * least as many entries as there are tricks.
     */
    private String[] mAttempts;
    /**
     * When true, the attempt text keeps its default color and the landed marker may show; when
     * false, the text is colored by skill level and the landed marker stays hidden.
     */
    private boolean mIgnoreAttemptsScores;

	public VideosAdapter(Context c, int filterType, boolean visibility) {
		mInflater = LayoutInflater.from(c);
        mTrickList = new TrickList(c, filterType, visibility);
        mIgnoreAttemptsScores = true; 
	}
	
	public VideosAdapter(Context c, String[] tricksList, String[] attempts, boolean ignoreColorCoding) {
		mInflater = LayoutInflater.from(c);
        mTrickList = new TrickList(c, tricksList);
        if (attempts != null) {
            // Cloned so that later changes to the caller's array do not alter the rows.
            mAttempts = attempts.clone();
        }
        
        mIgnoreAttemptsScores = ignoreColorCoding;
	}
	
	public int getCount() {
		return mTrickList.size();
	}

	public TrickInfo getItem(int index) {
		return mTrickList.get(index);
	}

	public long getItemId(int index) {
		// The position doubles as the id, so an id changes whenever a filter changes the list.
		return index;
	}

	@SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View newView = convertView;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a ViewHolder tag; recycled rows then skip the findViewById lookups.
		if (newView == null) {
			newView = mInflater.inflate(R.layout.trick_list_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) newView.findViewById(R.id.text1);
			holder.subtext = (TextView) newView.findViewById(R.id.text2);
			holder.proOnlyMarker = newView.findViewById(R.id.proOnlyMarker);
			holder.attempts = (TextView) newView.findViewById(R.id.attempts);
			holder.landed = newView.findViewById(R.id.landed);
			newView.setTag(holder);
			
		} else {
			holder = (ViewHolder) newView.getTag();
		}

        TrickInfo ti = getItem(position);
		holder.text.setText(ti.getTrickName());
		holder.subtext.setText(ti.getTrickNameJapanese());
		
        // The marker shows only in the free version and only for paid-only tricks; for example, a
        // paid trick in the full version gets GONE.
        if (!KendamApp.sFreeVersion || !ti.isPaidOnly()) {
            holder.proOnlyMarker.setVisibility(View.GONE);
        } else {
            holder.proOnlyMarker.setVisibility(View.VISIBLE);
        }

        if (mAttempts != null) {
            if (!mIgnoreAttemptsScores) {
                TrickDao.TrickLevel trickLevel = TrickDao.getSkillLevel(newView.getContext(), ti, mAttempts[position]);
                int color = newView.getContext().getResources().getColor(trickLevel.getColor());
                holder.attempts.setTextColor(color);
            }
            holder.attempts.setText(mAttempts[position]);
        } 
        
        // With score coloring on, even a landed trick gets INVISIBLE, which keeps its space in the
        // layout, unlike GONE.
        if (ti.hasBeenLanded() && mIgnoreAttemptsScores) {
        	holder.landed.setVisibility(View.VISIBLE);
        } else {
        	holder.landed.setVisibility(View.INVISIBLE);
        }
		return newView;
	}

	private class ViewHolder {
		public TextView text;
		public TextView subtext;
		public View proOnlyMarker;
        public TextView attempts;
        public View landed;
	}

	public void setFilterType(int filterType) {
		mTrickList.setFilter(filterType);
		notifyDataSetChanged();
	}

	public void setVisibility(boolean visibility) {
		mTrickList.setShowFreeOnly(visibility);
		notifyDataSetChanged();		
	}

	public void setFilterName(String s) {
		mTrickList.setTextFilter(s);
		notifyDataSetChanged();
	}
}
