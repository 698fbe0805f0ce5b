package com.jalrorel.sdk.hcadstuff;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens bundled assets. The key of encrypted assets is kept, but their scheme is not part of
 * this code, so they are read as stored.
 */
public final class AssetLoader {
	private static AssetKey decryptor = null;

	private AssetLoader() {
	}

	static void setDecryptor(AssetKey key) {
		decryptor = key;
	}

	/**
	 * The asset at path, or null when found is false.
	 */
	static InputStream openDecryptedAsset(String path, boolean found) throws IOException {
		return found ? AppHost.activity.getAssets().open(path) : null;
	}
}
