/*
 * Runs a live self-examination. onCreate loads the ladder's trick codes and required-hits texts
 * and hands them to a SelfExaminationAdapter, which reports progress back through
 * onAttemptCompleted, onTrickCompleted and the two result methods. With speech on, prepareTts
 * checks for voice data, onActivityResult builds the engine and onInit announces the trick. The
 * hit and miss controls stay disabled until the "go" utterance finishes. The trick index, the
 * attempt number and the read flag are kept across recreation in the instance state bundle.
 */
package net.brisavia.kendroid.selfexamination;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;
import java.util.Locale;

import net.brisavia.kendroid.KendamAppBaseActivity;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.TrickInfo;
import net.brisavia.kendroid.TrickList;
import net.brisavia.kendroid.dao.SelfExaminationDao;
import net.brisavia.kendroid.ladders.LadderActivity;

public class SelfExaminationActivity extends KendamAppBaseActivity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    /**
     * Intent extra with the id of the grading being run; it defaults to -1 when absent and is used
     * for every save and for the empty-grading cleanup.
     */
    public static final String EXTRA_GRADE_ATTEMPT_ID = "self.certification.grade.attemp.id.long";

    private static final int MY_DATA_CHECK_CODE = 2;
    private static final String CURRENT_TRICK = "currentTrick";
    private static final String CURRENT_ATTEMPT = "currentAttempt";
    private static final String ENABLE_TTS = "net.brisavia.kendroid.enabletts.boolean";
    private static final String TRICK_HAS_BEEN_READ = "net.brisavia.android.trickHasBeenRead.boolean";
    private static final String UTTERANCE_ID_GO = "go";

    private boolean mTrickHasBeenRead;
    private TextToSpeech mTts;
    private String[] tricks;
    private String[] attempts;
    private SelfExaminationAdapter mAdapter;
    private long mAttemptId;
    /**
     * Gates the delete-if-empty step in onPause; it is false only while the voice-data check is
     * open.
     */
    private boolean mShouldCheckForEmptiness;
    private int mLadderId;
    private int mCurrentTrick = 0;
    private int mCurrentAttempt = 0;
    private boolean mIsTtsEnabled;

    /**
     * Announces the trick at mCurrentTrick and its target, then chains into readCurrentAttempt, so
     * the controls stay disabled until "go" has been spoken. Does nothing when speech is off or no
     * engine exists yet.
     */
    public void readCurrentTrick() {
        if (isTtsEnabled() && mTts != null) {
            TrickInfo t = TrickList.findTrickByCode(this, tricks[mCurrentTrick]);
            setEnableControls(false);

            String nextTrickText = getString(R.string.self_cert_next_trick).replace("[trick]", t.getTrickName());
            String landText;

            if (t.isMoshiKame()) {
                landText = getString(R.string.self_cert_next_trick_land_moshikame).replace("[times]", attempts[mCurrentTrick]);
            } else if (t.isSpeedTrickB()) {
                // For speed trick B, the last character of the required-hits text is dropped and
                // the rest is read out as the seconds.
                String seconds = attempts[mCurrentTrick].substring(0, attempts[mCurrentTrick].length() - 1);
                landText = getString(R.string.self_cert_next_trick_land_speed_trick_b).replace("[seconds]", seconds);
            } else {
                // Other tricks read only the first character as the count, matching how
                // CurrentTrickViewHolder parses the required hits.
                landText = getString(R.string.self_cert_next_trick_land).replace("[times]", attempts[mCurrentTrick].substring(0, 1));
            }

            // QUEUE_FLUSH cuts off anything still being spoken. The rest is appended with
            // QUEUE_ADD so it plays in order after a half-second pause.
            mTts.speak(nextTrickText, TextToSpeech.QUEUE_FLUSH, null);
            mTts.playSilence(500, TextToSpeech.QUEUE_ADD, null);
            mTts.speak(landText, TextToSpeech.QUEUE_ADD, null);
            readCurrentAttempt();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportMenuInflater().inflate(R.menu.self_examination, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (isTtsEnabled()) {
            menu.findItem(R.id.menu_disable_tts).setVisible(true);
            menu.findItem(R.id.menu_enable_tts).setVisible(false);
        } else {
            menu.findItem(R.id.menu_disable_tts).setVisible(false);
            menu.findItem(R.id.menu_enable_tts).setVisible(true);
        }
        return true;
    }

    private boolean isTtsEnabled() {
        return mIsTtsEnabled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.menu_enable_tts) {
            mIsTtsEnabled = true;
            saveTts();
            // The engine is built later, in onActivityResult, once the voice-data check returns.
            prepareTts();
            supportInvalidateOptionsMenu();
        } else if (item.getItemId() == R.id.menu_disable_tts) {
            mIsTtsEnabled = false;
            saveTts();
            if (mTts != null) {
                mTts.stop();
            }
            // Speech has just been stopped, so "go" will never arrive; the controls would
            // otherwise stay disabled.
            setEnableControls(true);
            supportInvalidateOptionsMenu();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void saveTts() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(ENABLE_TTS, mIsTtsEnabled).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_TRICK, mCurrentTrick);
        outState.putInt(CURRENT_ATTEMPT, mCurrentAttempt);
        outState.putBoolean(TRICK_HAS_BEEN_READ, mTrickHasBeenRead);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so these values replace the starting ones onCreate set.
        mCurrentTrick = savedInstanceState.getInt(CURRENT_TRICK);
        mCurrentAttempt = savedInstanceState.getInt(CURRENT_ATTEMPT);
        mTrickHasBeenRead = savedInstanceState.getBoolean(TRICK_HAS_BEEN_READ);
    }

    /**
     * Speaks the upcoming attempt number, mCurrentAttempt plus one, so after two finished attempts
     * it says 3. Moshi kame and speed trick B get only "go". The "go" utterance carries an id so
     * onUtteranceCompleted can tell when to re-enable the controls.
     */
    public void readCurrentAttempt() {
        if (isTtsEnabled() && mTts != null) {
            TrickInfo t = TrickList.findTrickByCode(this, tricks[mCurrentTrick]);

            if (!t.isMoshiKame() && !t.isSpeedTrickB()) {
                String nextAttempt = getString(R.string.self_cert_next_attempt).replace("[number]", String.valueOf(mCurrentAttempt + 1));
                setEnableControls(false);
                mTts.playSilence(200, TextToSpeech.QUEUE_ADD, null);
                mTts.speak(nextAttempt, TextToSpeech.QUEUE_ADD, null);
                mTts.playSilence(200, TextToSpeech.QUEUE_ADD, null);
            } 
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_ID_GO);
            mTts.speak(getString(R.string.self_cert_go), TextToSpeech.QUEUE_ADD, params);
            mTts.setOnUtteranceCompletedListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShouldCheckForEmptiness = true;
        setContentView(R.layout.activity_selfexamination);

        // Without a ladder extra, the beginners kyo 1 trick array is used. A missing attempts
        // extra leaves attempts null, and a missing name extra leaves the title unchanged.
        mLadderId = getIntent().getIntExtra(LadderActivity.EXTRA_LADDER_RES_ID, R.array.begginers_kyo_1);

        attempts = null;
        int attemptsResId = getIntent().getIntExtra(LadderActivity.EXTRA_LADDER_ATTEMPTS_RES_ID, -1);

        if (attemptsResId != -1) {
            attempts = getResources().getStringArray(attemptsResId);
        }
        int nameId = getIntent().getIntExtra(LadderActivity.EXTRA_LADDER_NAME_ID, -1);
        if (nameId != -1) {
            getSupportActionBar().setTitle(nameId);
        }

        mAttemptId = getIntent().getLongExtra(EXTRA_GRADE_ATTEMPT_ID, -1);

        tricks = getResources().getStringArray(mLadderId);
        mCurrentTrick = 0;

        ListView list = (ListView) findViewById(R.id.list);

        mAdapter = new SelfExaminationAdapter(tricks, attempts, this, mAttemptId);
        list.setAdapter(mAdapter);
        mIsTtsEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(ENABLE_TTS, false);
        mTrickHasBeenRead = false;
        if (isTtsEnabled()) {
            prepareTts();
        }
    }

    /**
     * Starting the check activity pauses this one, so the empty-grading cleanup in onPause is
     * switched off until onActivityResult turns it back on.
     */
    private void prepareTts() {
        mShouldCheckForEmptiness = false;
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTts != null) {
            mTts.stop();
        }
        // When the DAO reports that it deleted the grading as empty, a toast says it was
        // discarded.
        if (mShouldCheckForEmptiness && SelfExaminationDao.deleteGradingIfEmpty(this, mAttemptId)) {
            Toast.makeText(this, getString(R.string.empty_self_cert_discarded), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown releases the engine; this happens only here and when a new engine replaces an
        // old one.
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_DATA_CHECK_CODE) {
            mShouldCheckForEmptiness = true;
            if (isTtsEnabled()) {
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    // Speech enabled again: the engine made before is shut down for the new one.
                    if (mTts != null) {
                        mTts.shutdown();
                    }
                    mTts = new TextToSpeech(this, this);
                } else {
                    // Without voice data the installer is opened and mTts is left as it was. With
                    // no engine, the speech methods do nothing and results appear as toasts.
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            }
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // Only the "go" utterance carries an id. This callback comes from the speech engine's
        // thread, so the controls are re-enabled on the UI thread.
        if (utteranceId.equals(UTTERANCE_ID_GO)) {
            mTrickHasBeenRead = true;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setEnableControls(true);
                }
            });
        }
    }

    /**
     * Called by the adapter when a trick fails. The controls are locked because no further taps
     * apply once the result is stored.
     */
    public void selfExaminationFailed() {
        SelfExaminationDao.saveSelfExaminationResult(getBaseContext(), mAttemptId, false);
        // Without an engine yet (voice data missing or its check pending) the result is shown.
        if (isTtsEnabled() && mTts != null) {
            mTts.speak(getString(R.string.self_cert_failed), TextToSpeech.QUEUE_FLUSH, null);
        } else {
            Toast.makeText(this, getString(R.string.self_cert_failed), Toast.LENGTH_LONG).show();
        }
        setEnableControls(false);
        animateFailure();
    }

    /**
     * Called by the adapter after the last trick is completed; it mirrors the failure path with
     * the passed message and the thumbs-up stamp.
     */
    public void selfExaminationSucceeded() {
        SelfExaminationDao.saveSelfExaminationResult(getBaseContext(), mAttemptId, true);
        if (isTtsEnabled() && mTts != null) {
            mTts.speak(getString(R.string.self_cert_passed), TextToSpeech.QUEUE_FLUSH, null);
        } else {
            Toast.makeText(this, getString(R.string.self_cert_passed), Toast.LENGTH_LONG).show();
        }
        setEnableControls(false);
        animateSuccess();
    }

    private void animateSuccess() {
        animateStamp(R.drawable.thumbs_up_stamp);
    }

    private void animateFailure() {
        animateStamp(R.drawable.thumbs_down_stamp);
    }

    private void animateStamp(int stampResId) {
        ImageView stamp = (ImageView) findViewById(R.id.self_cert_stamp);
        stamp.setImageResource(stampResId);

        Animation stampAnimation = AnimationUtils.loadAnimation(this, R.animator.stamp);
        stamp.startAnimation(stampAnimation);
        stamp.setVisibility(View.VISIBLE);
    }

    private void setEnableControls(boolean enabled) {
        mAdapter.setEnableControls(enabled);
    }

    /**
     * The locale is set on the UI thread. The trick is announced only if it hasn't been read yet,
     * so an engine rebuilt in the middle of a trick doesn't repeat it.
     */
    @Override
    public void onInit(int status) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mTts.setLanguage(Locale.US);

                if (!mTrickHasBeenRead) {
                    readCurrentTrick();
                }
            }
        });
    }

    /**
     * Called by the adapter after it has moved to the next trick and before it calls
     * readCurrentTrick. Clearing the read flag lets a rebuilt engine announce the new trick.
     */
    public void onTrickCompleted() {
        mCurrentTrick++;
        mCurrentAttempt = 0;
        mTrickHasBeenRead = false;
    }

    /**
     * Counts finished attempts for the spoken attempt number. The flag stays set, so onInit won't
     * re-announce the trick partway through it.
     */
    public void onAttemptCompleted() {
        mCurrentAttempt++;
        mTrickHasBeenRead = true;
    }
}
