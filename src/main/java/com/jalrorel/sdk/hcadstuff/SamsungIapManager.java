/*
 * Singleton that starts Samsung in-app purchasing for one item group. init checks its arguments
 * and restores the cached owned-item set from private shared preferences. It then obtains the
 * SamsungIapHelper, reports availability through InitCallback and requests the item inbox with the
 * shared inbox listener. The helper field marks initialization: a second init throws until dispose
 * clears it.
 */
package com.jalrorel.sdk.hcadstuff;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnGetInboxListener;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class SamsungIapManager {

	/**
	 * Built from a byte array. It serves both as the preferences file name and as the entry key.
	 */
	private static final String prefsKey = new String(new byte[] { 48, 83, 65, 77, 83, 95, 76, 69,
			84, 83, 70, 73, 82, 69, 73, 84, 85, 80 });

	/**
	 * Singleton instance of SamsungIapManager.
	 */
	private static volatile SamsungIapManager instance = null;

	private String groupId = null;

	private Activity activity = null;

	/**
	 * Cached owned item ids, rebuilt under a lock on the set itself.
	 */
	private final Set<String> ownedItems = new HashSet<String>();

	private boolean available = false;

	private SamsungIapHelper iapHelper = null;

	/**
	 * init resets this to 0, and loadOwnedItems prints its error only when it is non-zero.
	 */
	private int status = 0;

	/**
	 * Created once in the constructor and passed to every inbox query.
	 */
	private final OnGetInboxListener inboxListener;

	public interface InitCallback {
		public void onResult(boolean success);
	}

	private SamsungIapManager() {
		new ListenerBinder(this);
		this.inboxListener = new InboxListener(this);
	}

	/**
	 * Get the instance.
	 *
	 * @return The singleton instance of SamsungIapManager
	 */
	public static synchronized SamsungIapManager getInstance() {
		if (SamsungIapManager.instance == null) {
			SamsungIapManager.instance = new SamsungIapManager();
		}
		return SamsungIapManager.instance;
	}

	/**
	 * Init.
	 *
	 * @param groupId Item group id.
	 * @param activity The Android activity we are using.
	 * @param callback Callback receiving whether the Samsung store is available.
	 */
	public final synchronized void init(String groupId, Activity activity, InitCallback callback,
			int timer) {
		// A second init throws until dispose has cleared the helper.
		if (this.iapHelper != null) {
			throw new IllegalStateException("S_A_P inited");
		}
		if (null == groupId) {
			throw new NullPointerException("S_A_P null gID");
		}
		if (null == activity) {
			throw new NullPointerException("S_A_P null cntxt");
		}
		if (null == callback) {
			throw new NullPointerException("S_A_P null lst");
		}

		this.groupId = groupId;
		this.activity = activity;
		this.status = 0;

		// try to load previous purchase history
		this.loadOwnedItems();

		// A null helper means the store is unavailable. The callback is then told false and no
		// inbox query is made.
		this.iapHelper = SamsungIapHelper.getInstance(this.activity, 0);
		if (this.iapHelper == null) {
			this.available = false;
			callback.onResult(false);
		} else {
			this.available = true;
			// The callback runs synchronously, before the inbox query is issued.
			callback.onResult(true);

			if (this.available) {
				try {
					Date end = new Date();
					// Formatted as yyyyMMdd with the US locale, so the date digits do not depend
					// on the device locale.
					String endDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(end);

					// query the item inbox
					this.iapHelper.getItemInboxList(this.groupId, 1, Integer.MAX_VALUE,
							"20130101", endDate, this.inboxListener);
				} catch (Exception e) {
					// A query failure is only printed, and the helper stays set, so init still
					// counts as done.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Dispose.
	 */
	public final synchronized void dispose() {
		if (null != this.iapHelper) {
			try {
				this.iapHelper.dispose();
				// Cleared only after a successful dispose. If dispose throws, the helper remains
				// and a later init throws.
				this.iapHelper = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * lpp Tries to load a list of owned product ID's from application preferences.
	 */
	private final void loadOwnedItems() {
		synchronized (this.ownedItems) {
			try {
				this.ownedItems.clear();
				SharedPreferences pp = this.activity.getSharedPreferences(SamsungIapManager.prefsKey,
						Context.MODE_PRIVATE);
				String enc = pp.getString(SamsungIapManager.prefsKey, null);
				if (enc != null) {
					// Same layout as the OpenIAB cache: an int count followed by that many readUTF
					// strings.
					final byte[] raw = Codec.decode(enc);
					if (raw.length > 0) {
						ByteArrayInputStream bis = new ByteArrayInputStream(raw);
						DataInputStream dis = new DataInputStream(bis);
						int itemAmount = dis.readInt();
						for (int i = 0; i < itemAmount; ++i) {
							this.ownedItems.add(dis.readUTF());
						}
					}
				}
			} catch (Exception e) {
				// init sets status to 0 before calling this, so errors during init are silent.
				if (this.status != 0) {
					System.out.println("S_A_P lpp err");
				}
			}
		}
	}
}
