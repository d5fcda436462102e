// Stand-in for Google Play Games' leaderboards: keeps, for each leaderboard id, the best score
// submitted while signed in; the board is an Intent that names it and carries that score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final class Leaderboards {
		/**
		 * When signed out, the score is silently dropped here; the real call throws
		 * IllegalStateException.
		 */
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			if (client.isConnected())
				client.mBestScores.merge(leaderboardId, score, Math::max);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
					.putExtra("leaderboard", leaderboardId).putExtra("best", client.mBestScores.get(leaderboardId));
		}
	}
}
