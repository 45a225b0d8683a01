/*
 * Shows one ladder's tricks in a list, fed from one of two sources chosen in onViewCreated by the
 * fragment arguments. A non-empty database ladder id gives a SimpleCursorAdapter over the
 * provider's trick-ladder rows; otherwise string-array resources feed a VideosAdapter and the
 * self-examination teaser is shown. The fields set there (mAdapter, mLadder, mLadderId,
 * mDbLadderId) are read by the later callbacks, so the branch taken decides the casts in onResume,
 * onItemClick and the menu handlers. Item clicks open trick details, and the options menu offers
 * play-all plus edit and delete, which are shown only for custom ladders.
 */
package net.brisavia.kendroid.ladders;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import net.brisavia.kendroid.KendamApp;
import net.brisavia.kendroid.KendamAppBaseFragment;
import net.brisavia.kendroid.R;
import net.brisavia.kendroid.TrickDetailActivity;
import net.brisavia.kendroid.TrickInfo;
import net.brisavia.kendroid.TrickViewBinder;
import net.brisavia.kendroid.VideoPlayerActivity;
import net.brisavia.kendroid.VideosAdapter;
import net.brisavia.kendroid.dao.GradeStatus;
import net.brisavia.kendroid.dao.Ladder;
import net.brisavia.kendroid.dao.LadderDao;
import net.brisavia.kendroid.dao.SelfExaminationDao;
import net.brisavia.kendroid.provider.KendroidProvider;
import net.brisavia.kendroid.selfexamination.SelfExaminationActivity;
import net.brisavia.kendroid.selfexamination.SelfExaminationSummaryActivity;

/**
 * Silences the lint warning for inflating a layout with a null parent, as onCreateView does.
 */
