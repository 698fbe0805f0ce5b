/*
 * Coordinates in-app purchases through the mp payment SDK: init stores the product list and
 * listener, enables payment broadcasts and starts a RestoreThread, which later calls dispatchQueue
 * and then processSkusInfo. processSkusInfo fills in prices from fetched price data, hands the
 * products to the listener and then runs restoreNonConsumablePurchases. That method asks the SDK
 * about each unflagged non-consumable and, for each new purchase, queues an event and marks the
 * product purchased. Queued events and purchase flags persist in SharedPreferences as Base64 of
 * DataOutputStream bytes, so an event waits in storage until dispatchQueue delivers and removes
 * it. dispatchLock guards the product and listener fields and purchase marking; eventLock
 * serialises delivery.
 */
package com.jalrorel.sdk.hcadstuff;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import mp.MpUtils;

/**
 * Base class to implement centralized IAP processing.
 */
public final class FortumoBase {

	/** Products. */
	static Vector<FortumoProduct> products = null;
	/** Listener. */
	static FortumoListener listener = null;

	/** Instance of an activity. */
	private static FortumoActivity activity = null;

	/** Synchronization. Dispatch lock. */
	private static final Object dispatchLock = new Object();

	/** Synchronization. Event lock. */
	private static final Object eventLock = new Object();

	/** Whether debug mode is active or not. */
	static boolean debug = false;

	/**
	 * Listener.
	 */
	public interface FortumoListener {

		/**
		 * Gets fired after product data are available.
		 * 
		 * @param products
		 *            the products
		 */
		void onProductsLoaded(Vector<FortumoProduct> products);

		/**
		 * Sends the purchase result.
		 * 
		 * @param event
		 *            the event
		 */
		void onEvent(FortumoEvent event);
	}

