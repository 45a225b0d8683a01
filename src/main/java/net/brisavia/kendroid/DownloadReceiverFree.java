package net.brisavia.kendroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * KendamAppDownloadServiceFree names this class as its alarm receiver. Each alarm starts
 * KendamAppDownloadServiceFree if a download is still required.
 */
public class DownloadReceiverFree extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,
                    KendamAppDownloadServiceFree.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry is only logged, and the broadcast ends there.
            e.printStackTrace();
        }
    }
}
