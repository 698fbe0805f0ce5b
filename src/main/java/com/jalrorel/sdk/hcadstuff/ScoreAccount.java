package com.jalrorel.sdk.hcadstuff;

/**
 * The account the SDK creates: local scores by table, kept in the account's own properties.
 */
final class ScoreAccount extends AccountSession {
	ScoreAccount() {
		super();
	}

	static final void setup(int bitsSize, int dataVersion) {
		PropertyStore.configure(bitsSize, dataVersion);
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
