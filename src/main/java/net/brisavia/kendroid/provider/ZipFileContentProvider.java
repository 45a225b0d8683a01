/*
 * Serves files from APK expansion zip files through the expansion library's APEZProvider, under
 * the authority held in KendamApp.sZipProviderAuthority.
 */
package net.brisavia.kendroid.provider;

import com.android.vending.expansion.zipfile.APEZProvider;

import net.brisavia.kendroid.KendamApp;

public class ZipFileContentProvider extends APEZProvider {

	@Override
	public String getAuthority() {
		return KendamApp.sZipProviderAuthority;
	}

}
