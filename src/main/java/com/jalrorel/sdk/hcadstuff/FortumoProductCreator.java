package com.jalrorel.sdk.hcadstuff;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Creates an instance of product from the parcel.
 */
final class FortumoProductCreator implements Parcelable.Creator {
	/**
	 * Instantiates a new fortumo product creator.
	 */
	FortumoProductCreator() {
		super();
	}

	@Override
	public final Object createFromParcel(Parcel in) {
		return readProduct(in);
	}

	@Override
	public final Object[] newArray(int size) {
		// Returns a typed product array, as the Parcelable.Creator contract requires.
		return new FortumoBase.FortumoProduct[size];
	}

	/**
	 * Creates an instance of product from the parcel.
	 * 
	 * @param in
	 *            the in
	 * @return the fortumo product
	 */
	private static final FortumoBase.FortumoProduct readProduct(Parcel in) {
		FortumoBase.FortumoProduct ret = null;
		try {
			// Any marker other than 1 returns null without reading the byte array.
			final boolean isOk = in.readInt() == 1;
			if (isOk) {
				final DataInputStream s = new DataInputStream(
						new ByteArrayInputStream(in.createByteArray()));
				final FortumoBase.FortumoProduct product = new FortumoBase.FortumoProduct();

				// Field order mirrors FortumoProduct.writeToParcel: id, secret, title and price,
				// each behind a presence flag, then consumable.
				boolean isPresent = s.readBoolean();
				product.id = isPresent ? s.readUTF() : null;
				isPresent = s.readBoolean();
				product.secret = isPresent ? s.readUTF() : null;
				isPresent = s.readBoolean();
				product.title = isPresent ? s.readUTF() : null;
				isPresent = s.readBoolean();
				product.price = isPresent ? s.readUTF() : null;
				product.consumable = s.readBoolean();

				// only a fully read product is returned
				ret = product;
			}
		} catch (Exception e) {
			if (FortumoBase.debug) {
				Log.e("_fortumo_", "FortumoBase.createFromParcel error", e);
			} else {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
