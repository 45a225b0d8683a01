/*
 * Shows a swipeable series of images, each optionally captioned, with a page indicator beneath.
 * The caller passes resource-id arrays and a title through the intent extras defined here.
 * onCreate reads those extras and hands the arrays to ImagePagerAdapter, which builds one
 * ImageFragment per position. When a stockist URL is supplied, a button opens it in a viewer.
 */
package net.brisavia.kendroid;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

public class ImagePagerActivity extends KendamAppBaseActivity implements View.OnClickListener {

    /**
     * The image array is required: the adapter clones it, and its length sets the page count.
     */
    public static final String EXTRA_IMAGE_LIST_RES_ID = "image.list.res.extra";
    /**
     * Optional. When present it must be at least as long as the image array, because captions are
     * looked up by the same position.
     */
    public static final String EXTRA_STRING_LIST_RES_ID = "string.list.res.extra";
    public static final String EXTRA_STRING_TITLE_RES_ID = "string.title.res.extra";
    public static final String EXTRA_STRING_STOCKIST = "string.stockings.url.extra";

    private String mStockistsUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.fragment_pager);

        int[] imagesResId = getIntent().getIntArrayExtra(EXTRA_IMAGE_LIST_RES_ID);
        int[] stringsResId = getIntent().getIntArrayExtra(EXTRA_STRING_LIST_RES_ID);
        // If no title is passed, the app name is used.
        int titleResId = getIntent().getIntExtra(EXTRA_STRING_TITLE_RES_ID, R.string.app_name);
        setTitle(titleResId);
        String stockist = getIntent().getStringExtra(EXTRA_STRING_STOCKIST);
        // The find-stockists button is shown only when a URL arrived. This keeps onClick from
        // running with mStockistsUrl still null.
        if (stockist != null) {
            mStockistsUrl = stockist;
            findViewById(R.id.find_stockists).setVisibility(View.VISIBLE);
            findViewById(R.id.find_stockists).setOnClickListener(this);
        } else {
            findViewById(R.id.find_stockists).setVisibility(View.GONE);
        }

        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imagesResId, stringsResId);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setFillColor(Color.DKGRAY);
        indicator.setStrokeColor(Color.BLACK);
        indicator.setViewPager(pager);
    }

    /**
     * A single page. Its ids live in the arguments bundle, so a fragment that the FragmentManager
     * re-creates can still rebuild itself from them.
     */
    public static class ImageFragment extends Fragment {
        int mResId;
        private int mStringId;

        static ImageFragment newInstance(int[] imagesResId, int[] stringsResId, int pos) {
            ImageFragment f = new ImageFragment();
            Bundle args = new Bundle();
            args.putInt("image", imagesResId[pos]);
            if (stringsResId != null) {
                // Takes the caption at the same index as the image, so this fails if the caption
                // array is shorter than the image array.
                args.putInt("string", stringsResId[pos]);
            } else {
                // -1 means no caption, and onCreateView hides the text view. For example, a call
                // with no caption array stores -1 for every page.
                args.putInt("string", -1);
            }
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Falls back to the defaults only when no arguments bundle was set, which newInstance
            // always does.
            mResId = getArguments() != null ? getArguments().getInt("image") : 1;
            mStringId = getArguments() != null ? getArguments().getInt("string") : -1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.text_and_image_fragment, container, false);
            ImageView iv = (ImageView) v.findViewById(R.id.fragment_image);
            iv.setImageResource(mResId);
            TextView tv = (TextView) v.findViewById(R.id.fragment_text);
            if (mStringId == -1) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(mStringId);
            }
            return v;
        }
    }

    /**
     * Keeps private copies of the id arrays, so a caller that changes its arrays later does not
     * alter the pages.
     */
    public static class ImagePagerAdapter extends FragmentPagerAdapter {
        private int[] mImagesResId;
        private int[] mStringsResId;

        public ImagePagerAdapter(FragmentManager fm, int[] imagesResId, int[] stringsResId) {
            super(fm);
            mImagesResId = imagesResId.clone();
            if (stringsResId != null) {
                mStringsResId = stringsResId.clone();
            }
        }

        @Override
        public int getCount() {
            return mImagesResId.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment built from the arrays and its own position.
            return ImageFragment.newInstance(mImagesResId, mStringsResId, position);
        }
    }

    @Override
    public void onClick(View view) {
        // Hands the stockist URL to whichever installed app handles viewing it.
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mStockistsUrl));
        startActivity(myIntent);

    }
}
