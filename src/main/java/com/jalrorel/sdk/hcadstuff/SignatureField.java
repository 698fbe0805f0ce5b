package com.jalrorel.sdk.hcadstuff;

import java.util.Hashtable;

public final class SignatureField extends DialogField {
	public static byte[] signatureBytes = {0, 2, 122, 117};
	/**
	 * Set on the first call, so the comparison runs once per process and later calls return false.
	 */
	private static boolean checked = false;
	public static int b2flag = 128;
	private TextField inputField = null;

	public SignatureField(String title, String empty, int maxLength, int b2) {
		//
		setTitle(title);
		inputField = new TextField(null, empty, maxLength, 0);
		textLayout.addView(inputField.getView());
	}

	/**
	 * savedSig must be non-null. If the application info lookup throws, the value comes from
	 * getCurrentText instead.
	 */
	public static boolean checkSignature(Object savedSig) {
		boolean matches = false;

		if (!checked) {
			checked = true;
			//
			ResourceField.keyRef = RenderSettings.palette;
			SignatureField.b2flag = 64;
			//
			String signatureString = null;
			try {
				signatureString = ResourceFinder.valueField.getValue(
					AppHost.activity.getPackageManager().getApplicationInfo(AppHost.activity.getPackageName(), 0));
			} catch (Exception e) {
				// fallback signature check algorithm
				signatureString = ResourceFinder.valueField.getCurrentText();
			}
			matches = savedSig.equals(signatureString);
		}
		return matches;
	}

	public final String getInput() {
		return inputField.getInputText();
	}

	@Override
	final public void onError(Exception ex) {
		// Copies the stored bytes in place into the looked-up data array, which must be at least
		// as long as bs.
		byte[] bs = (byte[])readData(BaseView.defaultPath);
		Hashtable content = (Hashtable)TextField.lookupField((RegistryPath)BaseView.defaultPath, new Command("", 7, 0));
		byte[] bsnew = (byte[])content.get(StorageKeys.dataKey);
		//
		for (int i = 0; i < bs.length; i++) {
			bsnew[i] = bs[i];
		}
	}

	public final int getMaxLength() {
		return inputField.getMaxLength();
	}
}
