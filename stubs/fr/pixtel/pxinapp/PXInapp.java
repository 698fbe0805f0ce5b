/*
 * Stand-in for the Pixtel in-app payment library (fr.pixtel.pxinapp.PXInapp), which no registry serves.
 * It has no payment server behind it: its catalog and its payments are the two tables below, both empty
 * until a test fills them. It answers unpaid for every product and never takes a payment by itself.
 */
package fr.pixtel.pxinapp;

import android.app.Activity;

import java.util.Hashtable;
import java.util.Vector;

public final class PXInapp {

	/** Receives the payment service's events. */
	public interface PaymentCallback {
	}

	public static final int PAYMENT_NOT_CREATED = -2;

	/** The service's products by id. */
	public static final Hashtable<Integer, PXInappProduct> catalog = new Hashtable<Integer, PXInappProduct>();
	/** Ids of the products paid for and not cleared. */
	public static final Vector<Integer> payments = new Vector<Integer>();

	private static String appKey = null;
	private static PaymentCallback callback = null;

	private PXInapp() {
	}

	public static void create(Activity activity, String key, int mode, boolean debug) {
		appKey = activity != null ? key : null;
	}

	/** @return 1 once the service is created, PAYMENT_NOT_CREATED before */
	public static int setPaymentCallback(PaymentCallback cb) {
		if (appKey == null)
			return PAYMENT_NOT_CREATED;
		callback = cb;
		return 1;
	}

	public static PXInappProduct getInappProduct(int id) {
		return appKey == null ? null : catalog.get(id);
	}

	/** @return 0 when the product is paid for, PAYMENT_NOT_CREATED otherwise */
	public static int checkPayment(int id) {
		return payments.contains(id) ? 0 : PAYMENT_NOT_CREATED;
	}

	/** Consumes the payment of a product; @return 0 if there was one, PAYMENT_NOT_CREATED otherwise */
	public static int clearPayment(int id) {
		return payments.remove(Integer.valueOf(id)) ? 0 : PAYMENT_NOT_CREATED;
	}

	/** The service has no texts of its own here. */
	public static String getUIPaymentErrorText(int code) {
		return null;
	}
}
