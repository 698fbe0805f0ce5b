/*
 * Stand-in for Fortumo's Android payment library (mp.MpUtils). There is no payment service here:
 * nothing is billed, no prices are fetched and every product answers unpaid. Only the members
 * that the game calls are present.
 */
package mp;

import android.content.Context;

import java.util.Hashtable;
import java.util.List;

public final class MpUtils {

	/** Status of a payment that was never made. */
	private static final int MESSAGE_STATUS_NOT_SENT = 0;

	/** Price lists fetched so far, by service id; empty, as no service answers here. */
	public static final Hashtable<String, List<String>> fetchedPrices = new Hashtable<String, List<String>>();

	/** Payment statuses known so far, by service id and product name; empty, so all are unpaid. */
	public static final Hashtable<String, Integer> statuses = new Hashtable<String, Integer>();

	/** Permission the payment broadcasts are sent with; none are sent, as nothing is paid. */
	static String broadcastPermission = null;

	private MpUtils() {
	}

	public static void enablePaymentBroadcast(Context context, String permission) {
		broadcastPermission = permission;
	}

	public static List getFetchedPriceData(Context context, String serviceId, String appSecret) {
		return fetchedPrices.get(serviceId);
	}

	public static int getNonConsumablePaymentStatus(Context context, String serviceId, String appSecret,
			String productName) {
		final Integer status = statuses.get(serviceId + "/" + productName);
		return (status != null) ? status.intValue() : MESSAGE_STATUS_NOT_SENT;
	}
}
