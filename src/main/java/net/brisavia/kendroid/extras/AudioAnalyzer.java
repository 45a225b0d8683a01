package net.brisavia.kendroid.extras;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * A single background thread records the microphone and hands each buffer to the linked fragment.
 * It reopens the recorder after any error until close() is called.
 */
public class AudioAnalyzer extends Thread {

	private static AudioAnalyzer sInstance;
	private volatile boolean mStopped = false;
	private MetronomeDetectionFragment mParent;
	
	private AudioAnalyzer() {
	}
	
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
	    AudioRecord recorder = null;
	    // After an error or a normal return the recorder is released, and the thread waits 200 ms
	    // before reopening, so repeated failures cannot spin the CPU.
	    while (!mStopped) {
	    	try {
	            recorder = initialize();
	            process(recorder);

			} catch (Throwable x) {
				Log.w("AudioAnalyzer", "Error reading voice audio", x);
			/*
			 * Frequent exceptions can be thrown here depending on the state of the audio system. The occasional
			 * exception is nothing to worry about, but if they are thrown continuously, something is wrong. Unfortunately
			 * every Android device will behave differently.
			 */
			} finally {
				// recorder may be null when initialize() threw. The resulting exception is
				// swallowed in safeClose.
				safeClose(recorder);
				synchronized (this) {
					try {
						this.wait(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}	    	
	    }
	}
	
	protected void safeClose(AudioRecord recorder) {
		try {
			recorder.stop();
			recorder.release();
		} catch (Exception e) {}
	}
	
	protected void process(AudioRecord recorder) {
		// 256 buffers are used in turn because the fragment reads each one later on the UI thread.
		// A buffer is overwritten only after 255 further reads.
		short[][] buffers  = new short[256][160];
	    int ix = 0;
	    while (!mStopped) {
	    	short[] buffer = buffers[ix++ % buffers.length];
	    
	    	// n can be a negative error code. The fragment's sample loop then runs zero times.
	    	int n = recorder.read(buffer,0,buffer.length);
	    	if (mParent != null) {
	        	mParent.updateCurrentLevel(buffer, n);
	        }
	    }
	}
	
	protected AudioRecord initialize() {
	    int bufferSize = AudioRecord.getMinBufferSize(8000,
	    AudioFormat.CHANNEL_IN_MONO,
	    AudioFormat.ENCODING_PCM_16BIT);

	    // 8 kHz mono 16-bit, with ten times the minimum buffer to absorb slow reads.
	    AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 10);
	    recorder.startRecording();
	    
	    return recorder;
	}
	
	/**
	 * This only raises the flag. The thread ends after its current read and its 200 ms wait.
	 */
	public static synchronized void close() {
		if (sInstance != null && !sInstance.mStopped) {
			sInstance.mStopped = true;
		}
	}
	
	public static synchronized void startDetection() {
		close();
		sInstance = new AudioAnalyzer();
		sInstance.start();
	}
	
	/**
	 * Creates and starts the thread if none runs. Linking null keeps recording but drops the
	 * buffers.
	 */
	public static void linkParent(MetronomeDetectionFragment parent) {
		if (sInstance == null || sInstance.mStopped) {
			startDetection();
		}
		sInstance.mParent = parent;
	}
}
