/*
 * End-to-end tests that unlock codes, the trial request and the Pro purchase are refused unless a
 * purchase completes. Each test starts from the main menu or the upgrade screen, follows the
 * screens it opens, and checks both the dialogs shown and the flags stored in ZKDatabase.
 * StoreBilling's purchased state is reset after every test. The trial test runs a local
 * LicenceServer and waits for the expiry toast posted from a worker thread.
 */
package com.zk.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;

import com.zk.metrics.billing.StoreBilling;
import com.zk.metrics.service.ThroughputService;

import licenceserver.LicenceServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Unlock, the 30-day trial and Purchase Pro stay in force: every way in is refused here. */
public class LicenceTest extends AppTestBase {

	@After
	public void notPurchased() {
		// setPurchased is static, so without this reset one test's purchase would carry into the
		// next.
		StoreBilling.setPurchased(false);
	}

	@Test
	public void unlockRefusesTypedAndEmptyCodes() throws Exception {
		Activity menu = start(MainMenuList.class);
		// Row 6 is "Unlock Full Version" in MainMenuList's items.
		tapRow(menu, 6);
		Activity unlock = follow(menu);
		assertEquals("Unlock Full Version", title(unlock));
		type(unlock, R.id.txtName, "123456");
		click(unlock, R.id.unlockButton);
		assertEquals("ERROR", shadowOf(dialog()).getTitle().toString());
		assertEquals("You have entered an invalid code", dialogMessage());
		// An empty code must give the same error as a typed one.
		type(unlock, R.id.txtName, "");
		click(unlock, R.id.unlockButton);
		assertEquals("You have entered an invalid code", dialogMessage());
		// The empty string shows the flag was never written.
		assertEquals("", db.get_IsUnlocked());
	}

	@Test
	public void trialRequestIsRefusedAndStored() throws Exception {
		// Sets a line number on the TelephonyManager shadow so the trial flow has one to read.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234");
		LicenceServer server = new LicenceServer(LicenceServer.PORT);
		server.start();
		Activity menu = start(MainMenuList.class);
		try {
			// Row 7 opens Upgrade_To_Pro; its button1 starts the trial request and returns to the
			// main menu.
			tapRow(menu, 7);
			Activity upgrade = follow(menu);
			click(upgrade, R.id.button1);
			menu = follow(upgrade);
			// The answer arrives on a worker thread; waitFor idles the looper so the toast gets
			// posted, within 15 s.
			waitFor(() -> "Your 30 day trial has expired, reverting to Free version".equals(ShadowToast.getTextOfLatestToast()), 15000);
		} finally {
			server.stop();
		}
		assertEquals("false", db.get_IsUnlocked());
		assertEquals("true", db.get_Is30DayTrialExpired());
		// The trial button is hidden once the trial has expired.
		assertEquals(View.GONE, start(Upgrade_To_Pro.class).findViewById(R.id.button1).getVisibility());
		// With the flag "false", row 1 shows the alert and opens nothing.
		tapRow(menu, 1);
		assertEquals("Full Version Required", shadowOf(dialog()).getTitle().toString());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void trialWithoutTheServiceStoresNothing() throws Exception {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234");
		Activity upgrade = start(Upgrade_To_Pro.class);
		click(upgrade, R.id.button1);
		assertTrue(follow(upgrade) instanceof MainMenuList);
		// No server runs here; the pause gives a background request time to finish before checking
		// that nothing was stored.
		Thread.sleep(1000);
		assertEquals("", db.get_IsUnlocked());
		assertEquals("", db.get_Is30DayTrialActivated());
	}

	@Test
	public void purchaseIsNotCompleted() throws Exception {
		Activity upgrade = start(Upgrade_To_Pro.class);
		// button2 of Upgrade_To_Pro leads to Purchase_Pro.
		click(upgrade, R.id.button2);
		Activity purchase = follow(upgrade);
		assertEquals("Purchase Pro", title(purchase));
		click(purchase, R.id.button1);
		assertEquals("Purchase Not Completed", shadowOf(dialog()).getTitle().toString());
		assertNull(shadowOf(purchase).getNextStartedActivity());
		assertEquals("", db.get_IsProActive());
	}

	@Test
	public void completedPurchaseRunsTheProStart() throws Exception {
		StoreBilling.setPurchased(true);
		db.set_TermsAccepted("true");
		Activity purchase = start(Purchase_Pro.class);
		click(purchase, R.id.button1);
		Activity splash = follow(purchase);
		assertTrue(splash instanceof SplashScreen_Pro);
		// The Pro start launches ThroughputService as well as the splash screen.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(service);
		assertEquals(ThroughputService.class.getName(), service.getComponent().getClassName());

		// The splash leads to Create_Upload_Files, which in turn leads to the main menu.
		Activity files = StartupTest.awaitNext(splash);
		assertTrue(files instanceof Create_Upload_Files);
		assertTrue(splash.isFinishing());
		assertEquals("true", db.get_IsProActive());
		assertEquals("true", db.get_IsUnlocked());
		Activity menu = StartupTest.awaitNext(files);
		GridView grid = (GridView) menu.findViewById(R.id.gridView1);
		// Once Pro is active, row 7 (Upgrade To Pro) has an animation and row 6 (Unlock) has none.
		assertNotNull(grid.getAdapter().getView(7, null, grid).getAnimation());
		assertNull(grid.getAdapter().getView(6, null, grid).getAnimation());
	}
}
