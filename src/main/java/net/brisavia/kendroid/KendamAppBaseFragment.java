/*
 * An empty SherlockFragment subclass that the app's fragments can extend.
 */
package net.brisavia.kendroid;

import com.actionbarsherlock.app.SherlockFragment;

public class KendamAppBaseFragment extends SherlockFragment {

}
