/*
 * Plays either a single video or a sequence of trick videos full screen, each read through a
 * content URI on the app's zip provider authority. onCreate picks the source from the intent
 * extras: a file name, or else a trick list taken from a resource array, a ladder id in the
 * database, or a level filter plus a text filter. onResume sets the current video, onPrepared
 * starts it either normally or stepped in slow motion by a VideoPlayThread, and onCompletion moves
 * to the next list entry, finishing after the last one. onPause interrupts any slow-motion thread.
 */
package net.brisavia.kendroid;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoPlayerActivity extends KendamAppBaseActivity implements MediaPlayer.OnCompletionListener,
			MediaPlayer.OnPreparedListener {

	public static final String EXTRA_FILE_NAME = "video.player.file.name.extra";
	public static final String EXTRA_SLOW_MOTION = "video.player.slowmotion.boolean.extra";
	public static final String EXTRA_TRICKLIST_RES_ID = "video.player.list.res.id.extra";
	public static final String EXTRA_TRICKLIST_DB_ID = "video.player.list.db.id.extra";
	public static final String EXTRA_TRICKLIST = "video.player.list.name.extra";
	public static final String EXTRA_FILTER_TEXT = "video.player.list.filter.text.extra";
	
	private String mFileName;
	private TrickList mTrickList;
	/**
	 * Index into mTrickList of the video now playing; it is used only when mFileName is null.
	 */
	private int mCurrentListPos;
	private boolean mSlowMotion = false;
	private Thread mPlayThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().hide();
		setContentView(R.layout.videoplayer);
		
		mFileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
		mSlowMotion = getIntent().getBooleanExtra(EXTRA_SLOW_MOTION, false);
		// The sources are tried in order: file name, then a positive resource id, then a database
		// ladder id, then the level filter; the -1 default lets a missing resource extra fall
		// through.
		if (mFileName == null) {
			mCurrentListPos = 0;
			int trickListId = getIntent().getIntExtra(EXTRA_TRICKLIST_RES_ID, -1);
			if (trickListId > 0) {
				mTrickList = TrickList.createFromResource(this, trickListId);	
			} else {
				String trickListDbId = getIntent().getStringExtra(EXTRA_TRICKLIST_DB_ID);
				if (trickListDbId != null) {
					mTrickList = TrickList.createFromDb(this, trickListDbId);
				} else {
					int trickListFilter = getIntent().getIntExtra(EXTRA_TRICKLIST, 0);
					// In the free version, paid-only tricks are left out of the list.
					mTrickList = new TrickList(this, trickListFilter, KendamApp.sFreeVersion);
					String textFilter = getIntent().getStringExtra(EXTRA_FILTER_TEXT);
					mTrickList.setTextFilter(textFilter);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		String state = Environment.getExternalStorageState();
		// Videos are only played while external storage is mounted; otherwise a toast is shown and
		// the activity finishes.
		if(!state.equals(Environment.MEDIA_MOUNTED) )
		{
			Toast.makeText(this, getString(R.string.error_external_storage), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// A list with nothing to play, e.g. a filter that matches only paid tricks in the free version.
		if (mFileName == null && mTrickList.isEmpty()) {
			finish();
			return;
		}

		VideoView vv = (VideoView) findViewById(R.id.video_view);
		Uri uri;
		if (mFileName != null) {
			uri = Uri.parse("content://" + KendamApp.sZipProviderAuthority + "/" + mFileName);
		} else {
			String fileName = mTrickList.get(mCurrentListPos).getVidFileName();
			uri = Uri.parse("content://" + KendamApp.sZipProviderAuthority + "/" + fileName);
		}
		
		// If the expansion check fails, a toast is shown and the activity finishes instead of
		// setting the video.
		if (downloadExpansionFileIfNotPresent()) {
			vv.setVideoURI(uri);
			vv.setOnCompletionListener(this);
			vv.setOnPreparedListener(this);
		} else {
			onVideoNotFound();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A slow-motion run stops here; onResume sets the video again, and onPrepared starts a new one.
		if (mPlayThread != null) {
			mPlayThread.interrupt();
		}
	}

	private void onVideoNotFound() {
		Toast toast = Toast.makeText(
				VideoPlayerActivity.this, 
				getString(R.string.videos_downloading), Toast.LENGTH_LONG);
		toast.show();
		finish();
	}
	
	private void playVideoAtRequiredSpeed(VideoView vv) {
		if (!mSlowMotion) {
			vv.start();
		} else {
			// The thread posts onCompletion to the UI thread once it has stepped through the whole duration.
			mPlayThread = new VideoPlayThread(vv, this);
			mPlayThread.start();
		}
		
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		
		if (mFileName != null) {
			// a single file was played, so just finish
			finish();
		} else {
			// check for the end of the list
			mCurrentListPos++;
			// With three tricks, finishing the one at position 2 raises the index to 3, which
			// equals the size, so the activity finishes.
			if (mCurrentListPos == mTrickList.size()) {
				finish();
			} else {
				String fileName = mTrickList.get(mCurrentListPos).getVidFileName();
				Uri uri = Uri.parse("content://" + KendamApp.sZipProviderAuthority + "/" + fileName);
				if (downloadExpansionFileIfNotPresent()) {
					VideoView vv = (VideoView) findViewById(R.id.video_view);
					// Setting the new URI triggers onPrepared again, and that is what starts the
					// next video.
					vv.setVideoURI(uri);
				} else {
					onVideoNotFound();
				}
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		
		VideoView vv = (VideoView) findViewById(R.id.video_view);
		playVideoAtRequiredSpeed(vv);
	}
}
