/*
 * Download service that gives the expansion downloader its licensing key, the salt shared with
 * LicenseValidatonTask, and DownloadReceiver for alarms.
 */
package net.brisavia.kendroid;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class KendamAppDownloadService extends DownloaderService {
    @Override
    public String getPublicKey() {
        return "BASE64_PUBLIC_KEY_PLACEHOLDER";
    }

    @Override
    public byte[] getSALT() {
        return LicenseValidatonTask.SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return DownloadReceiver.class.getName();
    }
}
