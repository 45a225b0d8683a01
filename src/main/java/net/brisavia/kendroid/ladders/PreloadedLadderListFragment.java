package net.brisavia.kendroid.ladders;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import net.brisavia.kendroid.KendamAppBaseFragment;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.dao.LadderDao;

/**
 * The ladders that ship with the app; a tap opens LadderActivity on the tapped one.
 */
public class PreloadedLadderListFragment extends KendamAppBaseFragment implements
		AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.custom_ladder_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView lv = (ListView) view.findViewById(R.id.list);
		lv.setAdapter(new LaddersAdapter(getActivity(), LadderDao.getPreloadedLadders(getActivity())));
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// LadderActivity reloads the preloaded ladders in the same order and opens this position.
		Intent i = new Intent(getActivity(), LadderActivity.class);
		i.putExtra(LadderActivity.EXTRA_LADDER_POSITION, position);
		i.putExtra(LadderActivity.EXTRA_LADDER_MODE, LadderActivity.Mode.PreloadedLadder.toString());
		startActivity(i);
	}
}
