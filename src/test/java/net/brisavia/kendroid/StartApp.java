/*
 * Launches the home screen through KendroidActivityTest.launch and prints its title, its class
 * name and whether KendamApp.sFreeVersion marks the free or the full version, then one line for
 * each child of the root layout.
 */
package net.brisavia.kendroid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does (README: the start command) and prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity home = KendroidActivityTest.launch();
		System.out.println("== " + home.getTitle() + " (" + home.getClass().getSimpleName() + ", "
				+ (KendamApp.sFreeVersion ? "free version" : "full version") + ")");
		ViewGroup root = (ViewGroup) home.findViewById(R.id.root_layout);
		// Only direct children of the root are walked. A TextView prints its text in brackets, and
		// any other view prints its class name.
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			System.out.println("  " + (child instanceof TextView ? "[" + ((TextView) child).getText() + "]"
					: child.getClass().getSimpleName()));
		}
	}
}
