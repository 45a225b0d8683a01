/*
 * Base activity shared by the app's screens. Selecting the action-bar home item returns to
 * KendroidActivity. downloadExpansionFileIfNotPresent checks the main expansion file on disk, and
 * the patch file too when one is configured. For a file that is missing, it asks the downloader
 * library to start the download service chosen in KendamApp.
 */
package net.brisavia.kendroid;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;

public class KendamAppBaseActivity extends SherlockFragmentActivity {

    /**
     * Not referenced in this class.
     */
    public static final int PROGRESS_INDICATOR = 1;

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled;
        // Home starts a new KendroidActivity with no intent flags. Every other item goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            Intent homeIntent = new Intent(this, KendroidActivity.class);
            startActivity(homeIntent);
            handled = true;
        } else {
            handled = super.onMenuItemSelected(featureId, item);
        }
        return handled;
    }

    /**
     * Returns true only when every file it checks is present, or when the library reports that no
     * download is required. Otherwise the download has been started, or starting it failed.
     */
    protected boolean downloadExpansionFileIfNotPresent() {
        boolean allFilesPresent = false;

        String filename = Helpers.getExpansionAPKFileName(this, true,
                KendamApp.sExpansionFileVersion);
        allFilesPresent = Helpers.doesFileExist(this, filename,
                KendamApp.sExpansionFileSize, false);
        if (!allFilesPresent) {
            // The pending intent brings the user back to KendroidActivity from the downloader's
            // notification. CLEAR_TOP stops a second copy of that activity from piling up on the
            // stack.
            Intent notifierIntent = new Intent(this, KendroidActivity.class);
			notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			try {
				int startResult = DownloaderClientMarshaller
						.startDownloadServiceIfRequired(this, pendingIntent,
								KendamApp.sDownloadServiceClass);
				System.out.println("Status: "+startResult);
				// Any result other than NO_DOWNLOAD_REQUIRED means a download is running or has
				// been scheduled.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					allFilesPresent = false;
				} else {
					allFilesPresent = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				allFilesPresent = false;
			}
        }
        
        // A patch file is only checked when one is configured
        if(KendamApp.sPatchFileSize != 0L){
        	// false selects the patch file name rather than the main file name.
        	filename = Helpers.getExpansionAPKFileName(this, false,
        			KendamApp.sPatchFileVersion);
        	if (!Helpers.doesFileExist(this, filename,
        			KendamApp.sPatchFileSize, false)) {
        		Intent notifierIntent = new Intent(this, KendroidActivity.class);
        		notifierIntent
        		.setFlags(
        				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
        				notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        		try {
        			int startResult = DownloaderClientMarshaller
        			.startDownloadServiceIfRequired(this, pendingIntent,
        					KendamApp.sDownloadServiceClass);
        			System.out.println("Status: "+startResult);
        			// The result stays false if the main file was already missing, so a patch that
        			// is present cannot hide a main file that is not.
        			if (!allFilesPresent
        					|| startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
        				allFilesPresent = false;
        			} else {
        				allFilesPresent = true;
        			}
        		} catch (PackageManager.NameNotFoundException e) {
        			e.printStackTrace();
        			allFilesPresent = false;
        		}
        	}
        }
        return allFilesPresent;
    }
}
