/*
 * Robolectric tests that drive MainActivity only through its views and public fields, with a fresh
 * activity launched before each test. tap clicks a view and then runs the main-looper work that is
 * due, so the click's effects can be checked at once. answer and play decide which button is right
 * by comparing mViTriHienTai, the picture now shown, with mSoLienTruoc, the one before it. The
 * game-over dialog is found with Start.openDialog, and leaderboard state is read back from the
 * Games stub through board.
 */
package com.valrolio.speedeyes;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity a;

	@Before
	public void setUp() {
		// ShadowMediaPlayer rejects a data source that has no MediaInfo, so giving an empty one
		// for every source lets the activity load any raw sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		a = start();
	}

	static MainActivity start() {
		// setup runs create through resume and makes the activity visible, and then window focus
		// is delivered, so tests see the state after both.
		return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
	}

	static void tap(View v) {
		v.performClick();
		// idle runs only tasks that are already due, so timer ticks posted with a delay stay
		// pending until a test moves the clock with idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int picture(ImageView v) {
		// Gives the resource id the drawable was loaded from, so pictures can be compared with
		// R.drawable or mLstImage ids.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Taps Yes or No, rightly or not, for the picture shown; returns the button tapped. */
	Button answer(boolean right) {
		// When the picture repeats, Yes is right. For example, if the indexes are equal and right
		// is false, the comparison gives true != false, so No is tapped.
		Button b = (a.mViTriHienTai == a.mSoLienTruoc) == right ? a.mBtnYes : a.mBtnNo;
		tap(b);
		return b;
	}

	/**
	 * Taps Begin, gives score right answers, then one wrong one, so the game ends with exactly
	 * that score.
	 */
	void play(int score) {
		tap(a.mBtnBegin);
		for (int i = 0; i < score; i++)
			answer(true);
		answer(false);
	}

	long board() {
		// Reads the stub's "best" extra. When nothing was submitted the extra is null, so
		// getLongExtra returns -1.
		return Games.Leaderboards.getLeaderboardIntent(a.getApiClient(), a.getString(R.string.leaderboard_id))
				.getLongExtra("best", -1);
	}

	@Test
	public void launchShowsTheStartScreen() {
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		int background = ((ColorDrawable) a.mPanelMain.getBackground()).getColor();
		Set<Integer> colours = new HashSet<>();
		for (int c : a.mLstColor)
			colours.add(a.getColor(c));
		// The test checks only that the background is one of the mLstColor colours, not which one.
		assertTrue(colours.contains(background));
		assertEquals(a.mLstImage[a.mViTriHienTai], picture(a.mImageView1));
		assertNull(a.mImageView2.getDrawable());
		assertEquals("0", a.mTxtDiem.getText().toString());
		assertEquals(View.VISIBLE, a.mPanelBegin.getVisibility());
		assertEquals(View.GONE, a.mPanelButton.getVisibility());
		assertEquals(100, a.mProgressBar.getProgress());
		assertEquals(R.drawable.icon_volume_on, picture(a.mBtnSound));
		assertTrue(a.mPanelMain.getWidth() > 0);
		// The button area is as tall as half the panel's width. This needs a real laid-out width,
		// which is why the width is checked first.
		assertEquals(a.mPanelMain.getWidth() / 2, a.mRelaytiveButton.getLayoutParams().height);
		assertTrue(a.onCreateOptionsMenu(new RoboMenu(a)));
	}

	@Test
	public void beginDealsTheNextPictureAndStartsTheTimer() {
		int first = a.mViTriHienTai;
		tap(a.mBtnBegin);
		assertEquals(View.VISIBLE, a.mPanelButton.getVisibility());
		assertEquals(View.GONE, a.mPanelBegin.getVisibility());
		// Begin moves the start picture into the "previous" slot, so the first answer is judged
		// against it.
		assertEquals(first, a.mSoLienTruoc);
		assertEquals(a.mLstImage[a.mViTriHienTai], picture(a.mImageView2));
		assertSame(a.animIn, a.mImageView2.getAnimation());
		assertSame(a.animOut, a.mImageView1.getAnimation());
		// Progress has already dropped below 100, so the timer started during the idle that
		// follows the tap.
		assertTrue(a.mProgressBar.getProgress() < 100);
	}

	@Test
	public void rightAnswersOfBothButtonsScoreWithTheJumpSound() {
		tap(a.mBtnBegin);
		Set<Button> used = new HashSet<>();
		// Runs until Yes and No have each been a right answer at least once; score is the expected
		// total after each answer.
		for (int score = 1; used.size() < 2; score++) {
			int shown = a.mViTriHienTai;
			used.add(answer(true));
			assertEquals(String.valueOf(score), a.mTxtDiem.getText().toString());
			assertEquals(R.raw.jump, shadowOf(a.mMediaPlayer).getSourceResId());
			assertEquals(shown, a.mSoLienTruoc);
			assertNull(Start.openDialog());
		}
	}

	@Test
	public void aWrongAnswerOfEitherButtonEndsTheGame() {
		for (Button wrong : new Button[] { a.mBtnYes, a.mBtnNo }) {
			tap(a.mBtnBegin);
			// Yes is wrong on a new picture, No on a repeated one
			while ((a.mViTriHienTai == a.mSoLienTruoc) == (wrong == a.mBtnYes)) {
				answer(true);
				assertNull(Start.openDialog());
			}
			String score = a.mTxtDiem.getText().toString();
			tap(wrong);
			// The dialog shows the score from before the wrong tap.
			assertEquals(score, text(Start.openDialog(), R.id.txtNewScore));
			// Reset closes the dialog so the next button can be tried in a new game.
			tap(Start.openDialog().findViewById(R.id.btnReset));
		}
	}

	@Test
	public void theTimerCountsDownAndEndsTheGameWithNoAnswer() {
		tap(a.mBtnBegin);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		int left = a.mProgressBar.getProgress();
		// Progress below 50 after 500 ms, and game over by 1000 ms, bound the full countdown to
		// between 500 and 1000 ms.
		assertTrue(left > 0 && left < 50);
		assertNull(Start.openDialog());
		// Tapping the sound icon does not restart the countdown.
		tap(a.mBtnSound); // not an answer
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotNull(Start.openDialog());
	}

	@Test
	public void gameOverShowsOneDialogWithTheScoresAndReplayResets() {
		play(1);
		Dialog d = Start.openDialog();
		assertEquals(R.raw.game_over, shadowOf(a.mMediaPlayer).getSourceResId());
		assertEquals(0, a.mProgressBar.getProgress());
		assertEquals("1", text(d, R.id.txtNewScore));
		assertEquals("1", text(d, R.id.txtBestScore));
		// "Ad" is the text the AdView stub sets in loadAd, so this shows that the ad was
		// requested.
		assertEquals("Ad", text(d, R.id.adView));
		// Calling gameOver a second time must not show a second dialog.
		a.gameOver();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		tap(d.findViewById(R.id.btnReset));
		assertFalse(d.isShowing());
		assertEquals("0", a.mTxtDiem.getText().toString());
		assertEquals(View.VISIBLE, a.mPanelBegin.getVisibility());
		assertEquals(100, a.mProgressBar.getProgress());
	}

	@Test
	public void theBestIsSavedAndSubmittedOnlyWhenStrictlyBeaten() {
		a.getSharedPreferences(a.PREFERENCES_NAME, MODE_PRIVATE).edit().putInt(a.KEY_RMS_BEST_SCORE, 2).commit();
		a.beginUserInitiatedSignIn();
		// A score of 2 only equals the saved best of 2, so it is neither saved nor submitted and
		// the board stays at 0. The score of 3 that follows beats it.
		play(2);
		assertEquals("2", text(Start.openDialog(), R.id.txtBestScore));
		assertEquals(0, board());
		tap(Start.openDialog().findViewById(R.id.btnReset));
		play(3);
		assertEquals("3", text(Start.openDialog(), R.id.txtBestScore));
		assertEquals(3, board());
		assertEquals(3, a.getSharedPreferences(a.PREFERENCES_NAME, MODE_PRIVATE).getInt(a.KEY_RMS_BEST_SCORE, 0));
	}

	@Test
	public void theBoardOpensAfterSignInOrAtOnceWhenSignedIn() {
		play(1);
		// Signed out, nothing is submitted, so board gives -1.
		assertEquals(-1, board());
		// Signed out, the board button signs in first. The board that opens then carries 1, so the
		// score was submitted after sign-in.
		tap(Start.openDialog().findViewById(R.id.btnBoard));
		assertTrue(a.isSignedIn());
		assertEquals(1, shadowOf(a).getNextStartedActivity().getLongExtra("best", -1));
		tap(Start.openDialog().findViewById(R.id.btnBoard));
		assertNotNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void theSoundIconTogglesTheSavedSettingAndSilences() {
		tap(a.mBtnBegin);
		answer(true);
		MediaPlayer playing = a.mMediaPlayer;
		tap(a.mBtnSound);
		// Muting releases the player that was playing.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
		assertEquals(R.drawable.icon_volume_off, picture(a.mBtnSound));
		answer(true);
		// While muted, a right answer creates no new player.
		assertSame(playing, a.mMediaPlayer);
		// A second launch reads the saved mute setting.
		assertEquals(R.drawable.icon_volume_off, picture(start().mBtnSound));
		tap(a.mBtnSound);
		assertEquals(R.drawable.icon_volume_on, picture(a.mBtnSound));
	}

	@Test
	public void rateOpensTheStorePage() {
		tap(a.mBtnRate);
		assertEquals("market://details?id=com.valrolio.speedeyes", shadowOf(a).getNextStartedActivity().getDataString());
		// With this set, startActivity throws when no activity resolves the intent. The activity
		// records no start, so the failure is handled there.
		shadowOf(a.getApplication()).checkActivities(true); // no store app
		tap(a.mBtnRate);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
