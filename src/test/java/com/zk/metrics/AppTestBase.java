/*
 * Base for Robolectric tests that drive screens as a user would. Each test resets the ZKDatabase
 * singleton, starts an activity through its lifecycle, follows the intent it fires next, and reads
 * the header, grid rows and dialogs. Work on real threads is awaited by idling the main looper in
 * a polling loop.
 */
package com.zk.metrics;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zk.metrics.database.ZKDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Starts screens as the app does and reads what they show. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ZKDatabase db;

	/** ZKDatabase keeps the first Context for the whole process; each test gets a fresh one. */
	@Before
	public void freshDatabase() throws Exception {
		// Clears the private static field by reflection; renaming sDatabase in ZKDatabase breaks
		// every test built on this class.
		Field instance = ZKDatabase.class.getDeclaredField("sDatabase");
		instance.setAccessible(true);
		instance.set(null, null);
		// Recreated on Robolectric's application, so no instance from an earlier test carries
		// over.
		ZKDatabase.createDatabase(org.robolectric.RuntimeEnvironment.getApplication());
		db = ZKDatabase.instance();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent());
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Naming the component lets follow read the class back from getComponent.
		intent.setClassName("com.zk.metrics", screen.getName());
		// setup runs create, start, postCreate, resume and visible, so onCreate's views and
		// listeners exist on return.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the given one started last, started in turn. */
	@SuppressWarnings("unchecked")
	protected static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so a second call sees the one
		// after.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		// The same intent is passed on, so the new screen keeps its extras.
		return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	protected static void idle() {
		// Runs posted UI work, such as runOnUiThread appends from worker threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (work runs on real threads). */
	protected static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		// The condition is checked before the deadline test, so one that turns true on the last
		// pass still succeeds. Example: with 15000 it polls about every 50 ms until 15 s have
		// passed.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	protected static String title(Activity a) {
		// The title TextView sits inside the included loginHeader.
		return ((TextView) a.findViewById(R.id.loginHeader).findViewById(R.id.headerTitle)).getText().toString();
	}

	protected static String[] rows(Activity a) {
		ListAdapter adapter = ((GridView) a.findViewById(R.id.gridView1)).getAdapter();
		String[] rows = new String[adapter.getCount()];
		for (int i = 0; i < rows.length; i++) {
			// String.valueOf turns a null item into "null" instead of throwing.
			rows[i] = String.valueOf(adapter.getItem(i));
		}
		return rows;
	}

	protected static void tapRow(Activity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		// Passes a null view; the grid listeners shown read only the position.
		grid.performItemClick(null, position, position);
	}

	protected static void click(Activity a, int id) {
		View view = a.findViewById(id);
		if (view == null) {
			// Falls back to the header, where ids such as the mainmenu view live.
			view = a.findViewById(R.id.loginHeader).findViewById(id);
		}
		view.performClick();
	}

	/**
	 * boxId names a container; the EditText is its inner editBox.
	 */
	protected static void type(Activity a, int boxId, String text) {
		((EditText) a.findViewById(boxId).findViewById(R.id.editBox)).setText(text);
	}

	protected static AlertDialog dialog() {
		// Returns the most recently shown dialog, so checks read what the latest step showed.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}
}
