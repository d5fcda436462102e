/*
 * Runs MainActivity headless under Robolectric for a list of taps and prints the visible screen
 * after each step. print walks the decor view tree depth-first, printing only shown views: text,
 * picture resource names, animation state and progress. It then prints the open dialog's tree the
 * same way, the sound that is playing, and any activities started since the last print. openDialog
 * is shared with MainActivityTest.
 */
package com.valrolio.speedeyes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The launcher: the host's part only. Starts MainActivity as Android would, then does each step of
 * -Dtaps (a view id name, tapped in the open dialog if one shows, else on the screen, if it is shown
 * there; or "wait", 1.1 s on the main looper) and prints what shows after each.
 * mvn test -Dtest=Start -Dtaps=btnBegin,wait,btnReset
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	MainActivity mActivity;

	@Test
	public void start() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		print("start");
		// An unset property splits into one empty step, which is skipped.
		for (String step : System.getProperty("taps", "").split(",")) {
			if (step.isEmpty())
				continue;
			if (step.equals("wait"))
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			else {
				// An unknown name gives id 0, so findViewById returns null and the step is
				// reported as not shown.
				int id = mActivity.getResources().getIdentifier(step, "id", mActivity.getPackageName());
				// While a dialog is open, only its views are searched, so views on the screen
				// behind it cannot be tapped.
				View v = openDialog() != null ? openDialog().findViewById(id) : mActivity.findViewById(id);
				if (v == null || !v.isShown()) {
					System.out.println("== " + step + ": not shown, not tapped");
					continue;
				}
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			print(step);
		}
	}

	static Dialog openDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	void print(String step) {
		System.out.println("== " + step + "\nscreen:");
		show(mActivity.getWindow().getDecorView());
		if (openDialog() != null) {
			System.out.println("dialog:");
			show(openDialog().getWindow().getDecorView());
		}
		if (mActivity.mMediaPlayer != null && mActivity.mMediaPlayer.isPlaying())
			System.out.println("playing: " + mActivity.getResources().getResourceEntryName(shadowOf(mActivity.mMediaPlayer).getSourceResId()));
		// Draining the started-activity queue prints each opened intent once, at the step that
		// opened it.
		for (Intent i; (i = shadowOf(mActivity).getNextStartedActivity()) != null; )
			System.out.println("opened: " + i.toUri(0));
	}

	void show(View v) {
		if (!v.isShown())
			return;
		// Views with no id are printed without a name.
		String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + ": " : "";
		if (v instanceof TextView)
			System.out.println("  " + name + ((TextView) v).getText());
		else if (v instanceof ImageView) {
			// An empty ImageView, or a drawable not loaded from a resource, gives 0 and prints as
			// blank.
			int res = ((ImageView) v).getDrawable() == null ? 0 : shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
			System.out.println("  " + name + (res > 0 ? v.getResources().getResourceEntryName(res) : "(blank)")
					+ (v.getAnimation() == mActivity.animOut ? " (slid out)" : ""));
		} else if (v instanceof ProgressBar)
			System.out.println("  " + name + ((ProgressBar) v).getProgress() + "/100");
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				show(((ViewGroup) v).getChildAt(i));
	}
}
