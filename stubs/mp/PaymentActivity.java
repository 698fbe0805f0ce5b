/*
 * Stand-in for Fortumo's payment activity (mp.PaymentActivity), the base of the game's
 * FortumoActivity. There is no payment service here, so it offers no payment and closes unpaid.
 */
package mp;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
