/*
 * Tests the video player against a real expansion zip. Before each test it mounts external
 * storage, writes a zip of small text entries named like the videos to where the downloader helper
 * places the main expansion file, and sets KendamApp.sExpansionFileSize to the zip's length. After
 * each test the size is restored. Videos are addressed as content URIs under
 * KendamApp.sZipProviderAuthority. Tests read the URI set on the shadow VideoView and fire its
 * completion and prepared listeners by hand to move playback on.
 */
package net.brisavia.kendroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	/**
	 * Holds the size from before any test replaces it, for restoreSize to put back.
	 */
	private static final long SIZE = KendamApp.sExpansionFileSize;
	private final Context app = RuntimeEnvironment.getApplication();
	private File zip;

	@Before
	public void writeExpansionFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = Helpers.getSaveFilePath(app);
		dir.mkdirs();
		// true asks the helper for the main expansion file's name, rather than the patch file's,
		// for the given version.
		zip = new File(dir, Helpers.getExpansionAPKFileName(app, true, KendamApp.sExpansionFileVersion));
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String code : new String[] { "big_cup", "small_cup", "base_cup", "moshi_kame" }) {
			out.putNextEntry(new ZipEntry("videos/" + code + ".mp4"));
			// Each entry holds a short marker text, so a URI read back can be checked byte for
			// byte.
			out.write(("video of " + code).getBytes("UTF-8"));
		}
		out.close();
		// The expected size is made to match the zip just written.
		KendamApp.sExpansionFileSize = zip.length();
	}

	@After
	public void restoreSize() {
		KendamApp.sExpansionFileSize = SIZE;
	}

	/**
	 * Extras on the intent choose what plays: one file name, an array resource, a database ladder
	 * id, or a tab constant with a filter.
	 */
	private Activity play(Intent intent) {
		intent.setClass(app, VideoPlayerActivity.class);
		return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
	}

	private static ShadowVideoView video(Activity a) {
		return shadowOf((VideoView) a.findViewById(R.id.video_view));
	}

	@Test
	public void aTricksPlayButtonPlaysItsEntryOfTheExpansionZip() throws Exception {
		Activity detail = TrickDetailTest.detail("base_cup", new Intent()).get();
		detail.findViewById(R.id.trick_info_play).performClick();
		// The intent started by the detail screen's play button is handed straight to the player.
		Activity a = play(shadowOf(detail).getNextStartedActivity());
		String uri = "content://" + KendamApp.sZipProviderAuthority + "/videos/base_cup.mp4";
		assertEquals(uri, video(a).getVideoURIString());
		// Reading the URI through the content resolver returns that zip entry's bytes.
		InputStream in = app.getContentResolver().openInputStream(Uri.parse(uri));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			bytes.write(b);
		}
		assertArrayEquals("video of base_cup".getBytes("UTF-8"), bytes.toByteArray());
		// Completion of a single video finishes the player.
		video(a).getOnCompletionListener().onCompletion(null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aListPlaysEachVideoInTurnAndFinishesAfterTheLast() {
		// begginers_kyo_10 holds big_cup, small_cup and moshi_kame. Each completion moves on to
		// the next, and after the third the activity finishes.
		Activity level = play(new Intent().putExtra(VideoPlayerActivity.EXTRA_TRICKLIST_RES_ID, R.array.begginers_kyo_10));
		String prefix = "content://" + KendamApp.sZipProviderAuthority + "/videos/";
		for (String code : new String[] { "big_cup", "small_cup", "moshi_kame" }) {
			assertFalse(level.isFinishing());
			assertEquals(prefix + code + ".mp4", video(level).getVideoURIString());
			video(level).getOnCompletionListener().onCompletion(null);
		}
		assertTrue(level.isFinishing());

		// The ladder id is passed as a string, and that ladder starts with big_cup.
		Activity ladder = play(new Intent().putExtra(VideoPlayerActivity.EXTRA_TRICKLIST_DB_ID, "1000"));
		assertEquals(prefix + "big_cup.mp4", video(ladder).getVideoURIString());
		// The beginner tab filtered by "cup" starts with base_cup, the first match by name.
		Activity tab = play(new Intent().putExtra(VideoPlayerActivity.EXTRA_TRICKLIST, TrickList.VIEW_BEGINNER)
				.putExtra(VideoPlayerActivity.EXTRA_FILTER_TEXT, "cup"));
		assertEquals(prefix + "base_cup.mp4", video(tab).getVideoURIString());
		Activity advanced = play(new Intent().putExtra(VideoPlayerActivity.EXTRA_TRICKLIST, TrickList.VIEW_ADVANCED));
		assertEquals(prefix + "spacewalk.mp4", video(advanced).getVideoURIString());
		// the free version plays free tricks only: a filter matching only paid ones plays nothing
		assertTrue(play(new Intent().putExtra(VideoPlayerActivity.EXTRA_TRICKLIST, TrickList.VIEW_ADVANCED)
				.putExtra(VideoPlayerActivity.EXTRA_FILTER_TEXT, "lighthouse")).isFinishing());
	}

	@Test
	public void slowMotionStepsThroughTheVideoThenCompletesOnTheMainThreadAndStopsWhenLeft() throws Exception {
		Intent slow = new Intent().putExtra(VideoPlayerActivity.EXTRA_FILE_NAME, "videos/big_cup.mp4")
				.putExtra(VideoPlayerActivity.EXTRA_SLOW_MOTION, true);
		Activity a = play(slow);
		// A 200 ms duration is set before onPrepared fires, which starts slow-motion stepping off
		// the main thread.
		video(a).setDuration(200);
		video(a).getOnPreparedListener().onPrepared(null);
		// Polls for up to about 5 s of real time until the stepping posts a task to the main
		// looper. Until that task runs, the player is not finishing.
		for (int i = 0; i < 50 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(100);
		}
		assertFalse(a.isFinishing());
		// Running the posted task completes playback and finishes the player, with the view left
		// in the started state.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());

		ActivityController<VideoPlayerActivity> left = Robolectric.buildActivity(VideoPlayerActivity.class,
				slow.setClass(app, VideoPlayerActivity.class)).setup();
		video(left.get()).setDuration(200);
		video(left.get()).getOnPreparedListener().onPrepared(null);
		// This player is paused before its stepping ends. After 1.5 s and an idle, it has still
		// not finished.
		left.pause();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(left.get().isFinishing());
	}

	@Test
	public void withoutStorageOrFileItTellsAndCloses() {
		// With no zip and no storage, the player shows the storage error, closes, and starts no
		// service.
		zip.delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity a = play(new Intent().putExtra(VideoPlayerActivity.EXTRA_FILE_NAME, "videos/big_cup.mp4"));
		assertTrue(a.isFinishing());
		assertEquals(app.getString(R.string.error_external_storage), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedService());

		// With storage mounted but no file, the player shows the downloading message, starts
		// KendamAppDownloadService and closes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity b = play(new Intent().putExtra(VideoPlayerActivity.EXTRA_FILE_NAME, "videos/big_cup.mp4"));
		assertTrue(b.isFinishing());
		assertEquals(app.getString(R.string.videos_downloading), ShadowToast.getTextOfLatestToast());
		assertEquals(KendamAppDownloadService.class.getName(), shadowOf(b).getNextStartedService().getComponent().getClassName());
	}
}
