package com.jalrorel.sdk.hcadstuff;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.jalrorel.sdk.hcadstuff.FortumoBase.FortumoProduct;

final class FortumoBilling extends Items.ItemList implements FortumoBase.FortumoListener {

	@Override
	public final void onEvent(FortumoBase.FortumoEvent result) {
		try {
			int category = 3;
			int i = indexOfItem(result.productId);
			int id = -1;
			if (i >= 0 && result.quantity == 0)
				category = 0;
			int subtype = -1;
			Analytics.logEvent(category, i, id, id, 8, subtype);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onProductsLoaded(Vector<FortumoProduct> vector) {
		ProductDetails[] array = null;
		if (vector != null) {
			Hashtable<Integer, ProductDetails> hash = new Hashtable<Integer, ProductDetails>();
			int maxIndex = -1;
			for (int i = 0; i < vector.size(); ++i) {
				FortumoProduct prod = vector.elementAt(i);
				int index = indexOfItem(prod.id);
				if (index >= 0) {
					ProductDetails details = new ProductDetails(prod.id, prod.price, prod.title, null, null, null);
					hash.put(new Integer(index), details);
					maxIndex = Math.max(maxIndex, index);
				}
			}
			if (maxIndex >= 0) { // Did we find matching items?
				array = new ProductDetails[maxIndex + 1];
				for (Enumeration<Integer> e = hash.keys(); e.hasMoreElements();) {
					try {
						Integer key = e.nextElement();
						array[key.intValue()] = hash.get(key);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		setEntries(array, 8);
	}

	@Override
	public final void release() {
		FortumoBase.reset();
	}

	@Override
	public final String describe() {
		return "Fortumo";
	}

	private static FortumoProduct buildProduct(int index, String[] productIds, String[] secrets, String[] consumables) {
		FortumoProduct prod = new FortumoProduct();
		try {
			prod.id = productIds[index];
		} catch (Exception e1) {}
		try {
			prod.secret = secrets[index];
		} catch (Exception e1) {}
		try {
			prod.consumable = consumables[index].equals("1");
		} catch (Exception e1) {}
		return prod;
	}

	@Override
	public final void init() {
		final boolean hasList = loadItems("FRTNPRDCTS");
		final boolean hasDmo = setLabel("FRTNPRDCTS_DMO");
		if (hasList || hasDmo) {
			Vector<FortumoProduct> v = new Vector<FortumoProduct>();
			if (hasList) {
				String[] productIds = getItems();
				String[] secrets = parseList("FRTNPRDCTS_SCRT");
				String[] consumables = parseList("FRTNPRDCTS_CNSMBL");
				for (int i = 0; i < productIds.length; ++i) {
					v.addElement(buildProduct(i, productIds, secrets, consumables));
				}
			}
			if (hasDmo) {
				String[] productIds = { label };
				String[] secrets = { TextDecoder.getText("FRTNPRDCTS_SCRT_DMO") };
				String[] consumables = { TextDecoder.getText("FRTNPRDCTS_CNSMBL_DMO") };
				v.addElement(buildProduct(0, productIds, secrets, consumables));
			}
			if (v.size() > 0 && !FortumoBase.init(v, this, AppHost.activity, false)) {
				clearItems();
				clearLabel();
			}
		}
	}
}
