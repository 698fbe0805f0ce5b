package com.jalrorel.sdk.hcadstuff;

import android.app.Activity;
import android.content.SharedPreferences;

import fr.pixtel.pxinapp.PXInapp;
import fr.pixtel.pxinapp.PXInappProduct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Provides in-app payment functionality
 */
public final class PaymentManager implements PXInapp.PaymentCallback {

	private static final String PREFS_KEY = new String(new byte[]{ 's', 'n', '8', 'p', 'S', 'F', 'R', 'J', '_', 'F', 'F', '2', '0', '1', '4', '1', '1' });

	/**
	 * Marks a consumable purchase that could not be cleared
	 */
	public final static class Marker {
		private int code = 102;

		Marker() {
			this(102, null);
		}

		private Marker(int code, String message) {
		}
	}

	/**
	 * Contains detailed information about in-app product
	 */
	public final static class ProductInfo {
		/** Internal item ID */
		public String sku = null;
		/** Formatted price string (with correct currency), e.g. "USD 0.99" */
		public String price = null;
		/** Reserved, always NULL */
		@SuppressWarnings("unused")
		public String extra = null;
		/** Detailed item description */
		public String description = null;

		/** Human-readable representation of product info */
		@Override
		public final String toString() {
			return new StringBuilder("{PI: '")
					.append(sku).append("', '").append(price).append("','")
					.append((String) null)
					.append("','").append(description).append("'}")
					.toString();
		}
	}

	/**
	 * PaymentManager configuration
	 */
	public final static class Config {
		/** Your payment service key, provided by vendor */
		public String appKey = null;
		/** Internal SKU table, mapping each SKU to whether it is consumable */
		public Hashtable<String, Boolean> skuMap = null;
		/** Billing event listener */
		public PaymentListener listener = null;
		/** Trace flag passed to the payment service */
		public boolean debug = false;
	}

	/**
	 * Allows to receive results of asynchronous calls to InAppBilling
	 */
	public interface PaymentListener {
		public void onInitResult(boolean ok);
		public void onProductsLoaded(ProductInfo[] products);
		public void onSkuAdded(String sku);
		public void onSkuRemoved(String sku);
	}

	final Vector <String> ownedSkus = new Vector<String>();

	static final String LOG_TAG = new String(new byte[] { 'S', 'J', '_', 'I' });
	private static volatile PaymentManager instance = null;
	private Activity activity = null;
	PaymentListener listener = null;
	Hashtable<String, Boolean> skuMap = null;
	private boolean active = false;
	boolean connected = false;
	boolean debug = false;

	private PaymentManager() {
	}

	/**
	 * Singleton getter
	 * @return An instance of PaymentManager
	 */
	public static synchronized PaymentManager getInstance() {
		if (instance == null) instance = new PaymentManager();
		return instance;
	}

	/**
	 * Initializes PaymentManager and starts InApp API. Must be called within an instance of Activity subclass.
	 * @param act Application's instance of Activity subclass
	 * @param cfg Configuration settings
	 * @param t Ignored
	 */
	public synchronized final void init(Activity act, Config cfg, boolean t) {
		if (activity != null)
			throw new IllegalStateException(LOG_TAG + " inited");
		if (act == null)
			throw new NullPointerException(LOG_TAG + " null cntxt");
		if (cfg.appKey == null || cfg.appKey.trim().length() == 0)
			throw new NullPointerException(LOG_TAG + " null key");
		if (cfg.listener == null)
			throw new NullPointerException(LOG_TAG + " null lst");
		activity = act;
		debug = false;
		skuMap = cfg.skuMap;
		listener = cfg.listener;
		active = true;
		loadPurchases();
		act.runOnUiThread(new InitTask(this, debug, cfg, act));
		java.lang.Thread.yield();
	}

	/**
	 * Deactivates the payment manager
	 */
	public synchronized final void shutdown() {
		active = false;
	}

	private final void classifySkus(List<String> skuList, Vector<String> cons, Vector<String> noncons) {
		if (skuList != null) {
			for (String sku : skuList) {
				if (sku == null || sku.length() <= 0)
					System.out.println(LOG_TAG + " sP bogus sku:" +sku);
				else
					if (isConsumable(sku))
						cons.add(sku);
					else
						noncons.add(sku);
			}
		}
	}

	private boolean isConsumable(String sku) {
		boolean consumable = false;
		try {
			consumable = (skuMap.get(sku)).booleanValue();
		} catch (Exception e) {}
		return consumable;
	}

