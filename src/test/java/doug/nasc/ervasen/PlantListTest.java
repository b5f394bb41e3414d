/*
 * Exercises the plant list through MainActivity: the loading screen, the side letter index, the
 * delayed search, favourites, the plant info dialog and the back path through an interstitial to
 * the menu. Screens are told apart by activity.screen: 1 is the menu, 2 the list and 3 the loading
 * screen. Because background threads sleep in real time, waitFor and pause let the real clock run
 * while idling the main looper, so that what those threads post reaches the UI. open and back move
 * between menu and list and return only once the target screen is showing, and the helpers read
 * names, letters and checkboxes from the laid-out child views.
 */
package doug.nasc.ervasen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The plant list, through MainActivity as Robolectric starts it. The loading screen and the
 * search wait in real time on background threads, so these tests sleep.
 */
@RunWith(RobolectricTestRunner.class)
public class PlantListTest {

	/**
	 * The full list in display order; Ênula-campana comes last, though the side index files it
	 * under E.
	 */
	static final List<String> ALL = Arrays.asList("Alecrim", "Alho", "Camomila", "Erva-doce",
			"Hortelã-pimenta", "Sálvia", "Ênula-campana");

	/** Starts the app with consent given, on the menu. */
	static MainActivity launch() {
		// commit writes before returning, so the start below already finds consent and goes to the
		// menu without a dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("GDPR", Context.MODE_PRIVATE).edit().putBoolean("OKTERMO", true).commit();
		return ConsentTest.start();
	}

