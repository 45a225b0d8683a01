/*
 * Hosts the ladder lists as two swipeable tabs, preloaded and custom, joined to a ViewPager
 * through TabsAdapter. The selected tab index is saved to default preferences on pause and
 * restored on resume. In the free version a banner ad is added once, reloaded on each resume and
 * destroyed with the activity. The menu action opens the ladder editor for a new ladder, or the
 * upgrade dialog in the free version.
 */
package net.brisavia.kendroid.ladders;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import net.brisavia.kendroid.KendamApp;
import net.brisavia.kendroid.KendamAppBaseActivity;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.TabsAdapter;

public class LadderListActivity extends KendamAppBaseActivity {

    /**
     * Preferences key for the last selected tab index.
     */
    private static final String PREF_TAB_LADDERS = "ladders.tab.current.int.pref";

    private TabHost mTabHost;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);

        setContentView(R.layout.tabs);
        setTitle(R.string.main_ladders);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before tabs are added when the TabHost is not inside a TabActivity.
        mTabHost.setup();

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        TabsAdapter tabsAdapter = new TabsAdapter(this, mTabHost, viewPager);

        LayoutInflater inflator = LayoutInflater.from(this);
        final View indicatorPreloaded = inflator.inflate(R.layout.tab, null, false);
        TextView preloadedTabText = (TextView) indicatorPreloaded.findViewById(R.id.tab_text);
        preloadedTabText.setText(getString(R.string.tab_ladder_preloaded));
        // Adding order fixes the tab indices: 0 for preloaded, 1 for custom, as stored under
        // PREF_TAB_LADDERS.
        tabsAdapter.addTab(mTabHost.newTabSpec("preloaded").setIndicator(indicatorPreloaded),
                PreloadedLadderListFragment.class, new Bundle());

        final View indicatorCustom = inflator.inflate(R.layout.tab, null, false);
        TextView customTabText = (TextView) indicatorCustom.findViewById(R.id.tab_text);
        customTabText.setText(getString(R.string.tab_ladder_custom));
        tabsAdapter.addTab(mTabHost.newTabSpec("custom").setIndicator(indicatorCustom),
                CustomLadderListFragment.class, new Bundle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportMenuInflater().inflate(R.menu.custom_ladder_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (KendamApp.sFreeVersion) {
            KendamApp.showUpgradeDialog(this);
        } else {
            Intent i = new Intent(this, LadderEditActivity.class);
            // An empty ladder id is passed when there is no existing ladder to open.
            i.putExtra(LadderEditActivity.EXTRA_LADDER_ID, "");
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putInt(PREF_TAB_LADDERS, mTabHost.getCurrentTab());
        // commit() writes synchronously, so the tab is saved before the activity can be stopped.
        e.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Defaults to tab 0, the preloaded list, on first launch.
        int currentTab = PreferenceManager.getDefaultSharedPreferences(this).getInt(PREF_TAB_LADDERS, 0);
        mTabHost.setCurrentTab(currentTab);

        if (KendamApp.sFreeVersion) {
            // The banner is created and added to the layout only once; later resumes only request
            // a new ad.
            if (adView == null) {
                adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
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
}
