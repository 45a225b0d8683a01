package net.brisavia.kendroid;

import android.media.MediaPlayer;
import android.widget.VideoView;

public class VideoPlayThread extends Thread {

	private VideoView mVideoView;
	private MediaPlayer.OnCompletionListener mListener;
	
	public VideoPlayThread(VideoView vv, MediaPlayer.OnCompletionListener listener) {
		
		mListener = listener;
		mVideoView = vv;
	}
	
	@Override
	public void run() {
		
		// play the video in short steps with pauses in between for a slow motion effect
		int duration = mVideoView.getDuration();
		int elapsed = 0;
		while (true) {
			try {
				sleep(100);
				mVideoView.start();
				// The check comes after start(), so the last step leaves the video playing.
				if (elapsed >= duration) {
					break;
				}
				sleep(100);
				mVideoView.pause();
				elapsed += 100;
			} catch (InterruptedException e) {
				// the player left the screen: stop stepping and report nothing
				return;
			} catch (Exception e) {
				// ignore errors and keep stepping through the video
			}
		}
		
		// inform the activity, on the UI thread, that the video has ended.
		mVideoView.post(new Runnable() {
			@Override
			public void run() {
				mListener.onCompletion(null);
			}
		});
	}
}
