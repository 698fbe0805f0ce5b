package com.jalrorel.sdk.hcadstuff;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Vector;

final class AmazonStore extends Items.ItemList implements AppHost.ActivityListener {
	/** Store key */
	private static final String storeKey = new String(new byte[] { 65, 77, 65,
			80, 80, 85, 95, 80, 80, 95, 83, 84, 79, 82, 69 });

	/** Offers key, built but not kept */
	static {
		new String(new byte[] { 65, 77, 65, 80, 80, 85, 95, 80, 80, 95, 79,
				70, 70, 83 });
	}

	private final Vector<ProductEntry> products = new Vector<ProductEntry>();

	@Override
	public final void init() {

		final boolean hasProducts = loadItems("AMAZONPRDCTS");
		final boolean hasDemo = setLabel("AMAZONPRDCTS_DMO");

		// With neither list present, nothing is read, no observer is registered and no activity
		// events are followed.
		if (!(hasProducts || hasDemo))
			return;
		try {
			// Prepare list of products
			synchronized (products) {
				products.clear();

				// Open the bin and read the items.
				try {
					DataStream s = CryptoUtil.openStream(storeKey);

					// The stored count sets how many entries are added. A read failure keeps the
					// entries added so far and skips closeStream.
					int count = s.readInt();
					for (int i = 0; i < count; i++) {
						ProductEntry e = new ProductEntry();

						// Skip the stored entry fields
						s.readString();
						s.readString();
						s.readInt();
						s.readInt();

						// Add into list of items
						products.addElement(e);
					}

					CryptoUtil.closeStream(s);

				} catch (Exception ex) {
					// Failed, just ignore for now
				}
			}

			// Register observer
			PurchasingManager.registerObserver(new AmazonObserver());
		} catch (Exception e) {
			// Hard failure
			clearItems();
			// Clearing both lists makes hasItems() false, so a failed registration also skips
			// following the activity.
			clearLabel();

			e.printStackTrace();
		}

		if (hasItems()) {
			// Follow Activity
			Registry.register(this);
		}
	}

	@Override
	public final void release() {
	}

	@Override
	public final String describe() {
		return TextDecoder.getProperty(TextDecoder.AMAZON_NAME);
	}

	final class AmazonObserver extends BasePurchasingObserver {
		public AmazonObserver() {
			// The observer is bound to whatever AppHost.activity holds when it is
			// constructed.
			super(AppHost.activity);
		}

	}

	final class ProductEntry {
		public ProductEntry() {
		}

		@Override
		public final String toString() {
			return super.toString();
		}
	}
}
