/*
 * Shows a fixed list of extras from an in-memory MatrixCursor whose rows hold drawable and string
 * resource ids, bound to the list by ExtrasViewBinder. Tapping a row acts by its list position: it
 * opens one of three image galleries, the forum in a browser, the bundled credits page or the
 * store listing. The upgrade row is added last and only in the free version, so position 5 exists
 * only then.
 */
package net.brisavia.kendroid.extras;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.brisavia.kendroid.ImagePagerActivity;
import net.brisavia.kendroid.KendamApp;
import net.brisavia.kendroid.KendamAppBaseActivity;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.WebViewActivity;

public class ExtrasActivity extends KendamAppBaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Opened through ACTION_VIEW from position 3, so whichever app handles web links shows it.
	 */
	private static final String BKA_FORUM_URL = "http://www.toy-society.example/forum/index.php";
				
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		setContentView(R.layout.list);
		
		// The shared list layout has a teaser and a shadow that this screen hides.
		findViewById(R.id.self_cert_teaser).setVisibility(View.GONE);
		findViewById(R.id.drop_shadow).setVisibility(View.GONE);
		setTitle(R.string.main_extras);
		
		// SimpleCursorAdapter needs an _id column, but onItemClick goes by position, so these ids
		// play no part in choosing what a tap does.
		MatrixCursor mc = new MatrixCursor(new String[] {"_id", "imageResId", "stringResId"});
		mc.addRow(new Integer[] {0,R.drawable.spike_cover, R.string.extras_sample_1});
		mc.addRow(new Integer[] {1,R.drawable.knees_cover, R.string.extras_sample_2});
		mc.addRow(new Integer[] {1, R.drawable.click_cover, R.string.extras_sample_3});
		mc.addRow(new Integer[] {2, R.drawable.bka, R.string.extras_forum});
		mc.addRow(new Integer[] {3, R.drawable.menu_credits, R.string.main_credits});
		// Added after all the other rows, so the positions of the other rows are the same in both
		// versions.
		if (KendamApp.sFreeVersion) {
			mc.addRow(new Integer[] {4, R.drawable.extras_upgrade, R.string.extras_upgrade});
		}
		
		int[] to = new int[] {R.id.extra_image, R.id.extra_text};
		String[] from = new String[] {"imageResId", "stringResId"};
		// The flags argument 0 means the adapter registers no content observer and never requeries
		// this static cursor.
		SimpleCursorAdapter ca = new SimpleCursorAdapter(this, R.layout.extras_list_item, mc, from, to, 0);
		ca.setViewBinder(new ExtrasViewBinder());
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(ca);
		
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cases follow the row order in onCreate, so inserting or reordering rows there means
		// renumbering these cases.
		switch (position) {
		case 0:
			Intent i = new Intent(this, ImagePagerActivity.class);
			int[] imagesResId = new int[] {R.drawable.spike_1, R.drawable.spike_2, R.drawable.spike_3, R.drawable.spike_4};
			i.putExtra(ImagePagerActivity.EXTRA_STRING_STOCKIST, "http://www.toy-society.example/book.html");
			i.putExtra(ImagePagerActivity.EXTRA_IMAGE_LIST_RES_ID, imagesResId);
			i.putExtra(ImagePagerActivity.EXTRA_STRING_TITLE_RES_ID, R.string.extras_sample_1);
			startActivity(i);
			break;
		case 1: 
			Intent i2 = new Intent(this, ImagePagerActivity.class);
			int[] imagesResId2 = new int[] {R.drawable.knees_1, R.drawable.knees_2, R.drawable.knees_3, R.drawable.knees_4};
			i2.putExtra(ImagePagerActivity.EXTRA_STRING_STOCKIST, "http://www.toy-society.example/book2.html");
			i2.putExtra(ImagePagerActivity.EXTRA_IMAGE_LIST_RES_ID, imagesResId2);
			i2.putExtra(ImagePagerActivity.EXTRA_STRING_TITLE_RES_ID, R.string.extras_sample_2);
			startActivity(i2);
			break;
		case 2: 
			Intent i3 = new Intent(this, ImagePagerActivity.class);
			int[] imagesResId3 = new int[] {R.drawable.click_1, R.drawable.click_2, R.drawable.click_3};
			i3.putExtra(ImagePagerActivity.EXTRA_STRING_STOCKIST, "http://www.toy-society.example/book3.html");
			i3.putExtra(ImagePagerActivity.EXTRA_IMAGE_LIST_RES_ID, imagesResId3);
			i3.putExtra(ImagePagerActivity.EXTRA_STRING_TITLE_RES_ID, R.string.extras_sample_3);
			startActivity(i3);
			break;
		case 3: 
			Intent myIntent  = new Intent(Intent.ACTION_VIEW, Uri.parse(BKA_FORUM_URL));    
            startActivity(myIntent);
			break;
		case 4:
			Intent i4 = new Intent(this, WebViewActivity.class);
			i4.putExtra(WebViewActivity.EXTRA_PAGE_ASSETS, "credits.html");
			startActivity(i4);
			break;
		// Reachable only when the upgrade row exists. If no app handles market links,
		// startActivity throws, and a toast reports this instead of the activity crashing.
		case 5:
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://details?id=net.brisavia.kendroid"));
			try {
				startActivity(marketIntent);
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.error_no_market), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * Treats both mapped columns as resource ids: the image view loads the drawable and the text
	 * view shows the resolved string. It returns true for every column, so the adapter's default
	 * binding, which would put the raw number into the text view, never runs.
	 */
	public static class ExtrasViewBinder implements SimpleCursorAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			int resId = cursor.getInt(columnIndex);
			
			switch (view.getId()) {
			case R.id.extra_image :
				((ImageView)view).setImageResource(resId);
				break;
			case R.id.extra_text :
				String text = view.getResources().getString(resId);
				((TextView)view).setText(text);
				break;
			}
			
			return true;
		}
		
	}
}
