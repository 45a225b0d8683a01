/*
 * Lists the user's custom ladders and opens the tapped one in LadderActivity. The list is rebuilt
 * from LadderDao in every onResume, so ladders changed in another screen appear on return. When
 * there are none, an empty-list message replaces the list.
 */
package net.brisavia.kendroid.ladders;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.brisavia.kendroid.KendamAppBaseFragment;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.dao.Ladder;
import net.brisavia.kendroid.dao.LadderDao;

public class CustomLadderListFragment extends KendamAppBaseFragment implements
		AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.custom_ladder_list, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queried on each resume rather than once, so that adds and edits made elsewhere are
		// shown.
		List<Ladder> ladders = LadderDao.getCustomLadders(getActivity());
		LaddersAdapter adapter = new LaddersAdapter(getActivity(), ladders);
		ListView lv = (ListView) getView().findViewById(R.id.list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		if (adapter.getCount() == 0) {
			getView().findViewById(R.id.list).setVisibility(View.GONE);
			getView().findViewById(R.id.emptyListMessage).setVisibility(
					View.VISIBLE);
		} else{
			getView().findViewById(R.id.list).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.emptyListMessage).setVisibility(
					View.GONE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(getActivity(), LadderActivity.class);
		// Only the list position is passed. LadderActivity reloads the custom ladders and uses
		// this position as its pager page, so it relies on getCustomLadders returning the same
		// order both times.
		i.putExtra(LadderActivity.EXTRA_LADDER_POSITION, position);
		i.putExtra(LadderActivity.EXTRA_LADDER_MODE, LadderActivity.Mode.CustomLadder.toString());
		startActivity(i);
	}
}
