package com.jalrorel.sdk.hcadstuff;

/**
 * The account the SDK creates: local scores by table, kept in the account's own properties.
 */
final class ScoreAccount extends AccountSession {
	ScoreAccount() {
		super();
	}

	// primary: size of the achievement bits, secondary: version of the saved data
	static final void setup(int primary, int secondary) {
		PropertyStore.configure(primary, secondary);
	}

	static final Registry getRegistry() {
		return Registry.getInstance();
	}

	final int getScore(String table) {
		return CryptoUtil.parseInt(getString(SCORE_PREFIX + table), 0);
	}

	@Override
	protected final void onReady() {
		onLoad();
	}

	@Override
	protected final void onLoad() {
		restore(getIdentity());
	}

	@Override
	protected final void onSave() {
		save();
	}
}
