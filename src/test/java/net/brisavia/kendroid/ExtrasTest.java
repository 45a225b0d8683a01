/*
 * Robolectric tests for the basics image pager, the extras list and the screens and intents its
 * rows start, and the web page screen. The free version's upgrade row is checked both with and
 * without a market app to handle it. Then sFreeVersion is set to false and the list is rebuilt
 * with one row fewer.
 */
package net.brisavia.kendroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

	/**
	 * A caption of -1 means the page is expected to hide its caption text (GONE). Otherwise the
	 * text must be shown and equal that string resource.
	 */
	private static void assertPage(Activity pager, int position, int image, int caption) {
		View page = TrickDetailTest.page(pager, position);
		ImageView iv = (ImageView) page.findViewById(R.id.fragment_image);
		assertEquals(image, shadowOf(iv.getDrawable()).getCreatedFromResId());
		TextView tv = (TextView) page.findViewById(R.id.fragment_text);
		assertEquals(caption == -1 ? View.GONE : View.VISIBLE, tv.getVisibility());
		if (caption != -1) {
			assertEquals(pager.getString(caption), tv.getText().toString());
		}
	}

	@Test
	public void basicsPageThroughNineCaptionedImages() {
		Activity basics = LaddersTest.fromHome(R.id.main_basics);
		assertEquals("Basics", basics.getTitle());
		ViewPager pager = (ViewPager) basics.findViewById(R.id.pager);
		assertEquals(9, pager.getAdapter().getCount());
		assertEquals(View.GONE, basics.findViewById(R.id.find_stockists).getVisibility());
		assertEquals(View.VISIBLE, basics.findViewById(R.id.indicator).getVisibility());
		assertPage(basics, 0, R.drawable.basics_anatomy, R.string.basics_anatomy);
		pager.setCurrentItem(8);
		// Runs the main looper's pending work so the pager has built page 8 before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertPage(basics, 8, R.drawable.basics_knees, R.string.basics_knees);
	}

	/**
	 * Clicks the row and returns the intent it started, or null if it started none.
	 */
	private static Intent tap(Activity extras, int position) {
		shadowOf((ListView) extras.findViewById(R.id.list)).performItemClick(position);
		return shadowOf(extras).getNextStartedActivity();
	}

	@Test
	public void extrasOpenTheBooksTheForumTheCreditsAndTheUpgrade() throws Exception {
		Activity extras = LaddersTest.fromHome(R.id.main_extras);
		ListView list = (ListView) extras.findViewById(R.id.list);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Sample book: knees", LaddersTest.rowText(list, 1, R.id.extra_text));

		Activity book = Robolectric.buildActivity(ImagePagerActivity.class, tap(extras, 1)).setup().get();
		assertEquals("Sample book: knees", book.getTitle());
		assertEquals(4, ((ViewPager) book.findViewById(R.id.pager)).getAdapter().getCount());
		assertPage(book, 0, R.drawable.knees_1, -1);
		book.findViewById(R.id.find_stockists).performClick();
		// The find_stockists button on a book page opens that book's web page.
		assertEquals("http://www.toy-society.example/book2.html", shadowOf(book).getNextStartedActivity().getDataString());

		assertEquals("http://www.toy-society.example/forum/index.php", tap(extras, 3).getDataString());

		Activity credits = Robolectric.buildActivity(WebViewActivity.class, tap(extras, 4)).setup().get();
		assertEquals("Credits", credits.getTitle());
		assertEquals("file:///android_asset/credits.html",
				shadowOf((WebView) credits.findViewById(R.id.webView)).getLastLoadedUrl());
		// The asset the web view points at must exist and be non-empty.
		InputStream page = credits.getAssets().open("credits.html");
		assertTrue(page.read() != -1);

		assertEquals("market://details?id=net.brisavia.kendroid", tap(extras, 5).getDataString());
		// With checkActivities on, Robolectric throws from startActivity when nothing resolves the
		// intent, as on a device without a market app. The second tap must therefore end in the
		// error_no_market toast.
		shadowOf(extras.getApplication()).checkActivities(true);
		tap(extras, 5);
		assertEquals(extras.getString(R.string.error_no_market), ShadowToast.getTextOfLatestToast());

		KendamApp.sFreeVersion = false;
		Activity paid = Robolectric.buildActivity(extras.getClass()).setup().get();
		assertEquals(5, ((ListView) paid.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void aPageWithoutAssetShowsTheRawPage() {
		// Started without an intent, WebViewActivity loads HTML data directly rather than an asset
		// URL.
		Activity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		String data = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(data.startsWith("<html><body><h2>Getting started</h2>"));
	}
}
