/*
 * Adds no members, so it inherits ZipFileContentProvider's authority and behaviour under its own
 * class name.
 */
package net.brisavia.kendroid.provider;

public class ZipFileContentProviderFree extends ZipFileContentProvider {

}
