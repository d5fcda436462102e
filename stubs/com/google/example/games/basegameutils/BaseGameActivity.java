// Stand-in for the Play Games sample helper BaseGameActivity: owns one GoogleApiClient, starts
// signed out, and a user-started sign-in signs the local player in with no network.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
	private final GoogleApiClient mClient = new GoogleApiClient();

	public GoogleApiClient getApiClient() { return mClient; }

	public boolean isSignedIn() { return mClient.isConnected(); }

	/**
	 * Sign-in succeeds at once here and onSignInFailed is never called; the real sign-in can fail.
	 */
	public void beginUserInitiatedSignIn() {
		mClient.connect();
		onSignInSucceeded();
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();
}
