/*
 * Opens the plant database through PlantDatabase before every test and checks favourite toggling
 * and name search on it. toggleFavorite returns the new stored flag as "1" or "0", and the tests
 * call loadFavorites after each toggle before reading favorites or getFavorites. getFavorites
 * gives null, not an empty array, when nothing is a favourite.
 */
package doug.nasc.ervasen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * PlantDatabase's rules that the plant list rests on, on a copy of the shipped asset.
 */
@RunWith(RobolectricTestRunner.class)
public class PlantDatabaseTest {

	PlantDatabase database;

	@Before
	public void open() {
		database = new PlantDatabase(RuntimeEnvironment.getApplication());
		database.openPlantDatabase();
	}

	@Test
	public void toggleFavoriteFlipsStoredValueBothWays() {
		assertNull(database.getFavorites());
		assertEquals("1", database.toggleFavorite("Sálvia"));
		database.loadFavorites();
		assertEquals(Arrays.asList("Sálvia"), database.favorites);
		assertArrayEquals(new String[]{"Sálvia"}, database.getFavorites());

		assertEquals("0", database.toggleFavorite("Sálvia"));
		database.loadFavorites();
		assertEquals(0, database.favorites.size());
		assertNull(database.getFavorites());
	}

	@Test
	public void searchCapitalisesAccentedFirstLetter() {
		// SQLite's LIKE ignores case only for ASCII, so "ê" must become "Ê" to match.
		assertArrayEquals(new String[]{"Ênula-campana"}, database.searchPlants("êNULA"));
		// No name starts with "Zz", and no match gives null rather than an empty array.
		assertNull(database.searchPlants("Zz"));
	}
}
