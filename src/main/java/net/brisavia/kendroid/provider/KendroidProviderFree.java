/*
 * Adds no members, so it runs KendroidProvider's behaviour unchanged under its own class name.
 */
package net.brisavia.kendroid.provider;

public class KendroidProviderFree extends KendroidProvider {

}
