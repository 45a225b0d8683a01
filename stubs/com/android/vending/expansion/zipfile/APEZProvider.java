/*
 * Small working replacement, written for this project, for the expansion zip library's provider:
 * serves each entry of the expansion zips (Android/obb/<package>/*.obb, a patch before the main
 * file) at content://<getAuthority()>/<entry>.
 */
package com.android.vending.expansion.zipfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class APEZProvider extends ContentProvider {

	public abstract String getAuthority();

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The entry is copied out of its zip into the cache folder, and that copy is opened.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String entryName = uri.getPath().substring(1);
		File[] zips = Helpers.getSaveFilePath(getContext()).listFiles();
		if (zips != null) {
			Arrays.sort(zips);
			for (int i = zips.length - 1; i >= 0; i--) {
				try {
					ZipFile zip = new ZipFile(zips[i]);
					try {
						ZipEntry entry = zip.getEntry(entryName);
						if (entry != null) {
							File copy = new File(getContext().getCacheDir(), entryName.replace('/', '_'));
							InputStream in = zip.getInputStream(entry);
							OutputStream out = new FileOutputStream(copy);
							byte[] buffer = new byte[8192];
							int n;
							while ((n = in.read(buffer)) > 0) {
								out.write(buffer, 0, n);
							}
							out.close();
							in.close();
							return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
						}
					} finally {
						zip.close();
					}
				} catch (IOException e) {
					// not a zip: try the next file
				}
			}
		}
		throw new FileNotFoundException(uri.toString());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
