// Stand-in for a third-party library (org.nsrl.ufjvrq.oyihb) that is not here; the game only calls s(Activity).
package org.nsrl.ufjvrq;

import android.app.Activity;

public class oyihb {

	public static void s(Activity activity) {
	}
}
