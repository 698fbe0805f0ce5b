// Stand-in for a third-party library (org.rchs.vihmq) that is not here; the game only calls s(Activity).
package org.rchs;

import android.app.Activity;

public class vihmq {

	public static void s(Activity activity) {
	}
}