@SuppressLint("InflateParams")
public class LadderFragment extends KendamAppBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds a SimpleCursorAdapter for database ladders or a VideosAdapter for resource ladders;
     * the casts elsewhere rely on which one onViewCreated stored.
     */
    private ListAdapter mAdapter;
    /**
     * String-array resource id of the tricks; set only on the resource path and left at 0 for
     * database ladders.
     */
    private int mLadderId;
    /**
     * Null for resource ladders: onViewCreated turns an empty id into null, so later null checks
     * alone tell the two kinds apart.
     */
    private String mDbLadderId;
    /**
     * Loaded through LadderDao only for database ladders; onResume takes a null here as the
     * resource path.
     */
    private Ladder mLadder;
    /**
     * Resolved only when a name resource id above 0 was passed, otherwise null; forwarded to
     * TrickDetailActivity.
     */
    private String mLadderName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout params are not resolved against the container; the
        // fragment manager attaches the view itself.
        return inflater.inflate(R.layout.list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDbLadderId = getArguments().getString(LadderActivity.EXTRA_LADDER_DB_ID);
        // A name id of 0 means no name was passed, so mLadderName stays null.
        int nameId = getArguments().getInt(LadderActivity.EXTRA_LADDER_NAME_ID, 0);
        if (nameId > 0) {
            mLadderName = getString(nameId);
        }
        // An empty string counts the same as a missing id, so both fall through to the resource
        // ladder.
        if (mDbLadderId != null && mDbLadderId.length() > 0) {
            mLadder = LadderDao.getLadder(view.getContext(), mDbLadderId);
            mAdapter = createLadderCursorAdapter();
            // Self-examination exists only for resource ladders, so the teaser and its shadow are
            // hidden here.
            view.findViewById(R.id.self_cert_teaser).setVisibility(View.GONE);
            view.findViewById(R.id.drop_shadow).setVisibility(View.GONE);
        } else {
            mDbLadderId = null;
            // Falls back to the first beginners' ladder array when no resource id was passed.
            mLadderId = getArguments().getInt(LadderActivity.EXTRA_LADDER_RES_ID, R.array.begginers_kyo_1);
            String[] attempts = null;
            // -1 means no attempts array, and VideosAdapter then receives null attempts.
            int attemptsResId = getArguments().getInt(LadderActivity.EXTRA_LADDER_ATTEMPTS_RES_ID, -1);
            if (attemptsResId != -1) {
                attempts = getResources().getStringArray(attemptsResId);
            }
            String[] tricks = getResources().getStringArray(mLadderId);
            mAdapter = new VideosAdapter(getActivity(), tricks, attempts, false);
            setSelfCertTeaser(view, mLadderId);
        }

        ListView lv = (ListView) view.findViewById(R.id.list);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);
        // Enables the onCreateOptionsMenu and onPrepareOptionsMenu callbacks below.
        setHasOptionsMenu(true);
    }

    /**
     * Makes the teaser visible, wires its start-new button, and then fills in the status and
     * summary click through updateSelfCertTeaser.
     */
    private void setSelfCertTeaser(View view, int ladderId) {
        View mainLayout = view.findViewById(R.id.self_cert_teaser);
        mainLayout.setVisibility(View.VISIBLE);
        mainLayout.findViewById(R.id.self_cert_start_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the free version only the upgrade dialog appears and no examination record is
                // created.
                if (KendamApp.sFreeVersion) {
                    KendamApp.showUpgradeDialog(getActivity());
                    return;
                }
                Intent intent = new Intent(getActivity(), SelfExaminationActivity.class);
                int nameId = getArguments().getInt(LadderActivity.EXTRA_LADDER_NAME_ID, 0);
                // The examination row is created before the launch, so SelfExaminationActivity
                // receives the id of an existing attempt.
                long gradeAttemptId = SelfExaminationDao.createSelfExamination(getActivity(), nameId);

                intent.putExtra(SelfExaminationActivity.EXTRA_GRADE_ATTEMPT_ID, gradeAttemptId);

                intent.putExtra(LadderActivity.EXTRA_LADDER_NAME_ID, nameId);
                intent.putExtra(LadderActivity.EXTRA_LADDER_RES_ID, mLadderId);

                int attemptsResId = getArguments().getInt(LadderActivity.EXTRA_LADDER_ATTEMPTS_RES_ID, -1);
                intent.putExtra(LadderActivity.EXTRA_LADDER_ATTEMPTS_RES_ID, attemptsResId);

                startActivity(intent);
            }
        });

        updateSelfCertTeaser(mainLayout, ladderId);
    }

    /**
     * Refreshes the status line and decides whether tapping the teaser opens the summary; onResume
     * calls it again so a finished examination shows up on return.
     */
    private void updateSelfCertTeaser(View mainLayout, int ladderId) {
        TextView selfCertStatus = (TextView) mainLayout.findViewById(R.id.self_cert_status);
        int nameId = getArguments().getInt(LadderActivity.EXTRA_LADDER_NAME_ID, 0);
        // The grade's database id is derived from the ladder name resource id.
        int gradeId = SelfExaminationDao.getDbListId(nameId);
        updateSelfcertStatus(gradeId, selfCertStatus);

        // With no recorded attempts there is nothing to summarise, so any earlier click listener
        // is removed.
        if (SelfExaminationDao.getNumAttemptsOfGrade(getActivity(), gradeId) == 0) {
            mainLayout.setOnClickListener(null);
        } else {
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), SelfExaminationSummaryActivity.class);
                    i.putExtra(LadderActivity.EXTRA_LADDER_RES_ID, mLadderId);
                    int attemptsResId = getArguments().getInt(LadderActivity.EXTRA_LADDER_ATTEMPTS_RES_ID, -1);
                    i.putExtra(LadderActivity.EXTRA_LADDER_ATTEMPTS_RES_ID, attemptsResId);
                    int nameId = getArguments().getInt(LadderActivity.EXTRA_LADDER_NAME_ID, -1);
                    i.putExtra(LadderActivity.EXTRA_LADDER_NAME_ID, nameId);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * A null drawable from the grade status means the grade was never attempted.
     */
    private void updateSelfcertStatus(int gradeId, TextView statusView) {
        GradeStatus status = SelfExaminationDao.getStatusOfGrading(getActivity(), gradeId);

        Drawable d = status.getDrawable(getActivity());
        if (d == null) {
            statusView.setText(R.string.not_attempted);
            statusView.setCompoundDrawables(null, null, null, null);
        } else {
            // setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic
            // size is set first.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            statusView.setCompoundDrawables(null, null, d, null);
            statusView.setText(R.string.current_status);

        }
    }

    /**
     * Queries this ladder's rows, ordered by their position column, so list positions match ladder
     * order.
     */
    private SimpleCursorAdapter createLadderCursorAdapter() {
        Cursor tricks = getActivity().getContentResolver().query(KendroidProvider.TricksLadder.getContentUri(), null,
                "ladder_id = ?", new String[] { mDbLadderId }, "position ASC");

        int[] to = { R.id.text1, R.id.text2, R.id.proOnlyMarker, R.id.attempts, R.id.landed };
        // Columns pair by index with the views above: trick_id feeds four views and times feeds
        // the attempts view, leaving TrickViewBinder to render each view from that value.
        String[] from = { "trick_id", "trick_id", "trick_id", "times", "trick_id" };

        // Flags 0 register no content observer, so the cursor never updates itself; onResume
        // rebuilds it instead.
        SimpleCursorAdapter sca = new SimpleCursorAdapter(getActivity(), R.layout.trick_list_item, tricks, from, to,
                0);
        sca.setViewBinder(new TrickViewBinder(getActivity()));
        return sca;
    }

    /**
     * Custom ladders may have been edited meanwhile, so their old cursor is closed and a new
     * adapter is built; preloaded database ladders keep theirs. Resource ladders redraw their rows
     * and re-read the teaser state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mLadder != null) {
            if (mLadder.isCustom()) {
                ((SimpleCursorAdapter) mAdapter).changeCursor(null);
                mAdapter = createLadderCursorAdapter();
                ((ListView) getView().findViewById(R.id.list)).setAdapter(mAdapter);
            }
        } else {
            ((VideosAdapter) mAdapter).notifyDataSetChanged();
            View mainLayout = getView().findViewById(R.id.self_cert_teaser);
            updateSelfCertTeaser(mainLayout, mLadderId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ladder's cursor is closed with the list that shows it.
        if (mAdapter instanceof SimpleCursorAdapter) {
            ((SimpleCursorAdapter) mAdapter).changeCursor(null);
        }
    }

    /**
     * Resource rows open trick details by resource ladder id, or the speed trick B ladder; cursor
     * rows open details by database ladder id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter instanceof VideosAdapter) {
            TrickInfo ti = ((VideosAdapter) mAdapter).getItem(position);
            if (ti != null) {
                // This entry opens a new LadderActivity in preloaded-ladder mode for the speed
                // trick B database ladder rather than a single trick.
                if (ti.isSpeedTrickB()) {
                    Intent i = new Intent(getActivity(), LadderActivity.class);
                    i.putExtra(LadderActivity.EXTRA_LADDER_MODE, LadderActivity.Mode.PreloadedLadder.toString());
                    i.putExtra(LadderActivity.EXTRA_LADDER_NAME_ID, R.string.skill_speed_trick);
                    i.putExtra(LadderActivity.EXTRA_LADDER_DB_ID, KendroidProvider.Ladders.SPEED_TRICK_B_ID);
                    startActivity(i);
                } else {
                    Intent intent = new Intent(getActivity(), TrickDetailActivity.class);
                    intent.putExtra(TrickDetailActivity.EXTRA_LADDER_ID, mLadderId);
                    intent.putExtra(TrickDetailActivity.EXTRA_LADDER_NAME, mLadderName);
                    intent.putExtra(TrickDetailActivity.EXTRA_TRICK_CODE, ti.getCode());
                    startActivity(intent);
                }
            }
        } else {
            // Cursor rows follow the adapter's order, so moving to the clicked position reads that
            // row's trick_id.
            SimpleCursorAdapter sca = (SimpleCursorAdapter) mAdapter;
            Cursor c = sca.getCursor();
            c.moveToPosition(position);
            String trickId = c.getString(c.getColumnIndex("trick_id"));

            Intent intent = new Intent(getActivity(), TrickDetailActivity.class);
            intent.putExtra(TrickDetailActivity.EXTRA_DB_LADDER_ID, mDbLadderId);
            intent.putExtra(TrickDetailActivity.EXTRA_LADDER_NAME, mLadder.getName());
            intent.putExtra(TrickDetailActivity.EXTRA_TRICK_CODE, trickId);
            startActivity(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.view_ladder, menu);
    }

    /**
     * Play-all is shown only when the list has rows; edit and delete only for a custom database
     * ladder.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (mAdapter.getCount() > 0) {
            menu.findItem(R.id.menu_play_all).setVisible(true);
        } else {
            menu.findItem(R.id.menu_play_all).setVisible(false);
        }
        if (mLadder != null && mLadder.isCustom()) {
            menu.findItem(R.id.menu_edit).setVisible(true);
            menu.findItem(R.id.menu_delete).setVisible(true);
        } else {
            menu.findItem(R.id.menu_edit).setVisible(false);
            menu.findItem(R.id.menu_delete).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The super result is ignored, and every selection returns true after any exception has
        // been printed.
        super.onOptionsItemSelected(item);

        try {
            switch (item.getItemId()) {
            case R.id.menu_edit:
                Intent i = new Intent(getActivity(), LadderEditActivity.class);
                i.putExtra(LadderEditActivity.EXTRA_LADDER_ID, mDbLadderId);
                startActivity(i);
                break;
            case R.id.menu_delete:
                askForDeleteConfirmation();
                break;
            case R.id.menu_play_all:
                // The free version refuses play-all when any trick is paid-only and offers the
                // store page instead.
                if (KendamApp.sFreeVersion && !areAllVideosAvailable()) {
                    showVideosMissingDialog();
                } else {
                    GoogleAnalyticsTracker g = GoogleAnalyticsTracker.getInstance();
                    // The label is "custom" for database ladders, otherwise the activity title.
                    g.trackEvent("playAll", "Ladder: " + (mDbLadderId != null ? "custom" : getActivity().getTitle()), "",
                            1);

                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    // The player gets either the database id or the resource id, matching how this
                    // fragment loaded the list.
                    if (mDbLadderId != null) {
                        intent.putExtra(VideoPlayerActivity.EXTRA_TRICKLIST_DB_ID, mDbLadderId);
                    } else {
                        intent.putExtra(VideoPlayerActivity.EXTRA_TRICKLIST_RES_ID, mLadderId);
                    }
                    startActivity(intent);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * A yes opens the app's store listing through a market URI; if no activity can handle it, a
     * toast reports the error.
     */
    private void showVideosMissingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=net.brisavia.kendroid"));
                try {
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.error_no_market), Toast.LENGTH_LONG).show();
                }

            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(getString(R.string.videos_missing_message));
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Stops at the first paid-only trick; cursor-backed lists are not checked and count as
     * available.
     */
    private boolean areAllVideosAvailable() {
        boolean available = true;
        if (mAdapter instanceof VideosAdapter) {
            VideosAdapter va = (VideosAdapter) mAdapter;
            for (int i = 0; i < va.getCount(); i++) {
                if (va.getItem(i).isPaidOnly()) {
                    return false;
                }
            }
        }
        return available;
    }

    /**
     * After deleting, the hosting activity finishes, since the ladder it showed no longer exists.
     */
    private void askForDeleteConfirmation() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_delete)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LadderDao.deleteLadder(getActivity(), mDbLadderId);
                        getActivity().finish();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * The extras become the fragment arguments, which onViewCreated reads and which are kept when
     * the fragment is recreated.
     */
    public static Fragment newInstance(Bundle extras) {
        Fragment f = new LadderFragment();
        f.setArguments(extras);
        return f;
    }
}
