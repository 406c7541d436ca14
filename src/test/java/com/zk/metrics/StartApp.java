/*
 * Steps the app from its launch screen to MainMenuList, one activity per pass of the loop. On
 * TermsAndConditions the loop clicks accept at once. On any other screen it waits until that
 * screen has itself started a successor, and only then prints it. follow then gives the next
 * activity, so every screen is printed while it is still the current one. The free-space setup
 * must come before SplashScreen starts, because the screens read storage stats as they open.
 */
package com.zk.metrics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The README's start command: launches SplashScreen as the launcher does, goes on as a first-time
 * user who accepts the terms, and prints each screen it reaches up to the main menu.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// The device's free space is this machine's.
		long free = Environment.getExternalStorageDirectory().getUsableSpace() / 4096;
		// registerStats takes ints, so the block count is capped at Integer.MAX_VALUE, which is
		// about 8 TiB at 4096 bytes a block. A larger disk would otherwise wrap to a negative
		// count.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), (int) Math.min(free, Integer.MAX_VALUE),
				(int) Math.min(free, Integer.MAX_VALUE), (int) Math.min(free, Integer.MAX_VALUE));
		Activity screen = start(SplashScreen.class);
		while (!(screen instanceof MainMenuList)) {
			final Activity current = screen;
			if (current instanceof TermsAndConditions) {
				print(current);
				System.out.println("  -> accept");
				click(current, R.id.unlockButton);
			} else {
				// The ten-minute limit leaves room for screens that create large upload files on a
				// real disk before moving on.
				waitFor(() -> shadowOf(current).peekNextStartedActivity() != null, 600000);
				print(current);
			}
			screen = follow(current);
		}
		print(screen);
	}

	private static void print(Activity screen) {
		StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName());
		// Only screens with a loginHeader get a title after their class name.
		View header = screen.findViewById(R.id.loginHeader);
		if (header != null) {
			out.append(": ").append(title(screen));
		}
		// A screen with a grid is printed as its rows. Any other screen is printed as the visible
		// text of its whole view tree.
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		if (grid != null) {
			for (String row : rows(screen)) {
				out.append("\n  ").append(row);
			}
		} else {
			texts(screen.getWindow().getDecorView(), header, out);
		}
		System.out.println(out);
	}

	/**
	 * Depth-first walk that appends each visible, non-empty TextView's text, buttons included. It
	 * skips the header and any invisible view, together with everything under them.
	 */
	private static void texts(View view, View header, StringBuilder out) {
		if (view == header || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n  ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), header, out);
			}
		}
	}
}