	static final int parseSkuId(String sku) {
		int id = -1;
		try {
			id = java.lang.Integer.parseInt(sku);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	void queryProductDetails() {
		ProductInfo[] infos = null;
		try {
			Vector<ProductInfo> infoVector = new Vector<ProductInfo>();
			if (skuMap != null && skuMap.size() > 0) {
				Enumeration<String> e = skuMap.keys();
				while (e.hasMoreElements()) {
					String sku = e.nextElement();
					if (sku == null || sku.length() <= 0)
						continue;
					if (debug)
						System.out.println(LOG_TAG + " qPD:  mS.a(" +sku +")");
					int skuId = PaymentManager.parseSkuId(sku);
					if (skuId < 0) {
						System.out.println("... " + LOG_TAG + " qPD err: bogus sku '" +sku +"'");
					} else {
						PXInappProduct product = PXInapp.getInappProduct(skuId);
						if (product == null) {
							System.out.println("... " + LOG_TAG + " qPD ('" +sku +"') err: can't find inapp product - " + skuId);
						} else {
							ProductInfo info = new ProductInfo();
							info.sku = sku;
							info.price = product.priceString;
							info.extra = null;
							info.description = product.descriptionString;
							infoVector.add(info);
							if (debug)
								System.out.println(LOG_TAG + " pSD *** dtls:'" +info +"'");
						}
					}
				}
			}
			infos = new ProductInfo[infoVector.size()];
			for (int i = 0; i < infos.length; ++i)
				infos[i] = infoVector.elementAt(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (listener != null)
			listener.onProductsLoaded(infos);
	}

	/**
	 * Checks if payment service is initialized and started
	 * @return Returns true if payment service is initialized and started, false otherwise
	 */
	final boolean isReady() {
		return connected && active;
	}

	final void processPurchases(List<String> list) {
		if (debug)
			System.out.println(LOG_TAG +" pIP:" +list);
		try {
			Vector<String> cons = new Vector<String>();
			Vector<String> noncons = new Vector<String>();
			classifySkus(list, cons, noncons);
			boolean changed = false;
			synchronized(ownedSkus) {
				try {
					Iterator<String> s = noncons.iterator();
					while (s.hasNext()) {
						String sk = s.next();
						if (!ownedSkus.contains(sk)) {
							ownedSkus.add(sk);
							changed = true;
							listener.onSkuAdded(sk);
						}
					}
					s = ownedSkus.iterator();
					while (s.hasNext()) {
						String sk = s.next();
						if (!noncons.contains(sk)) {
							if (debug)
								System.out.println("..." + LOG_TAG + " pIP rfnd: " +sk);
							s.remove();
							changed = true;
							listener.onSkuRemoved(sk);
						}
					}
				} catch (Exception e) {
					System.out.println("..." + LOG_TAG + " pIP NC exc: " +e);
					e.printStackTrace();
				} finally {
					if (changed)
						savePurchases();
				}
			}
			Iterator<String> ii = cons.iterator();
			while (ii.hasNext()) {
				final String s = ii.next();
				if (debug)
					System.out.println(LOG_TAG +" processConsumablePurchase(" +s +", false)");
				if (isReady()) {
					final int skuId = parseSkuId(s);
					Marker marker = null;
					try {
						int result = PXInapp.clearPayment(skuId);
						if (result < 0)
							System.out.println("... " + LOG_TAG + " ppp cons err1: " + result);
					} catch (Exception e) {
						System.out.println("... " + LOG_TAG + " ppp cons err2: " + e);
						e.printStackTrace();
						marker = new Marker();
					}
					if (marker == null) {
						listener.onSkuAdded(s);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void restorePurchases() {
		try {
			List<String> list = null;
			if (skuMap != null && skuMap.size() > 0) {
				list = new ArrayList<String>();
				Enumeration<String> e = skuMap.keys();
				while (e.hasMoreElements()) {
					String sku = (String)e.nextElement();
					if (sku == null || sku.length() <= 0)
						continue;
					if (debug)
						System.out.println(LOG_TAG + " qPS:  mS.a(" +sku +")");
					int skuId = PaymentManager.parseSkuId(sku);
					if (skuId < 0) {
						System.out.println("... " + LOG_TAG + " qPS err: bogus sku '" +sku +"'");
					} else {
						int r = PXInapp.checkPayment(skuId);
						if (r >= 0) {
							list.add(""+ skuId);
						} else if (debug) {
							System.out.println("... " + LOG_TAG + " qPS ('" +sku +"') FALSE : " +r +" / " +getErrorString(r));
						}
					}
				}
			}
			if (list != null) {
				(new PurchaseProcessor(this, list)).start();
				java.lang.Thread.yield();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Returns the service's error text for a payment status, or a fallback description */
	private static String getErrorString(int code) {
		String text = PXInapp.getUIPaymentErrorText(code);
		if (text == null || text.length() == 0) {
			text = "Error " + code;
			switch (code) {
				case -6:
					text = "PAYMENT_OFFER_NOT_AVAILABLE";
					break;
				case -5:
					text = "PAYMENT_INSUFFICIENT_CREDIT";
					break;
				case -4:
					text = "PAYMENT_TIMEOUT";
					break;
				case -3:
					text = "PAYMENT_ERROR";
					break;
				case -2:
					text = "PAYMENT_NOT_CREATED";
					break;
				case -1:
					text = "PAYMENT_IN_PROGRESS";
					break;
				default:
					break;
			}
		}
		return text;
	}

	final void savePurchases() {
		synchronized(ownedSkus) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeInt(ownedSkus.size());
				for (int i = 0; i < ownedSkus.size(); ++i)
					out.writeUTF(ownedSkus.elementAt(i));
				String encoded = new String(com.jalrorel.sdk.hcadstuff.Codec.encode(bytes.toByteArray()));
				android.content.SharedPreferences p = activity.getSharedPreferences(PREFS_KEY, 0);
				SharedPreferences.Editor e = p.edit();
				e.putString(PREFS_KEY, encoded);
				e.commit();
			} catch (Exception e) {
				if (debug)
					System.out.println(LOG_TAG + " ssp err");
				e.printStackTrace();
			}
		}
	}

	private final void loadPurchases() {
		synchronized(ownedSkus) {
			try {
				ownedSkus.clear();
				android.content.SharedPreferences p = activity.getSharedPreferences(PREFS_KEY, 0);
				String encoded = p.getString(PREFS_KEY, null);
				if (encoded != null) {
					byte[] data = com.jalrorel.sdk.hcadstuff.Codec.decode(encoded);
					if (data.length > 0) {
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						DataInputStream dis = new DataInputStream(bais);
						int count = dis.readInt();
						for (int i = 0; i < count; ++i)
							ownedSkus.add(dis.readUTF());
					}
				}
			} catch (Exception e) {
				if (debug)
					System.out.println(LOG_TAG + " lpp err");
			}
		}
	}
}
