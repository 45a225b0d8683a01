/*
 * Builds the tracking dialog: a row of eleven radio buttons for a hit count, with Yes and No
 * buttons. One wrapper object listens to both the radio buttons and the dialog buttons. It
 * remembers the tapped index and passes it to the parent fragment when Yes is pressed.
 */
package net.brisavia.kendroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

public class TrackSuccessDialogWrapper implements DialogInterface.OnClickListener, View.OnClickListener {

	public static Dialog create(FragmentActivity activity, TrickDetailFragment parent){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater;
		// On API 11 and above the inflater uses the activity itself; on older releases it uses the
		// application context.
		if(Build.VERSION.SDK_INT >= 11){
			inflater = LayoutInflater.from(activity);
		} else {
			inflater = LayoutInflater.from(activity.getApplicationContext());
		}
		View root = inflater.inflate(R.layout.track_info, null);
		TrackSuccessDialogWrapper dialog = new TrackSuccessDialogWrapper(parent, root);
		return builder
				.setView(root)
				.setTitle(activity.getString(R.string.tracking_dialog_title))
				.setPositiveButton(activity.getString(android.R.string.yes), dialog)
				.setNegativeButton(activity.getString(android.R.string.no), dialog)
				.create();
	}

	private TrickDetailFragment mParent;

	/**
	 * The position in this array is the number of hits: hits_0 is at index 0, hits_10 at index 10.
	 */
	private int[] mRadioButtonIds = new int[]{
			R.id.hits_0,
			R.id.hits_1,
			R.id.hits_2,
			R.id.hits_3,
			R.id.hits_4,
			R.id.hits_5,
			R.id.hits_6,
			R.id.hits_7,
			R.id.hits_8,
			R.id.hits_9,
			R.id.hits_10,
	};

	/**
	 * Reported as is if Yes is pressed before any button is tapped.
	 */
	private int mSelected = 1;
	private RadioButton[] mRadioButtons;
	
	public TrackSuccessDialogWrapper(TrickDetailFragment parent, View root){
		mParent = parent;
		mRadioButtons = new RadioButton[mRadioButtonIds.length];
		for(int i = 0; i < mRadioButtonIds.length; i++){
			mRadioButtons[i] = (RadioButton) root.findViewById(mRadioButtonIds[i]);
			mRadioButtons[i].setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clears every other button, so only the tapped one stays checked. For example, tapping
		// hits_3 sets mSelected to 3 and unchecks the other ten.
		for(int i = 0; i < mRadioButtonIds.length; i++){
			if(v.getId() == mRadioButtonIds[i]){
				mSelected = i;
			} else {
				mRadioButtons[i].setChecked(false);
			}
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			mParent.onTrickTrackSelected(mSelected);
		} else {
			// Any button other than Yes only dismisses the dialog, and nothing is reported.
			dialog.dismiss();
		}
	}
	
		
}
