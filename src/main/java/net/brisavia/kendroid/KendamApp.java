package net.brisavia.kendroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * The app's settings, read by the screens, providers and the expansion-file check. The app starts
 * in the free version; only the licence check can switch to the full one.
 */
public class KendamApp extends Application {

	public static boolean sFreeVersion = true;
	public static String sContentProviderAuthority = "net.brisavia.kendroid.provider";
	public static String sZipProviderAuthority = "net.brisavia.kendroid.zipprovider";
	public static Class<?> sDownloadServiceClass = KendamAppDownloadService.class;
	public static int sExpansionFileVersion = 1;
	public static long sExpansionFileSize = 52428800L;
	public static int sPatchFileVersion = 1;
	/**
	 * 0: there is no patch file.
	 */
	public static long sPatchFileSize = 0L;

	@Override
	public void onCreate() {
		super.onCreate();
		new LicenseValidatonTask(this).execute();
	}

	/**
	 * Asks whether to get the full version; yes opens its market page.
	 */
	public static void showUpgradeDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage(R.string.upgrade_message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("market://details?id=net.brisavia.kendroid"));
						try {
							activity.startActivity(i);
						} catch (Exception e) {
							Toast.makeText(activity, activity.getString(R.string.error_no_market), Toast.LENGTH_LONG).show();
						}
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}
