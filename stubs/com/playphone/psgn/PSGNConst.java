/*
 * Stand-in for the PlayPhone game network constants (com.playphone.psgn.PSGNConst), which no registry serves.
 */
package com.playphone.psgn;

public final class PSGNConst {
	public static final String PROPERTY_SECRET_KEY = "secret_key";
	public static final String PROPERTY_PLAY_MARKET_PUB_KEY = "play_market_pub_key";
}
