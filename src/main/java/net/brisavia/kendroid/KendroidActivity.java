/*
 * Home screen. It links six buttons to the app's sections and starts the expansion-file download
 * check when the screen is created. In the free version it also shows a banner ad. The banner is
 * created once, added to the root layout, reloaded on each resume and destroyed together with the
 * activity.
 */
package net.brisavia.kendroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import net.brisavia.kendroid.extras.ExtrasActivity;
import net.brisavia.kendroid.extras.MetronomeActivity;
import net.brisavia.kendroid.ladders.LadderListActivity;
import net.brisavia.kendroid.levels.SkillLevelsActivity;

public class KendroidActivity extends KendamAppBaseActivity implements View.OnClickListener {
	private AdView adView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		findViewById(R.id.main_basics).setOnClickListener(this);
		findViewById(R.id.main_skill_levels).setOnClickListener(this);
		findViewById(R.id.main_videos).setOnClickListener(this);
		findViewById(R.id.main_extras).setOnClickListener(this);
		findViewById(R.id.main_ladders).setOnClickListener(this);
		findViewById(R.id.main_metronome).setOnClickListener(this);
		// The return value is ignored. The screen opens either way, and any download runs in the
		// service.
		downloadExpansionFileIfNotPresent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// KendamApp.sFreeVersion is written by LicenseValidatonTask, so its value here depends on
		// whether the license check has already finished.
		if(KendamApp.sFreeVersion){
			// The null check makes sure the banner is added to the layout only once. Later resumes
			// just request a new ad.
			if(adView == null){
				adView = new AdView(this, AdSize.BANNER, "AD_UNIT_ID_PLACEHOLDER");
				LinearLayout ll = (LinearLayout) findViewById(R.id.root_layout);
				ll.addView(adView);
			}
			AdRequest ar = new AdRequest();
			adView.loadAd(ar);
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
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.main_basics) {
			Intent i = new Intent(this, ImagePagerActivity.class);
			// This array and the caption array below are parallel: index i of each describes the
			// same page. Both have nine entries, and they must stay the same length.
			int[] imagesResId = new int[] { R.drawable.basics_anatomy, R.drawable.basics_anatomy_2, R.drawable.basics_1, R.drawable.basics_2,
					R.drawable.basics_3, R.drawable.basics_4, R.drawable.basics_5, R.drawable.basics_6, R.drawable.basics_knees };
			int[] stringsResId = new int[] { R.string.basics_anatomy, R.string.basics_anatomy_2, R.string.basics_1, R.string.basics_2,
					R.string.basics_3, R.string.basics_4, R.string.basics_5, R.string.basics_6, R.string.basics_knees };
			i.putExtra(ImagePagerActivity.EXTRA_IMAGE_LIST_RES_ID, imagesResId);
			i.putExtra(ImagePagerActivity.EXTRA_STRING_LIST_RES_ID, stringsResId);
			i.putExtra(ImagePagerActivity.EXTRA_STRING_TITLE_RES_ID, R.string.main_basics);
			startActivity(i);
		} else if (id == R.id.main_skill_levels) {
			startActivity(new Intent(this, SkillLevelsActivity.class));
		} else if (id == R.id.main_videos) {
			startActivity(new Intent(this, VideosActivity.class));
		} else if (id == R.id.main_extras) {
			startActivity(new Intent(this, ExtrasActivity.class));
		} else if (id == R.id.main_ladders) {
			startActivity(new Intent(this, LadderListActivity.class));
		} else if (id == R.id.main_metronome) {
			startActivity(new Intent(this, MetronomeActivity.class));
		} else {
			// Reached only by a view that registers this listener without a branch above.
			Toast.makeText(this, "Not implemented yet!", Toast.LENGTH_SHORT).show();
		}
	}

}