	/** Lets real time pass while the main looper runs what is posted to it. */
	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked first, so one already true costs no wait; past the deadline
		// fail throws and ends the loop.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("not reached in " + millis + " ms");
			}
			Thread.sleep(20);
			// Runs what background threads posted during the 20 ms sleep.
			ShadowLooper.idleMainLooper();
		}
	}

	static void pause(long millis) throws InterruptedException {
		Thread.sleep(millis);
		// Moves real time and the looper clock by the same span, so that both thread sleeps and
		// delayed posts advance.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Menu, start: waits through the loading screen for the list. */
	static void open(MainActivity activity) throws InterruptedException {
		activity.findViewById(R.id.btStart).performClick();
		waitFor(() -> activity.screen == 2, 5000);
		// Gives the work posted after the switch to the list 100 ms of looper time to run before
		// anything is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Back on the list: waits through the loading screen for the menu. */
	static void back(MainActivity activity) throws InterruptedException {
		activity.onBackPressed();
		waitFor(() -> activity.screen == 1, 5000);
	}

	static List<String> names(MainActivity activity) {
		List<String> names = new ArrayList<String>();
		// Reads the child views, not the adapter, so only rows that are laid out count.
		for (int i = 0; i < activity.listView.getChildCount(); i++) {
			names.add(((TextView) activity.listView.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	static View row(MainActivity activity, String name) {
		// A missing name gives index -1, and getChildAt then returns null.
		return activity.listView.getChildAt(names(activity).indexOf(name));
	}

	static CheckBox box(MainActivity activity, String name) {
		return row(activity, name).findViewById(R.id.rm_btn);
	}

	static String letters(MainActivity activity) {
		LinearLayout side = activity.findViewById(R.id.side_index);
		String letters = "";
		for (int i = 0; i < side.getChildCount(); i++) {
			// Each side entry is expected to hold one letter, so a letter's place in this string
			// is its child index, which tapLetter uses.
			letters += ((TextView) side.getChildAt(i)).getText();
		}
		return letters;
	}

	static void tapLetter(MainActivity activity, String letter) {
		LinearLayout side = activity.findViewById(R.id.side_index);
		side.getChildAt(letters(activity).indexOf(letter)).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Types into the search field and waits until the search has run; returns the wait. */
	static long search(MainActivity activity, String text) throws InterruptedException {
		long start = System.currentTimeMillis();
		activity.searchField.setText(text);
		// Waits until the searching flag drops; the time returned includes the quiet period before
		// the search runs.
		waitFor(() -> !activity.searching, 5000);
		long waited = System.currentTimeMillis() - start;
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return waited;
	}

	@Test
	public void startShowsLoadingThenAllNamesBannerAndSideIndex() throws Exception {
		MainActivity activity = launch();
		activity.findViewById(R.id.btStart).performClick();
		assertEquals(3, activity.screen);
		pause(1500);
		assertEquals(3, activity.screen);
		waitFor(() -> activity.screen == 2, 3000);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		assertEquals(ALL, names(activity));
		assertSame(activity.findViewById(R.id.adMob), activity.adView.getParent());
		// Ênula-campana is filed under the plain E.
		assertEquals("ACEHS", letters(activity));
	}

	@Test
	public void sideIndexJumpsToLetterInTheListShownAlsoAfterBackAndStart() throws Exception {
		MainActivity activity = launch();
		open(activity);
		tapLetter(activity, "E");
		// Erva-doce, the first E name, sits at position 3 of ALL.
		assertEquals(3, activity.listView.getSelectedItemPosition());

		// The favourites list has its own letters and positions.
		box(activity, "Camomila").performClick();
		box(activity, "Sálvia").performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		pressFavs(activity);
		// Only Camomila and Sálvia are favourites, so only their letters show and S maps to
		// position 1 there.
		assertEquals("CS", letters(activity));
		tapLetter(activity, "S");
		assertEquals(1, activity.listView.getSelectedItemPosition());

		back(activity);
		open(activity);
		assertEquals("ACEHS", letters(activity));
		tapLetter(activity, "S");
		// Back on the full list the index is rebuilt: S is Sálvia at position 5 again.
		assertEquals(5, activity.listView.getSelectedItemPosition());
	}

	@Test
	public void searchShowsNamesStartingWithTextAfterQuietPeriod() throws Exception {
		MainActivity activity = launch();
		open(activity);
		// At least 800 ms pass before the result; matching ignores case, so "aL" gives the names
		// starting with Al.
		assertTrue(search(activity, "aL") >= 800);
		assertEquals(Arrays.asList("Alecrim", "Alho"), names(activity));

		search(activity, "");
		assertEquals(ALL, names(activity));
		search(activity, "x");
		// A text that no name starts with leaves the list empty.
		assertEquals(0, activity.listView.getCount());
	}

	static int storedFavorite(MainActivity activity, String name) {
		// Reads the flag straight from the database file, so the assertion checks what was
		// written, not what the checkbox shows.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("basept.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT is_favorites FROM plantes WHERE nom=?", new String[]{name});
		cursor.moveToFirst();
		int value = cursor.getInt(0);
		cursor.close();
		db.close();
		return value;
	}

	@Test
	public void favouriteIsStoredAndKeptAfterBackAndRestart() throws Exception {
		MainActivity activity = launch();
		open(activity);
		assertFalse(box(activity, "Camomila").isChecked());
		box(activity, "Camomila").performClick();
		// Runs what the checkbox click posted before the box and the stored flag are read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(box(activity, "Camomila").isChecked());
		assertEquals(1, storedFavorite(activity, "Camomila"));

		back(activity);
		open(activity);
		// The reopened list reads favourites from storage again, which keeps Camomila checked and
		// Alho unchecked.
		assertTrue(box(activity, "Camomila").isChecked());
		assertFalse(box(activity, "Alho").isChecked());

		MainActivity again = launch();
		open(again);
		assertTrue(box(again, "Camomila").isChecked());
	}

	static void pressFavs(MainActivity activity) {
		activity.favButton.performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	@Test
	public void favsButtonTogglesBetweenFavouritesInRedAndAllInBlack() throws Exception {
		MainActivity activity = launch();
		open(activity);
		assertEquals("FAVs", activity.favButton.getText().toString());
		pressFavs(activity);
		// Nothing is a favourite yet, so the favourites view is empty; the red text marks that
		// favourites are showing.
		assertEquals(0, activity.listView.getCount());
		assertEquals(Color.RED, activity.favButton.getCurrentTextColor());
		pressFavs(activity);
		assertEquals(ALL, names(activity));
		assertEquals(Color.BLACK, activity.favButton.getCurrentTextColor());

		box(activity, "Alho").performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		pressFavs(activity);
		assertEquals(Arrays.asList("Alho"), names(activity));

		// A new list starts with all names, so one press shows the favourites again.
		back(activity);
		open(activity);
		pressFavs(activity);
		assertEquals(Arrays.asList("Alho"), names(activity));
	}

	@Test
	public void tapOnRowShowsPlantInfoWithArticle() throws Exception {
		MainActivity activity = launch();
		open(activity);
		row(activity, "Alecrim").performClick();
		ShadowLooper.idleMainLooper();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Alecrim", shadowOf(dialog).getTitle().toString());
		String info = ((TextView) dialog.findViewById(R.id.html)).getText().toString();
		for (String part : new String[]{"Latin", "Rosmarinus officinalis", "Use", "Folhas e sumidades floridas",
				"Indications", "Digestão lenta", "Description", "Arbusto aromático", "Alecrim na cozinha", "As folhas"}) {
			assertTrue(part, info.contains(part));
		}
		// No field of the article came out as the text "null".
		assertFalse(info.contains("null"));
	}

	@Test
	public void backOnListShowsInterstitialOnceThenMenuAndBannerMoves() throws Exception {
		MainActivity activity = launch();
		open(activity);
		activity.onBackPressed();
		// The first back goes to the loading screen; a second back while loading keeps it there
		// and does not finish the activity.
		assertEquals(3, activity.screen);
		activity.onBackPressed();
		assertEquals(3, activity.screen);
		assertFalse(activity.isFinishing());
		waitFor(() -> activity.screen == 1, 5000);
		// The interstitial's close showed the menu.
		assertFalse(activity.showAdAfterLoading);
		assertNotNull(activity.findViewById(R.id.btStart));

		open(activity);
		// The banner is back under adMob on the reopened list.
		assertSame(activity.findViewById(R.id.adMob), activity.adView.getParent());
		// The second back in the same activity also ends on the menu.
		back(activity);
		assertNotNull(activity.findViewById(R.id.btStart));
	}
}