	static final void restoreNonConsumablePurchases(
			Vector<FortumoProduct> products, Context context) {
		// A null or empty list returns at once, with no SDK calls and no dispatch.
		if ((products == null) || (products.size() <= 0)) {
			return;
		}
		if (debug) {
			Log.v("_fortumo_",
					"FortumoBase.restoreNonConsumablePurchases, size="
							+ products.size());
		}
		try {
			boolean res = false;
			for (int i = 0; i < products.size(); i++) {
				final FortumoProduct rec = (FortumoProduct) products.elementAt(i);
				// Only valid non-consumables with no stored flag are checked with the SDK, so
				// products already flagged cost no call.
				if (!rec.consumable
						&& rec.isValid()
						&& !rec.isPurchased(context)) {
					boolean purchased = isNonConsumablePurchased(
							context, rec);
					if (debug) {
						Log.v("_fortumo_",
								"  FortumoBase - product purchased: " + rec.id
										+ "=" + purchased);
					}
					if (purchased) {
						synchronized (dispatchLock) {
							// Checked again under dispatchLock, where marking also happens, so two
							// threads that both see the same purchase queue only one event for it.
							if (!rec.isPurchased(context)) {
								final String id = rec.id;
								if (debug) {
									Log.v("_fortumo_",
											" FortumoBase.onEvent(context, "
													+ id + ", 2, false)");
								}
								// The event carries quantity 0 and no params, and it stays in
								// storage until a dispatch takes it.
								if (id != null) {
									// queue the event
									EventQueue.addEvent(new FortumoEvent(id, 0,
											null), context);

									// save status
									ProductStatuses ps = ProductStatuses
											.getInstance(context);
									if (!ps.isPurchased(id)) {
										synchronized (ps) {
											ps.markPurchased(id);
											ps.save(context);
										}
									}
								}
								res = true;
							}
						}
					}
				}
			}
			
			// dispatch queue
			if (res) {
				// A single dispatch after the loop delivers every event queued during this pass.
				dispatchQueue(context);
			}
			
		} catch (Exception e) {
			// An exception ends the loop, so products after the failing one are not checked on
			// this pass, and no dispatch runs.
			if (debug) {
				Log.e("_fortumo_",
						"FortumoBase.restoreNonConsumablePurchases error", e);
			} else {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reset.
	 */
	public static final void reset() {
		// With listener null, later dispatchQueue calls leave stored events in place instead of
		// delivering them.
		synchronized (dispatchLock) {
	    	products = null;
	    	listener = null;
		}
	}

	/**
	 * Fetches prices of the products, passes the products to the listener
	 * and restores purchased non-consumables.
	 * 
	 * @param prods
	 *            the products
	 * @param context
	 *            the context
	 */
	static void processSkusInfo(Vector prods, Context context) {
		// An empty or null list returns before the listener is told, so onProductsLoaded never
		// receives an empty list from here.
		if ((prods == null) || (prods.size() <= 0)) {
			return;
		}
		if (debug) {
			Log.v("_fortumo_",
					"FortumoBase.processSkusInfo, size=" + prods.size());
		}
		try {
			for (int i = 0; i < prods.size(); i++) {
				final FortumoProduct product = (FortumoProduct) prods.elementAt(i);
				// Products without both id and secret keep whatever price they had and are not
				// queried.
				if (product.isValid()) {
					final List pd = MpUtils.getFetchedPriceData(context,
							product.id, product.secret);
					if (debug) {
						Log.v("_fortumo_",
								"  FortumoBase - product priceData: '"
										+ product.id + "'=" + pd);
					}
					// Only the first entry of the fetched price data is used, cast to String; a
					// failed cast is caught for that product alone, so the loop moves on.
					if ((pd != null) && (pd.size() > 0)) {
						try {
							if (pd.get(0) != null) {
								if (debug) {
									Log.v("_fortumo_",
											"   FortumoBase - product priceData[0]: '"
													+ product.id
													+ "'="
													+ pd.get(0));
								}
								String price = (String) pd.get(0);
								if (price != null) {
									product.price = price;
								}
							}
						} catch (Exception e) {
							if (debug) {
								Log.e("_fortumo_",
										"FortumoBase.restoreNonConsumablePurchases error 1",
										e);
							} else {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			if (debug) {
				Log.e("_fortumo_",
						"FortumoBase.restoreNonConsumablePurchases error 2", e);
			} else {
				e.printStackTrace();
			}
		}

		// Reached even after a pricing error, so a non-null listener still gets the list, with
		// prices set only for products whose fetch succeeded.
		if (listener != null) {
			listener.onProductsLoaded(prods);
		}

		// check non-consumables
		restoreNonConsumablePurchases(prods, context);
	}

	/**
	 * IS non - consumable product purchased?
	 * 
	 * @param context
	 *            the context
	 * @param rec
	 *            the record
	 * @return true, if it is purchased
	 */
	private static final boolean isNonConsumablePurchased(Context context,
			FortumoProduct rec) {
		boolean res = false;
		try {
			// Null or empty ids answer false without calling the SDK.
			if ((rec == null) || (rec.id == null) || (rec.id.length() <= 0)) {
				return false;
			}
			final int status = MpUtils.getNonConsumablePaymentStatus(context,
					rec.id, rec.secret, rec.id);
			if (debug) {
				Log.v("_fortumo_", " FortumoBase - product purchase status: '"
						+ rec.id + "'=" + status);
			}
			// Status 2 maps to true; any other status, or an exception from the SDK, yields false.
			if (status == 2) {
				res = true;
			} else {
				res = false;
			}
		} catch (Exception e) {
			if (debug) {
				Log.e("_fortumo_",
						"FortumoBase.isNonConsumableProductPurchased error", e);
			} else {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Check is app in-app capable and initialize IAP processing.
	 * 
	 * @param products
	 *            the products
	 * @param listener
	 *            the listener callback
	 * @param context
	 *            the context
	 * @param isDebug
	 *            true, if in debug mode
	 * @return true, if successful
	 */
	public static final boolean init(Vector<FortumoProduct> products,
			FortumoListener listener, Context context, boolean isDebug) {
		boolean res = false;

		// Fields are set under dispatchLock, the same lock reset uses, so a concurrent reset
		// cannot leave one field set and the other cleared.
		synchronized (dispatchLock) {
			if (isSdkPresent()) {
				// The null checks run only when the SDK class loads; without the SDK, init returns
				// false and never inspects its arguments.
				if (listener == null) {
					throw new NullPointerException("FRT null lst");
				}
				if (context == null) {
					throw new NullPointerException("FRT null cntxt");
				}

				// Set fields
				FortumoBase.products = products;
				FortumoBase.listener = listener;

				// debug output stays off
				debug = false;

				MpUtils.enablePaymentBroadcast(context,
						"com.jalrorel.sdk.fortumo.PAYMENT_BROADCAST_PERMISSION");

				// deliver processed results
				RestoreThread rt = new RestoreThread(context);
				// The thread sleeps before doing its work, so listener callbacks arrive on that
				// thread rather than the caller's.
				rt.start();
				Thread.yield();

				res = true;
			}
		}
		return res;
	}

	/**
	 * Dispatch queue.
	 * 
	 * @param context
	 *            the context
	 */
	static final void dispatchQueue(Context context) {
		// eventLock keeps deliveries from concurrent callers from interleaving; the listener is
		// read once so a reset during the loop cannot null it.
		synchronized (eventLock) {
			// listener
			final FortumoListener lst = listener;
			if (debug) {
				Log.v("_fortumo_", "FortumoBase.dispatchQueue listener=" + lst);
			}

			// dispatch events
			if (lst != null) {
				// Reading with reset true removes the stored queue at once, so each stored event
				// is delivered at most once from here, even if onEvent throws.
				final EventQueue events = EventQueue.takeEvents(context, true);
				if (debug) {
					Log.v("_fortumo_", " FortumoBase.dispatchQueue events size="
							+ events.size());
				}
				if (events.size() > 0) {
					for (int i = 0; i < events.size(); i++) {
						lst.onEvent(events.elementAt(i));
					}
				}
			}
		}
	}

	/**
	 * Checks if is SDK present.
	 * 
	 * @return true, if is SDK present
	 */
	private static final boolean isSdkPresent() {
		boolean f = false;
		try {
			// Throwable is caught so a missing class yields false rather than an uncaught error.
			f = (Class.forName("mp.MpUtils") != null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * Info about events.
	 */
	public static final class FortumoEvent {
		public String productId = null;
		public int quantity = 0;
		private Hashtable<String, String> params = new Hashtable<String, String>();

		public FortumoEvent() {
		}

		/**
		 * The entries are copied into the event's own table, so later changes to the caller's
		 * table do not reach the event.
		 */
		public FortumoEvent(String productId, int quantity,
				Hashtable<String, String> params) {
			this.productId = productId;
			this.quantity = quantity;
			if (params != null) {
				this.params.putAll(params);
			}
		}

		/**
		 * Mirrors writeTo: a presence flag, an optional UTF id, the int quantity, an int count,
		 * then count key/value UTF pairs; both methods must change together.
		 */
		public final void readFrom(DataInputStream stream) throws IOException {
			final boolean isPid = stream.readBoolean();
			this.productId = (isPid ? stream.readUTF() : null);
			this.quantity = stream.readInt();

			this.params.clear();
			final int count = stream.readInt();
			// A zero or negative count leaves params empty.
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					final String k = stream.readUTF();
					final String v = stream.readUTF();
					this.params.put(k, v);
				}
			}
		}

		public final void writeTo(DataOutputStream stream) throws IOException {
			if (this.productId != null) {
				stream.writeBoolean(true);
				stream.writeUTF(this.productId);
			} else {
				stream.writeBoolean(false);
			}
			stream.writeInt(this.quantity);

			// Pairs come out in Hashtable key order, which need not match insertion order;
			// readFrom does not depend on the order.
			int size = this.params.size();
			stream.writeInt(size);
			if (size > 0) {
				for (String k : this.params.keySet()) {
					String v = this.params.get(k);
					stream.writeUTF(k);
					stream.writeUTF(v);
				}
			}
		}
	}

	/**
	 * Represents product entry.
	 */
	public static final class FortumoProduct implements Parcelable {
		public String id = null;
		public String secret = null;
		public String title = null;
		public String price = null;
		public boolean consumable = false;
		public static final Parcelable.Creator CREATOR;

		static {
			// The creator reads back exactly the layout writeToParcel writes.
			CREATOR = new FortumoProductCreator();
		}

		@Override
		public final void writeToParcel(Parcel out, int flags) {
			// The fields are packed into one byte array behind an int marker: 1 followed by the
			// bytes on success, or 0 alone on failure; the creator returns null for any marker but
			// 1.
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream s = new DataOutputStream(baos);

				// Each string gets a boolean presence flag, so null survives the round trip;
				// writeUTF itself cannot take null.
				if (this.id != null) {
					s.writeBoolean(true);
					s.writeUTF(this.id);
				} else {
					s.writeBoolean(false);
				}
				if (this.secret != null) {
					s.writeBoolean(true);
					s.writeUTF(this.secret);
				} else {
					s.writeBoolean(false);
				}
				if (this.title != null) {
					s.writeBoolean(true);
					s.writeUTF(this.title);
				} else {
					s.writeBoolean(false);
				}
				if (this.price != null) {
					s.writeBoolean(true);
					s.writeUTF(this.price);
				} else {
					s.writeBoolean(false);
				}
				s.writeBoolean(this.consumable);

				out.writeInt(1);
				out.writeByteArray(baos.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
				out.writeInt(0);
			}
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		/**
		 * Gets if product entry is correct
		 * 
		 * @return true, if valid
		 */
		public final boolean isValid() {
			// Both id and secret must be non-empty; for example, id "a" with secret "" is invalid,
			// so that product is neither priced nor restored.
			return ((this.id != null) && (this.id.length() > 0))
					&& ((this.secret != null) && (this.secret.length() > 0));
		}

		/**
		 * Is this item purchased? (only works for non-consumables)
		 * 
		 * @param context
		 *            the context
		 * @return true, is purchased
		 */
		public final boolean isPurchased(Context context) {
			// A consumable always answers false, so only non-consumables are looked up in the
			// stored flags.
			return !this.consumable
					&& ProductStatuses.getInstance(context).isPurchased(
							this.id);
		}

		@Override
		public final String toString() {
			// Field values, secret included, appear only in debug mode; otherwise the default
			// Object string is returned.
			if (debug) {
				return "{Product" + " [id=" + this.id + "; " + "secret="
						+ this.secret + "; " + "title=" + this.title + "; "
						+ "consumable=" + this.consumable + "; " + "price="
						+ this.price + " ]}";
			}
			return super.toString();
		}
	}

	/**
	 * Keeps info about purchased non-consumable products.
	 */
	static final class ProductStatuses extends Hashtable<String, Boolean> {

		/** ID of a storage key. */
		private static final String prefKey = new String(new byte[] { 70, 82,
				84, 95, 57, 56, 55, 57, 52, 51, 52, 95, 83, 84, 79, 82, 69, 95,
				82, 83, 84 });

		/** Instance of an object. */
		private static final ProductStatuses instance = new ProductStatuses();

		/** Whether storage is loaded or not. */
		private static boolean loaded = false;

		/**
		 * Instantiates a new product statuses.
		 */
		private ProductStatuses() {
			super();
		}

		/**
		 * Gets the single object instance.
		 * 
		 * @param context
		 *            the context
		 * @return single object instance.
		 */
		public static final ProductStatuses getInstance(Context context) {
			synchronized (instance) {
				synchronized (instance) {
					// Storage is read on the first call only; loaded stays true afterwards, even
					// when loading failed and left the table empty.
					if (!loaded) {
						instance.load(context);
						loaded = true;
					}
				}
				return instance;
			}
		}

		/**
		 * Load.
		 * 
		 * @param context
		 *            the context
		 */
		private final synchronized void load(Context context) {
			// prefKey is a shared static string, so it also serialises load against save.
			synchronized (prefKey) {
				try {
					if (debug) {
						Log.v("_fortumo_", "FortumoBase.ProductStatuses.load()");
					}
					// The preference file and the entry inside it use the same name.
					final SharedPreferences sp = context.getSharedPreferences(
							prefKey, Context.MODE_PRIVATE);
					final String b64 = sp.getString(prefKey, null);
					// If nothing is stored, the table keeps whatever it already holds.
					if (b64 != null) {
						final byte[] bytes = Base64.decode(b64, Base64.DEFAULT);
						if ((bytes != null) && (bytes.length > 0)) {
							final DataInputStream stream = new DataInputStream(
									new ByteArrayInputStream(bytes));
							// Layout: an int count, then a UTF id and a boolean flag for each
							// entry, matching save.
							final int count = stream.readInt();
							for (int i = 0; i < count; i++) {
								final String id = stream.readUTF();
								final Boolean val = stream.readBoolean();
								if (debug) {
									Log.v("_fortumo_",
											"   FortumoBase.ProductStatuses.load() rec: "
													+ id + "=" + val);
								}
								// Entries read before an exception stay in the table.
								instance.put(id, val);
							}
						}
					}
				} catch (Exception e) {
					if (debug) {
						Log.e("_fortumo_",
								"FortumoBase.ProductStatuses.load error", e);
					} else {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Is product purchased, or not?
		 * 
		 * @param pid
		 *            the pid
		 * @return true, if purchased
		 */
		public final synchronized boolean isPurchased(String pid) {
			try {
				// Ids that are unknown, or null, read as not purchased.
				final Boolean b = instance.get(pid);
				if (b != null) {
					return b.booleanValue();
				}
			} catch (Exception e) {
			}
			return false;
		}

		/**
		 * Save.
		 * 
		 * @param context
		 *            the context
		 */
		public final synchronized void save(Context context) {
			synchronized (prefKey) {
				try {
					String b64 = null;
					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					final DataOutputStream stream = new DataOutputStream(baos);
					// The whole table is written each time, so the stored value replaces the old
					// one rather than adding to it.
					stream.writeInt(this.size());
					final Enumeration<String> keys = instance.keys();
					while (keys.hasMoreElements()) {
						final String key = keys.nextElement();
						final Boolean val = instance.get(key);
						stream.writeUTF(key);
						stream.writeBoolean(val);
					}
					b64 = Base64.encodeToString(baos.toByteArray(),
							Base64.DEFAULT);

					final SharedPreferences sp = context.getSharedPreferences(
							prefKey, Context.MODE_PRIVATE);
					final SharedPreferences.Editor edit = sp.edit();
					edit.putString(prefKey, b64);
					// commit writes synchronously, and its boolean result is not checked.
					edit.commit();
				} catch (Exception e) {

					if (debug) {
						Log.e("_fortumo_",
								"FortumoBase.ProductStatuses.save error", e);
					} else {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Mark product been purchased.
		 * 
		 * @param pid
		 *            the purchase id
		 */
		public final synchronized void markPurchased(String pid) {
			// Null or empty ids are ignored, and the change lives only in memory until save is
			// called.
			if ((pid != null) && (pid.length() > 0)) {
				instance.put(pid, new Boolean(true));
			}
		}
	}

	/**
	 * Handles event queue.
	 */
	static final class EventQueue extends Vector<FortumoEvent> {
		/** ID of a storage key. */
		private static final String prefKey = new String(new byte[] { 70, 82,
				84, 95, 57, 56, 55, 57, 52, 51, 52, 95, 83, 84, 79, 82, 69 });

		/**
		 * Instantiates a new event queue.
		 */
		private EventQueue() {
			super();
		}

		/**
		 * Take events from the queue.
		 * 
		 * @param context
		 *            the context
		 * @param reset
		 *            if need to reset queue and free storage
		 * @return events
		 */
		public static final EventQueue takeEvents(Context context, boolean reset) {
			synchronized (prefKey) {
				// Returns an empty queue when nothing is stored; a read error partway through
				// keeps the events read before it.
				EventQueue ret = new EventQueue();
				try {
					final SharedPreferences prefs = context
							.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
					final String s = prefs.getString(prefKey, null);
					if (s != null) {
						final byte[] data = Base64.decode(s, Base64.DEFAULT);
						if ((data != null) && (data.length > 0)) {
							final DataInputStream stream = new DataInputStream(
									new ByteArrayInputStream(data));
							try {
								int size = stream.readInt();
								for (int i = 0; i < size; i++) {
									FortumoEvent ev = new FortumoEvent();
									ev.readFrom(stream);
									ret.addElement(ev);
								}
							} catch (Exception e) {
								if (debug) {
									Log.e("_fortumo_",
											"FortumoBase.getEvents: read events error",
											e);
								}
								e.printStackTrace();
							}
						}
						
						// With reset, the entry is removed even after a read error inside the
						// event loop, so a partly broken queue is dropped and only its readable
						// head is returned.
						if (reset) {
							final SharedPreferences.Editor editor = prefs.edit();
							editor.remove(prefKey);
							editor.commit();
						}
					}

				} catch (Exception e) {
					if (debug) {
						Log.e("_fortumo_", "FortumoBase.getEvents error", e);
					}
					e.printStackTrace();
				}
				return ret;
			}
		}

		/**
		 * Adds the event to the queue.
		 * 
		 * @param event
		 *            the event
		 * @param context
		 *            the context
		 */
		public static final void addEvent(FortumoEvent event, Context context) {
			// The read, append and rewrite all happen under prefKey, so two concurrent adds cannot
			// overwrite each other's event; the nested lock is reentrant.
			synchronized (prefKey) {
				final EventQueue events = takeEvents(context, false);
				events.addElement(event);

				// overwrite with new values
				synchronized (prefKey) {
					try {
						String b64 = null;
						final ByteArrayOutputStream baos = new ByteArrayOutputStream();
						final DataOutputStream stream = new DataOutputStream(
								baos);
						// Uses the layout takeEvents reads: an int count, then each event's
						// writeTo bytes.
						final int size = events.size();
						stream.writeInt(size);
						for (int i = 0; i < size; i++) {
							events.elementAt(i).writeTo(stream);
						}
						b64 = Base64.encodeToString(baos.toByteArray(),
								Base64.DEFAULT);

						final SharedPreferences sp = context
								.getSharedPreferences(prefKey,
										Context.MODE_PRIVATE);
						final SharedPreferences.Editor edit = sp.edit();
						edit.putString(prefKey, b64);
						edit.commit();
					} catch (Exception e) {

						if (debug) {
							Log.e("_fortumo_",
									"FortumoBase.setEvents error", e);
						} else {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
