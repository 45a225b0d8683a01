package net.brisavia.kendroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Receives the downloader's alarm broadcasts. It starts KendamAppDownloadService only if a
 * download still needs to run.
 */
public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, KendamAppDownloadService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry is only logged, and nothing is started.
            e.printStackTrace();
        }
    }
}
