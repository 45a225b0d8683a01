/*
 * Tests the metronome screen's two tabs. The first is a metronome that blinks, counts and can
 * sound at a set BPM. The second is a detector that counts loud microphone buffers, shows a BPM,
 * and stores the count as a moshi_kame result. The microphone set up in setUp holds each read
 * until hear puts a buffer on mMic, so each test decides exactly what is heard and when. Recording
 * runs on AudioAnalyzer threads, which retire ends and joins; leave and tearDown use retire to
 * close screens and recording.
 */
package net.brisavia.kendroid.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.brisavia.kendroid.KendamApp;
import net.brisavia.kendroid.KendroidActivity;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.TrickDetailActivity;
import net.brisavia.kendroid.provider.KendroidProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

/**
 * The detector reads System.currentTimeMillis: instrumenting its package puts that on Robolectric's
 * clock, which starts at 100 ms; setUp moves it on to the real time, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.brisavia.kendroid.extras")
public class MetronomeTest {
	/**
	 * Buffers waiting for the microphone, with each read taking one.
	 */
	private final BlockingQueue<short[]> mMic = new LinkedBlockingQueue<short[]>();
	/**
	 * Counts reads begun, so hear can tell when every fed buffer has been taken.
	 */
	private final AtomicInteger mReads = new AtomicInteger();
	/**
	 * Counts reads blocked right now, so hear feeds only once a read is waiting.
	 */
	private final AtomicInteger mWaiting = new AtomicInteger();
	/**
	 * MediaPlayers in creation order, so tests can check the first two for sound.
	 */
	private final List<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();
	/**
	 * Threads whose blocked reads must give up and return 0.
	 */
	private final Set<Thread> mRetired = ConcurrentHashMap.newKeySet();
	/**
	 * Every AudioRecord handed the microphone, so a test can check they were all released.
	 */
	private final List<AudioRecord> mRecorders = new CopyOnWriteArrayList<AudioRecord>();
	private ActivityController<MetronomeActivity> mController;
	private MetronomeActivity mActivity;
	/**
	 * These two views are the parents of one view from each tab. found must reread them after any
	 * new or recreated activity.
	 */
	private View mMetronome;
	private View mDetect;

	@Before
	public void setUp() {
		// advanceBy adds to Robolectric's clock, which starts at 100 ms, so the clock ends up 100
		// ms past the real time.
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
		// MediaPlayer.create gives null under Robolectric unless sound_a's data source is known.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://net.brisavia.kendroid/" + R.raw.sound_a),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Keeps each MediaPlayer as it is created.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				mPlayers.add(player);
			}
		});
		// The microphone: a read waits for a fed buffer, or returns nothing once its thread is retired.
		final ShadowAudioRecord.AudioRecordSource mic = new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] b, int off, int n, boolean blocking) {
				mReads.incrementAndGet();
				mWaiting.incrementAndGet();
				try {
					// Polling every 10 ms lets a retired thread notice within about that time.
					while (!mRetired.contains(Thread.currentThread())) {
						short[] s = mMic.poll(10, TimeUnit.MILLISECONDS);
						if (s != null) {
							// Copies n shorts from the fed buffer. hear makes buffers 160 long, so
							// a read of more than 160 would throw.
							System.arraycopy(s, 0, b, off, n);
							return n;
						}
					}
				} catch (InterruptedException e) {
				} finally {
					// Runs on every exit, so mWaiting counts only reads still blocked.
					mWaiting.decrementAndGet();
				}
				return 0;
			}
		};
		// Every recorder gets the same source, so all of them read from mMic.
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord recorder) {
				mRecorders.add(recorder);
				return mic;
			}
		});
	}

	@After
	public void tearDown() throws InterruptedException {
		// Ends any recording still running after the test.
		retire(new Runnable() {
			public void run() {
				AudioAnalyzer.close();
			}
		});
		// Resetting the flag means later tests start in the free version.
		KendamApp.sFreeVersion = true;
	}

	/** Runs step, which ends the recording threads running now, and waits for their end. */
	private void retire(Runnable step) throws InterruptedException {
		// Running AudioAnalyzer threads are collected before step runs, so threads that step
		// starts are not retired. Marking happens after step, so during step the old threads still
		// block instead of getting empty reads. Each join waits at most 5 s.
		List<Thread> old = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof AudioAnalyzer) {
				old.add(t);
			}
		}
		step.run();
		mRetired.addAll(old);
		for (Thread t : old) {
			t.join(5000);
		}
	}

	private void open(Intent intent) {
		mController = Robolectric.buildActivity(MetronomeActivity.class, intent).setup();
		found();
	}

	private void found() {
		mActivity = mController.get();
		// Each tab's root is found as the parent of one of its views.
		mMetronome = (View) mActivity.findViewById(R.id.sound_bpm).getParent();
		mDetect = (View) mActivity.findViewById(R.id.detected_bpm).getParent();
	}

	private void openFromHome() {
		Activity home = Robolectric.buildActivity(KendroidActivity.class).setup().get();
		home.findViewById(R.id.main_metronome).performClick();
		open(shadowOf(home).getNextStartedActivity());
	}

	private void leave() throws InterruptedException {
		retire(new Runnable() {
			public void run() {
				// The looper is idled between pause and stop so work posted on pause has run
				// before the screen is stopped and destroyed.
				mController.pause();
				shadowOf(Looper.getMainLooper()).idle();
				mController.stop().destroy();
			}
		});
	}

	private TabHost tabs() {
		return (TabHost) mActivity.findViewById(android.R.id.tabhost);
	}

	/** Once the recorder waits, the microphone hears buffers peaking at peaks, the app handles them, then ms pass. */
	private void hear(long ms, int... peaks) throws InterruptedException {
		// Waits up to about 5 s for a blocked read, then snapshots the read count.
		for (int t = 0; t < 5000 && mWaiting.get() == 0; t++) {
			Thread.sleep(1);
		}
		int r = mReads.get();
		for (int peak : peaks) {
			short[] s = new short[160];
			// Each buffer is silent except one sample, so a peak of 0 gives an all-zero buffer.
			s[80] = (short) peak;
			mMic.put(s);
		}
		// The recorder reads again only after handing the last buffer over.
		for (int t = 0; t < 5000 && mReads.get() < r + peaks.length; t++) {
			Thread.sleep(1);
		}
		// idleFor runs main tasks while moving Robolectric's clock by ms, and that clock is the
		// time the detector reads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private String count() {
		return text(mDetect, R.id.metronme_count);
	}

	private static int color(View root, int id) {
		return ((ColorDrawable) root.findViewById(id).getBackground()).getColor();
	}

	/** Waits up to 5 s of real time for the metronome's timer to reach the count. */
	private void waitForBeat(String count) throws InterruptedException {
		// About 1000 steps of 5 ms, idling each time so UI updates posted by the timer run.
		for (int t = 0; t < 1000 && !text(mMetronome, R.id.metronme_count).equals(count); t++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, text(mMetronome, R.id.metronme_count));
	}

	private int moshiKameRows() {
		// Counts the moshi_kame rows the detector has stored in the tracking table.
		Cursor c = mActivity.getContentResolver().query(KendroidProvider.TrickTracking.getContentUri(), null,
				"trickcode = ?", new String[] { "moshi_kame" }, null);
		int rows = c.getCount();
		c.close();
		return rows;
	}

	@Test
	public void opensOnLastTabAndTabsStopOrStartDetection() throws Exception {
		openFromHome();
		assertEquals("metronome", tabs().getCurrentTabTag());
		// A loud buffer heard on the metronome tab is not counted. Only the detect tab counts, and
		// going back to tab 0 stops the counting again.
		hear(300, 20000);
		tabs().setCurrentTab(1);
		hear(300, 20000);
		assertEquals("Count: 1", count());
		tabs().setCurrentTab(0);
		hear(300, 20000);
		assertEquals("Count: 1", count());
		tabs().setCurrentTab(1);
		leave();

		openFromHome();
		// After leaving on the detect tab, a reopened screen comes back on it, with the pager on
		// page 1.
		assertEquals("detect", tabs().getCurrentTabTag());
		assertEquals(1, ((ViewPager) mActivity.findViewById(R.id.pager)).getCurrentItem());
		hear(300, 20000);
		assertEquals("Count: 1", count());
		// Turning the phone keeps the count, and detection goes on in the kept fragment.
		retire(new Runnable() {
			public void run() {
				mController.recreate();
			}
		});
		found();
		assertEquals("Count: 1", count());
		hear(300, 20000);
		assertEquals("Count: 2", count());
		// Back from a second metronome screen, which stopped the recording as it closed.
		ActivityController<MetronomeActivity> first = mController;
		first.pause();
		open(new Intent(mActivity, MetronomeActivity.class));
		first.stop();
		leave();
		for (AudioRecord r : mRecorders) {
			assertEquals(AudioRecord.STATE_UNINITIALIZED, r.getState());
		}
		// Resuming the first screen starts detection again, and the count goes on to 3.
		mController = first.restart().start().resume();
		found();
		hear(300, 20000);
		assertEquals("Count: 3", count());
	}

	@Test
	public void metronomeBlinksCountsAndSoundsAtTempo() throws Exception {
		openFromHome();
		SeekBar bpm = (SeekBar) mMetronome.findViewById(R.id.sound_bpm);
		CheckBox sound = (CheckBox) mMetronome.findViewById(R.id.sound_on);
		View start = mMetronome.findViewById(R.id.start_stop_button);
		// 200 BPM is a beat every 300 ms.
		bpm.setProgress(200);
		sound.setChecked(true);
		assertEquals("200 BPM", text(mMetronome, R.id.sound_bpm_text));
		start.performClick();
		assertEquals("Stop", text(mMetronome, R.id.start_stop_button));
		// While running, the BPM and sound controls are locked.
		assertFalse(bpm.isEnabled() || sound.isEnabled());
		long t0 = System.nanoTime();
		waitForBeat("Count: 3");
		long ms = (System.nanoTime() - t0) / 1000000;
		// Beats at 0, 300 and 600 ms; the first run's 60 BPM would take 2000 ms.
		assertTrue(ms + " ms", ms >= 550 && ms < 1900);
		// After three beats, view a is black and view b is green.
		assertEquals(Color.BLACK, color(mMetronome, R.id.metronme_view_a));
		assertEquals(Color.GREEN, color(mMetronome, R.id.metronme_view_b));
		assertTrue(mPlayers.get(0).isPlaying() || mPlayers.get(1).isPlaying());
		start.performClick();
		assertTrue(bpm.isEnabled() && sound.isEnabled());
		assertEquals("Start", text(mMetronome, R.id.start_stop_button));
		// Switching tabs while the metronome runs also stops it and unlocks the controls.
		start.performClick();
		tabs().setCurrentTab(1);
		assertTrue(bpm.isEnabled() && sound.isEnabled());
		leave();

		openFromHome();
		// The BPM and the sound box are kept for the next opening.
		assertEquals("200 BPM", text(mMetronome, R.id.sound_bpm_text));
		assertTrue(((CheckBox) mMetronome.findViewById(R.id.sound_on)).isChecked());
	}

	@Test
	public void moshiKameRecordButtonCountsStoresAndShares() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TrickDetailActivity.class);
		i.putExtra(TrickDetailActivity.EXTRA_TRICK_CODE, "moshi_kame");
		ActivityController<TrickDetailActivity> trick = Robolectric.buildActivity(TrickDetailActivity.class, i).setup();
		trick.get().findViewById(R.id.trick_info_success_record).performClick();
		// The detail screen is paused, the metronome opened, then the detail stopped, as in real
		// navigation.
		trick.pause();
		open(shadowOf(trick.get()).getNextStartedActivity());
		trick.stop();
		tabs().setCurrentTab(1);
		hear(400, 20000);
		// The level bar shows the last peak, 20000.
		assertEquals(20000, ((ProgressBar) mDetect.findViewById(R.id.sound_level)).getProgress());
		hear(400, 20000);
		// After the third hit, 2501 ms pass with no sound.
		hear(2501, 20000);
		assertEquals("Count: 3", count());
		assertEquals("BPM: 225", text(mDetect, R.id.detected_bpm));
		assertFalse(mDetect.findViewById(R.id.share_button).isEnabled());
		// A silent buffer that comes more than 2500 ms after the last hit ends the run and enables
		// sharing.
		hear(0, 0);
		assertTrue(mDetect.findViewById(R.id.share_button).isEnabled());
		mDetect.findViewById(R.id.share_button).performClick();
		Intent share = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("I did 3 moshi kame catches at 225 BPM!", share.getStringExtra(Intent.EXTRA_TEXT));
		// Clear sets the count to 0 and disables sharing, but detection goes on: the next hit
		// counts 1.
		mDetect.findViewById(R.id.clear_button).performClick();
		assertEquals("Count: 0", count());
		assertFalse(mDetect.findViewById(R.id.share_button).isEnabled());
		hear(0, 20000);
		assertEquals("Count: 1", count());
		leave();

		trick.restart().start().resume();
		// moshi_kame results show a plain count with no "/10".
		assertTrue(text(trick.get().findViewById(R.id.pager), R.id.trick_info_num_success).startsWith("Best result: 3 on"));
	}

	@Test
	public void bpmFloorIs30AndNoSoundWhenBoxIsOff() throws Exception {
		openFromHome();
		SeekBar bpm = (SeekBar) mMetronome.findViewById(R.id.sound_bpm);
		bpm.setProgress(0);
		// Progress 0 is raised to the floor of 30, and the text is padded to " 30 BPM".
		assertEquals(30, bpm.getProgress());
		assertEquals(" 30 BPM", text(mMetronome, R.id.sound_bpm_text));
		mMetronome.findViewById(R.id.start_stop_button).performClick();
		waitForBeat("Count: 1");
		// The sound box is off by default.
		assertFalse(mPlayers.get(0).isPlaying() || mPlayers.get(1).isPlaying());
	}

	@Test
	public void thresholdHasFloorAndIsKept() throws Exception {
		openFromHome();
		tabs().setCurrentTab(1);
		SeekBar threshold = (SeekBar) mDetect.findViewById(R.id.sound_tresshold);
		// The threshold starts at 10000.
		assertEquals(10000, threshold.getProgress());
		threshold.setProgress(1000);
		// A request of 1000 is raised to the floor of 3000.
		assertEquals(3000, threshold.getProgress());
		hear(300, 3000);
		// A peak equal to the threshold is not counted, and the count shows no number yet.
		assertEquals("Count:", count());
		hear(300, 3001);
		// A peak of 3001, one above the threshold, counts.
		assertEquals("Count: 1", count());
		leave();

		openFromHome();
		// The threshold is kept for the next opening.
		assertEquals(3000, ((SeekBar) mDetect.findViewById(R.id.sound_tresshold)).getProgress());
	}

	@Test
	public void hitsNeedTheGapAndSilenceStopsOnce() throws Exception {
		openFromHome();
		tabs().setCurrentTab(1);
		hear(249, 20000);
		hear(1, 20000);
		// The second hit came only 249 ms after the first and is not counted.
		assertEquals("Count: 1", count());
		hear(2250, 20000);
		// Hits 250 ms apart count.
		assertEquals("Count: 2", count());
		assertEquals("BPM: 480", text(mDetect, R.id.detected_bpm));
		assertEquals(Color.BLACK, ((TextView) mDetect.findViewById(R.id.detected_bpm)).getCurrentTextColor());
		hear(2500, 20000);
		assertEquals("BPM: 72", text(mDetect, R.id.detected_bpm));
		// After the long gap the BPM text turns red.
		assertEquals(Color.RED, ((TextView) mDetect.findViewById(R.id.detected_bpm)).getCurrentTextColor());
		hear(1, 0);
		// This silence comes exactly 2500 ms after the last hit, which is not yet enough to end
		// the run.
		assertFalse(mDetect.findViewById(R.id.share_button).isEnabled());
		// Two silent buffers queued together: the count is stored once, then nothing counts.
		hear(0, 0, 0);
		hear(0, 20000);
		assertTrue(mDetect.findViewById(R.id.share_button).isEnabled());
		// The run was stored once.
		assertEquals(1, moshiKameRows());
		// The loud buffer after the stop left the count at 3.
		assertEquals("Count: 3", count());
	}

	@Test
	public void freeVersionStopsCountingAtTen() throws Exception {
		openFromHome();
		tabs().setCurrentTab(1);
		for (int i = 0; i < 11; i++) {
			hear(300, 20000);
		}
		// The free version stops at 10, shows the upgrade dialog, and disables clear.
		assertEquals("Count: 10", count());
		assertEquals(mActivity.getString(R.string.upgrade_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(mDetect.findViewById(R.id.clear_button).isEnabled());
		leave();

		KendamApp.sFreeVersion = false;
		openFromHome();
		for (int i = 0; i < 11; i++) {
			hear(300, 20000);
		}
		// With sFreeVersion false, all 11 hits count.
		assertEquals("Count: 11", count());
	}
}
