// Stand-in for Google Play services' GoogleApiClient (not served on Maven Central):
// the connection to the games service, kept on this device; it knows whether the player is signed in,
// and holds what the service keeps for the player: the best score for each leaderboard id.
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
	boolean mConnected = false;
	public final Map<String, Long> mBestScores = new HashMap<>();

	/**
	 * The connection is made at once here; the real connect is asynchronous.
	 */
	public void connect() { mConnected = true; }

	public boolean isConnected() { return mConnected; }
}
