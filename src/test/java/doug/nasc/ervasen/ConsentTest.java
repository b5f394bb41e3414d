/*
 * Drives MainActivity under Robolectric to check the consent dialog shown half a second after
 * start, the answer kept as the "OKTERMO" flag in the "GDPR" preferences, and the menu's About,
 * Close, back and revoke actions. start() builds and sets up the activity, then moves the main
 * looper's clock 500 ms ahead so the delayed consent check runs. click() presses a dialog button
 * and runs whatever that posted, and menu() chains the two to reach the menu with consent given.
 * Assertions read the latest dialog Robolectric recorded, so the order of starts and clicks
 * decides which dialog each one sees.
 */
package doug.nasc.ervasen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Start, consent and menu, through MainActivity as Robolectric starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

	/** Starts the app and lets the 500 ms consent check run. */
	static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs tasks posted up to 500 ms ahead on the main looper without real waiting; less than
		// 500 leaves the consent check pending, as the first test shows with 400.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return activity;
	}

	static boolean accepted(MainActivity activity) {
		// A missing key counts as accepted (default true), so this tells refusal apart only once
		// an answer was stored; the tests call it only after a button press.
		return activity.getSharedPreferences("GDPR", Context.MODE_PRIVATE).getBoolean("OKTERMO", true);
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The idle runs what the button's listener posted, such as the dialog's dismissal or the
		// menu setup, before the test asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void firstStartShowsConsentTextWithLinkAfterHalfASecond() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		// At 400 ms nothing has been shown yet; the next 100 ms bring the clock to 500 and the
		// dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Herbs", shadowOf(dialog).getTitle().toString());
		assertEquals("NO, Leave.", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("YES, Continue.", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		TextView text = (TextView) shadowOf(dialog).getView();
		assertTrue(text.getText().toString().contains("ads"));
		// Spans over the whole text: there must be exactly one link, and it must be an https one.
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertTrue(links[0].getURL().startsWith("https://"));
	}

	@Test
	public void yesStoresConsentShowsMenuAndNextStartSkipsDialog() {
		MainActivity activity = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog, AlertDialog.BUTTON_POSITIVE);

		assertTrue(accepted(activity));
		// Screen 1 is the menu, the one holding btStart.
		assertEquals(1, activity.screen);
		assertNotNull(activity.findViewById(R.id.btStart));

		MainActivity again = start();
		// This is the same dialog object as before, so the second start, reading the stored
		// consent, showed no new dialog.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, again.screen);
		assertNotNull(again.findViewById(R.id.btStart));
	}

	@Test
	public void noStoresRefusalAndFinishes() {
		MainActivity activity = start();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);

		assertFalse(accepted(activity));
		assertTrue(activity.isFinishing());
	}

	/** Starts with consent given and the menu showing. */
	static MainActivity menu() {
		MainActivity activity = start();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		return activity;
	}

	@Test
	public void aboutOpensDialog() {
		MainActivity activity = menu();
		activity.findViewById(R.id.btSobre).performClick();

		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals("Sobre", shadowOf(about).getTitle().toString());
		assertTrue(shadowOf(about).getMessage().toString().contains("herbs"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void closeAndBackOnMenuFinishWithoutDestroyingThemselves() {
		// Counts the destroyed events that reach the application; only the system destroys.
		final int[] destroyed = {0};
		// Registered before menu() so that the events of both activities started below are
		// counted.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityDestroyed(Activity a) { destroyed[0]++; }
			@Override public void onActivityCreated(Activity a, Bundle b) {}
			@Override public void onActivityStarted(Activity a) {}
			@Override public void onActivityResumed(Activity a) {}
			@Override public void onActivityPaused(Activity a) {}
			@Override public void onActivityStopped(Activity a) {}
			@Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		});
		MainActivity activity = menu();
		activity.findViewById(R.id.btFechar).performClick();
		assertTrue(activity.isFinishing());

		MainActivity other = menu();
		other.onBackPressed();
		assertTrue(other.isFinishing());
		// Both activities are finishing, yet no destroyed event arrived.
		assertEquals(0, destroyed[0]);
	}

	@Test
	public void revokeStoresRefusalFinishesAndNextStartAsksAgain() {
		MainActivity activity = menu();
		// Kept to prove that the revoke button opens a dialog of its own.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.revokeButton).performClick();

		AlertDialog revoke = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, revoke);
		assertEquals("REVOKE", revoke.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("YES, Continue.", revoke.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The negative button here is REVOKE; it stores refusal as NO does.
		click(revoke, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(accepted(activity));
		assertTrue(activity.isFinishing());

		// With refusal stored, a fresh start asks again: a new dialog with the first-start
		// buttons.
		start();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(revoke, asked);
		assertEquals("NO, Leave.", asked.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}
}
