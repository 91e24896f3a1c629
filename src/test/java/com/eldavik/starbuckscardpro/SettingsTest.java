package com.eldavik.starbuckscardpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.eldavik.starbuckscardpro.data.CardDatabaseHelper;
import com.eldavik.starbuckscardpro.notepad.NotepadDatabaseHelper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private SettingsActivity settings;
	private File backup;

	@Before
	public void setUp() throws Exception {
		Ui.paid();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Where the screen keeps its backup: fixed once its class is loaded.
		final java.lang.reflect.Field path = SettingsActivity.class.getDeclaredField("backupPath");
		path.setAccessible(true);
		backup = new File((String) path.get(null));
		backup.delete();
		settings = Ui.start(SettingsActivity.class, new Intent());
	}

	private static int count(SQLiteDatabase database, String table) {
		return database.query(table, null, null, null, null, null, null).getCount();
	}

	@Test
	public void summariesFollowTheChosenValues() {
		Ui.change(settings, "interval", "60");
		assertEquals("Currently: Every hour", settings.findPreference("interval").getSummary().toString());
		Ui.change(settings, "balance_notifications", "10");
		assertEquals("Currently: Balance below $10", settings.findPreference("balance_notifications").getSummary().toString());
	}

	@Test
	public void themeChangeAsksToRestartAndYesBringsTheListBackDark() {
		Ui.change(settings, "theme", "Theme.Black");
		assertEquals("Restart required", shadowOf(Ui.dialog()).getTitle().toString());
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
		Ui.insertCard(Ui.GREEN_CARD, Ui.GREEN_PIN, "Green", 25.5f);
		final MainActivity main = Ui.next(settings, MainActivity.class);
		assertEquals(android.R.style.Theme_Black_NoTitleBar, (int) shadowOf(main).callGetThemeResId());
	}

	@Test
	public void exportThenImportRestoresCardsRewardsAndNotes() throws Exception {
		Ui.click(settings, "import");
		assertEquals(settings.getString(R.string.error_restore_no_backup), Ui.message(Ui.dialog()));

		final SQLiteDatabase cards = new CardDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		final SQLiteDatabase notes = new NotepadDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		final long green = Ui.insertCard(Ui.GREEN_CARD, Ui.GREEN_PIN, "Green", 25.5f);
		Ui.insertCard(Ui.GOLD_CARD, Ui.GOLD_PIN, "Gold", 7.25f);
		final ContentValues reward = new ContentValues();
		reward.put("username", "gold@example.com");
		reward.put("level", "Gold");
		cards.insert("rewards", null, reward);
		final ContentValues note = new ContentValues();
		note.put("title", "Order");
		final long firstNote = notes.insert("notes", null, note);
		note.put("title", "Tips");
		notes.insert("notes", null, note);

		Ui.click(settings, "export");
		assertEquals(settings.getString(R.string.info_export_success), Ui.message(Ui.dialog()));
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		final String written = new String(Files.readAllBytes(backup.toPath()));
		assertFalse(written.contains(Ui.GREEN_CARD) || written.contains("Order"));
		assertTrue(settings.findPreference("import").isEnabled());

		cards.delete("cards", "_id=?", new String[] { Long.toString(green) });
		notes.delete("notes", "_id=?", new String[] { Long.toString(firstNote) });
		Ui.click(settings, "import");
		assertEquals(settings.getString(R.string.info_import_success), Ui.message(Ui.dialog()));
		final SQLiteDatabase restored = new CardDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		assertEquals(2, count(restored, "cards"));
		assertEquals(1, count(restored, "rewards"));
		assertEquals(2, count(new NotepadDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), "notes"));
		final MainActivity main = Ui.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(2, main.getListView().getAdapter().getCount());

		try (FileWriter damage = new FileWriter(backup)) {
			damage.write("not a backup");
		}
		Ui.click(settings, "import");
		assertEquals(settings.getString(R.string.error_restore_failed), Ui.message(Ui.dialog()));
		assertEquals(2, count(new CardDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), "cards"));

		// A backup that lacks its notes leaves everything as it was.
		try (FileWriter partial = new FileWriter(backup)) {
			partial.write("{\"cards\":[],\"rewards\":[]}");
		}
		Ui.click(settings, "import");
		assertEquals(settings.getString(R.string.error_restore_failed), Ui.message(Ui.dialog()));
		assertEquals(2, count(new CardDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), "cards"));
		assertEquals(2, count(new NotepadDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), "notes"));
	}
}
