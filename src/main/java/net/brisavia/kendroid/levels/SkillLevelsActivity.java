/*
 * Shows the skill categories in an expandable list and opens LadderActivity in SkillList mode for
 * the tapped level, passing the flat level index built from
 * SkillCategoriesAdapter.SHIFTING_PER_LEVEL. In the free build, onResume adds a banner to the root
 * layout on the first resume and requests a new ad on each resume, and onDestroy destroys it.
 */
package net.brisavia.kendroid.levels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import net.brisavia.kendroid.KendamApp;
import net.brisavia.kendroid.KendamAppBaseActivity;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.ladders.LadderActivity;

public class SkillLevelsActivity extends KendamAppBaseActivity implements ExpandableListView.OnChildClickListener {

	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		
		setContentView(R.layout.expandable_list);
		
		setTitle(getText(R.string.main_skill_levels));
		
		ExpandableListView lv = (ExpandableListView)findViewById(R.id.expandable_list);
		SkillCategoriesAdapter adapter = new SkillCategoriesAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnChildClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (KendamApp.sFreeVersion) {
			if (adView == null) {
				// Create the banner once and add it to the layout
				adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
				LinearLayout ll = (LinearLayout)findViewById(R.id.root_layout);
				ll.addView(adView);
			}
			// Prepare the Ad Request.
	        AdRequest request = new AdRequest();
	        // A new request is made on every resume, including the first one right after the
	        // banner is created.
	        adView.loadAd(request);
		}
	}

	@Override
	protected void onDestroy() {
		// The banner is released with the activity that holds it.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onChildClick(ExpandableListView list, View view,
			int parentPos, int childPos, long id) {
		
		Intent i = new Intent(this, LadderActivity.class);
		// The flat index is the group's offset plus the child position. For example, group 1,
		// child 0 gives 10 + 0 = 10, the pre-advanced entry.
		i.putExtra(LadderActivity.EXTRA_LADDER_POSITION, SkillCategoriesAdapter.SHIFTING_PER_LEVEL[parentPos] + childPos);
		i.putExtra(LadderActivity.EXTRA_LADDER_MODE, LadderActivity.Mode.SkillList.toString());
		startActivity(i);
		
		// Returning true marks the click as handled.
		return true;
	}
	
	
}
