/*
 * Robolectric tests for the home screen. They cover the launcher activity found through the
 * package manager, its layout in the free version, and the download service it starts. They also
 * cover the services restarted by their alarm receivers, the screen each home button opens, and
 * the home action from another screen.
 */
package net.brisavia.kendroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import net.brisavia.kendroid.extras.ExtrasActivity;
import net.brisavia.kendroid.extras.MetronomeActivity;
import net.brisavia.kendroid.ladders.LadderListActivity;
import net.brisavia.kendroid.levels.SkillLevelsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KendroidActivityTest {

	@SuppressWarnings("unchecked")
	static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.brisavia.kendroid");
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void startShowsHomeInFreeVersionAndStartsDownload() throws Exception {
		Activity home = launch();
		assertTrue(home instanceof KendroidActivity);
		assertTrue(KendamApp.sFreeVersion);
		ViewGroup root = (ViewGroup) home.findViewById(R.id.root_layout);
		// The free-version home layout has seven children, the last being the ad view.
		assertEquals(7, root.getChildCount());
		assertTrue(root.getChildAt(6) instanceof AdView);
		Intent service = shadowOf(home).getNextStartedService();
		assertEquals(KendamAppDownloadService.class.getName(), service.getComponent().getClassName());
		// each download service's alarm receiver starts that same service again
		for (DownloaderService s : new DownloaderService[] { new KendamAppDownloadService(), new KendamAppDownloadServiceFree() }) {
			((BroadcastReceiver) Class.forName(s.getAlarmReceiverClassName()).getDeclaredConstructor().newInstance())
					.onReceive(home, new Intent());
			// getNextStartedService takes started intents off a queue in order, so each check sees
			// only the service that receiver just started.
			assertEquals(s.getClass().getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
		}
	}

	@Test
	public void homeButtonsStartTheirSections() throws Exception {
		Activity home = launch();
		int[] buttons = { R.id.main_basics, R.id.main_skill_levels, R.id.main_videos, R.id.main_ladders,
				R.id.main_extras, R.id.main_metronome };
		Class<?>[] screens = { ImagePagerActivity.class, SkillLevelsActivity.class, VideosActivity.class,
				LadderListActivity.class, ExtrasActivity.class, MetronomeActivity.class };
		// buttons and screens are matched by index. Each click's started intent is consumed before
		// the next button, so every check sees only that button's screen.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void homeActionReturnsHome() {
		Activity screen = Robolectric.buildActivity(SkillLevelsActivity.class).setup().get();
		// Selecting the android.R.id.home action item on a section screen must start
		// KendroidActivity.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertEquals(KendroidActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
