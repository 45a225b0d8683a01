/*
 * Download service for the free build. It shares its key and salt with the paid one, but registers
 * DownloadReceiverFree to receive its alarms.
 */
package net.brisavia.kendroid;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class KendamAppDownloadServiceFree extends DownloaderService {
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
        return DownloadReceiverFree.class.getName();
    }
}
