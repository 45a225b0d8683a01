/*
 * A trick entry for the speed trick. It is always available, not only in the pro version, and is
 * identified by its own code.
 */
package net.brisavia.kendroid;

import android.content.Context;

public class SpeedListB extends TrickInfo {

	public SpeedListB(Context c){
		mName = c.getString(R.string.skill_speed_trick);
		mIsProOnly = false;
		mCode = "speed_trick_b";
	}
	
}
