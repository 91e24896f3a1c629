/*
 * Backs up, restores and configures the app's data from a preference screen built from the
 * preferences XML. exportBackup reads every row of the cards and rewards tables and the notes
 * table into one JSON object, encrypts it with AesCipher and writes it to a fixed file on external
 * storage; importBackup reverses that path and replaces all three tables inside database
 * transactions. onCreate and onResume route through onCreateSettingsActivity and
 * onResumeSettingsActivity and then hand the same callback to Kiwi, as every other lifecycle
 * method does. The preference rows are wired to listener classes, and request codes 0 to 2 come
 * back through onActivityResult.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.eldavik.starbuckscardpro.appwidget.StarbucksCardWidgetService;
import com.eldavik.starbuckscardpro.data.AesCipher;
import com.eldavik.starbuckscardpro.data.CardDatabaseHelper;
import com.eldavik.starbuckscardpro.data.NetworkUtils;
import com.eldavik.starbuckscardpro.notepad.NotepadDatabaseHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adjust application preferences.
 * 
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * Built once when the class loads, from the external storage root, and shared by exportBackup,
     * importBackup and hasBackup, so all three always look at the same file.
     */
    private static final String backupPath = Environment
            .getExternalStorageDirectory()
            + "/mycoffeecard/backup.bak";

    /**
     * Returns true only when the encrypted backup was fully written. Every failure path turns the
     * prepared success dialog into an alert with the matching error message, shows it and returns
     * false. The builder is made first so that each exit shows exactly one dialog.
     */
    final boolean exportBackup() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(R.string.info_export_success)
                .setTitle(R.string.preferences_export)
                .setPositiveButton(android.R.string.ok,
                        new ImportDoneClickListener(this));

        // Export needs storage mounted for writing, so MEDIA_MOUNTED_READ_ONLY is rejected here,
        // while importBackup accepts it.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            builder.setMessage(R.string.error_backup_sdcard_not_ready);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
            return false;
        }

        // write all cards, rewards and notes to a file
        try {
            // The written object has the shape {"cards":[...],"rewards":[...],"notes":[...]}.
            // importBackup reads back exactly these three keys and the same per-row field names.
            final JSONObject json = new JSONObject();
            final JSONArray jCards = new JSONArray();
            final JSONArray jRewards = new JSONArray();
            final JSONArray jNotes = new JSONArray();

            // Cards and rewards come from the CardDatabaseHelper database and notes from the
            // NotepadDatabaseHelper database, so two handles are open until both are closed
            // further down.
            final SQLiteOpenHelper cdh = new CardDatabaseHelper(this);
            final SQLiteDatabase cardDb = cdh.getReadableDatabase();

            final SQLiteOpenHelper ndh = new NotepadDatabaseHelper(this);
            final SQLiteDatabase noteDb = ndh.getReadableDatabase();

            // get all cards
            Cursor c = cardDb.query("cards", new String[] { "_id", "number",
                    "security_code", "name", "balance", "last_update" }, null,
                    null, null, null, null);
            try {
                // moveToFirst returns false on an empty table, so an empty table leaves its array
                // empty rather than entering the do/while with no row.
                if (c != null && c.moveToFirst()) {
                    do {
                        // reconstitute the card as a JSON object
                        try {
                            // Every column is read with getString, so numeric values are stored as
                            // strings. In Android's org.json a null value passed to put drops the
                            // key, so a NULL column is simply missing from the object, and the
                            // has() checks in importBackup then leave it out of the insert.
                            final JSONObject jCard = new JSONObject();
                            jCard.put(
                                    "_id",
                                    c.getString(c.getColumnIndex("_id")));
                            jCard.put("number", c.getString(c
                                    .getColumnIndex("number")));
                            jCard.put("security_code", c.getString(c
                                    .getColumnIndex("security_code")));
                            jCard.put(
                                    "name",
                                    c.getString(c.getColumnIndex("name")));
                            jCard.put("balance", c.getString(c
                                    .getColumnIndex("balance")));
                            jCard.put("last_update", c.getString(c
                                    .getColumnIndex("last_update")));
                            // add to the array
                            jCards.put(jCard);
                        } catch (JSONException e) {
                            // A failure here skips only the current row; the loop goes on and the
                            // remaining rows are still exported.
                            e.printStackTrace();
                        }
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null)
                    c.close();
            }

            // get all rewards
            Cursor rewardCursor = cardDb.query("rewards", new String[] { "_id",
                    "username", "password", "level", "next_free",
                    "next_level" }, null, null, null, null, null);
            try {
                if (rewardCursor != null && rewardCursor.moveToFirst()) {
                    do {
                        // reconstitute the reward as a JSON object
                        try {
                            final JSONObject jReward = new JSONObject();
                            jReward.put("_id", rewardCursor.getString(rewardCursor
                                    .getColumnIndex("_id")));
                            jReward.put("username", rewardCursor.getString(rewardCursor
                                    .getColumnIndex("username")));
                            jReward.put("password", rewardCursor.getString(rewardCursor
                                    .getColumnIndex("password")));
                            jReward.put("level", rewardCursor.getString(rewardCursor
                                    .getColumnIndex("level")));
                            jReward.put("next_free", rewardCursor.getString(rewardCursor
                                    .getColumnIndex("next_free")));
                            jReward.put("next_level", rewardCursor.getString(rewardCursor
                                    .getColumnIndex("next_level")));
                            // add to the array
                            jRewards.put(jReward);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (rewardCursor.moveToNext());
                }
            } finally {
                if (rewardCursor != null)
                    rewardCursor.close();
            }

            // get all notes
            Cursor noteCursor = noteDb.query("notes", new String[] { "_id", "title",
                    "content" }, null, null, null, null, null);
            try {
                if (noteCursor != null && noteCursor.moveToFirst()) {
                    do {
                        // reconstitute the note as a JSON object
                        try {
                            final JSONObject jNote = new JSONObject();
                            jNote.put("_id", noteCursor.getString(noteCursor
                                    .getColumnIndex("_id")));
                            jNote.put("title", noteCursor.getString(noteCursor
                                    .getColumnIndex("title")));
                            jNote.put("content", noteCursor.getString(noteCursor
                                    .getColumnIndex("content")));
                            // add to the array
                            jNotes.put(jNote);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (noteCursor.moveToNext());
                }
            } finally {
                if (noteCursor != null)
                    noteCursor.close();
            }

            // If these puts failed, the object would lack those keys and the backup would still be
            // written. importBackup would then reject that file, because getJSONArray throws for a
            // missing key.
            try {
                json.put("cards", jCards);
                json.put("rewards", jRewards);
                json.put("notes", jNotes);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // all done!
            cardDb.close();
            // Both handles are closed before encryption, so neither is left open on the early
            // return when encryption fails.
            noteDb.close();

            // encrypt before writing to the backup file
            String data;
            try {
                // The same literal appears in importBackup. Changing one without the other makes
                // decryption fail there, and import then falls back to parsing the raw file
                // contents.
                final String key = "REPLACE_WITH_BACKUP_KEY_32_CHARS";
                // Any exception from the cipher is caught below and reported as an I/O error.
                // Nothing is written in that case, so an existing backup file keeps its old
                // contents.
                data = AesCipher.encrypt(key, json.toString());
            } catch (Exception e) {
                // could not encrypt; do not write the backup file
                builder.setMessage(R.string.error_backup_io_error);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
                return false;
            }
            // write backup file
            final File destination = new File(backupPath);
            // Called with the absolute backup path before FileOutputStream opens it.
            // FileOutputStream truncates the file, so the previous backup is replaced, not
            // appended to.
            NetworkUtils.ensureFileExists(destination.getAbsolutePath());
            final OutputStream os = new FileOutputStream(destination);
            try {
                // getBytes uses the platform default charset, and importBackup decodes with new
                // String(buffer), which uses the same default.
                os.write(data.getBytes());
            } finally {
                os.close();
            }

        } catch (IOException e) {
            // something went wrong; show the user an alert
            builder.setMessage(R.string.error_backup_io_error);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
            return false;
        }

        // and tell the user that the backup succeeded
        builder.show();
        // The success dialog from the builder's initial settings is shown only on this path.
        return true;
    }

    /**
     * Returns true only after all three tables were replaced and committed. Card images and cached
     * files are cleared only after that, and the widget service is started last. Every failure
     * path shows an alert built from the same builder and returns false.
     */
    final boolean importBackup() {
        final File backup = new File(backupPath);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.preferences_import)
                .setMessage(R.string.info_import_success)
                .setPositiveButton(android.R.string.ok,
                        new DismissClickListener(this));

        // Reading works on read-only media, so both mounted states pass and only other states
        // abort.
        final String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)
                && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.error_restore_sdcard_not_ready);
            builder.show();
            return false;
        }

        // File.length returns 0 for a file that does not exist, so this single check covers both a
        // missing and an empty backup.
        if (backup.length() < 1) {
            // backup is missing or empty
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.error_restore_no_backup);
            builder.show();

            return false;
        }

        // replace all existing data with the backup
        try {
            // read in the backup file
            final byte[] buffer = new byte[(int) backup.length()];
            // The whole file is read into one array sized from its length. The cast to int limits
            // this to files under 2 GB.
            BufferedInputStream f = null;
            try {
                f = new BufferedInputStream(new FileInputStream(backup));
                // The stream is closed in finally. An IOException thrown while closing is
                // swallowed, so it never replaces the outcome of the read.
                f.read(buffer);
            } finally {
                if (f != null)
                    try {
                        f.close();
                    } catch (IOException ignored) {
                    }
            }

            // decrypt
            String data;
            // A cipher failure is not treated as an error: the buffer is taken as plain text and
            // handed to the JSON parser. A file written as unencrypted JSON therefore still
            // imports, while unreadable bytes fail at the parse step below.
            try {
                // decrypt the data
                final String key = "REPLACE_WITH_BACKUP_KEY_32_CHARS";
                final String encrypted = new String(buffer);
                data = AesCipher.decrypt(key, encrypted);
            } catch (Exception e) {
                // could not decrypt; fall back to the raw contents
                data = new String(buffer);
            }

            // A parse failure returns before any database is opened, so existing data is
            // untouched.
            JSONObject json = null;
            try {
                // convert backup into JSON from cleartext string
                json = new JSONObject(data);
            } catch (JSONException e) {
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(R.string.error_restore_failed);
                builder.show();
                return false;
            }

            // restore data
            final SQLiteOpenHelper dbHelper = new CardDatabaseHelper(this);
            // Writable handles for both databases are opened here, so the deletes and inserts
            // below can run.
            final SQLiteDatabase db = dbHelper.getWritableDatabase();

            final SQLiteOpenHelper ndbHelper = new NotepadDatabaseHelper(this);
            final SQLiteDatabase ndb = ndbHelper.getWritableDatabase();

            // Erase and restore in one transaction, so that a backup that fails to parse leaves
            // the previous data as it was.
            boolean restored = true;
            // There are two databases, so there are two separate transactions, both opened before
            // any delete. They are committed together or left to roll back together, keyed on the
            // single restored flag.
            db.beginTransaction();
            ndb.beginTransaction();

            // erase previous data
            db.delete("cards", null, null);
            // The deletes run inside the transactions, so they are undone whenever restored ends
            // up false.
            db.delete("rewards", null, null);
            ndb.delete("notes", null, null);

            // read cards
            try {
                // getJSONArray throws for a missing key. Example: a backup holding "cards" and
                // "notes" but no "rewards" sets restored to false in the rewards block, both
                // transactions roll back, and the old cards, rewards and notes all remain.
                JSONArray jCards = json.getJSONArray("cards");
                if (jCards.length() > 0) {
                    for (int i = 0; i < jCards.length(); i++) {
                        // An element that is not a JSON object throws ClassCastException. The
                        // second catch below takes it, which also marks the restore as failed.
                        final JSONObject jCard = (JSONObject) jCards.get(i);
                        ContentValues values = new ContentValues();
                        // The _id values are inserted as they were exported, so restored rows keep
                        // their original ids. Absent keys are left out, so the table's own
                        // defaults apply to them.
                        if (jCard.has("_id")) values.put("_id", jCard.getString("_id"));
                        if (jCard.has("name")) values.put("name", jCard.getString("name"));
                        if (jCard.has("number")) values.put("number", jCard.getString("number"));
                        if (jCard.has("security_code")) values.put("security_code", jCard.getString("security_code"));
                        if (jCard.has("balance")) values.put("balance", jCard.getString("balance"));
                        if (jCard.has("last_update")) values.put("last_update", jCard.getString("last_update"));
                        // restore the card to the database
                        db.insert("cards", null, values);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                restored = false;
            } catch (Exception e) {
                e.printStackTrace();
                restored = false;
            }

            // read rewards
            try {
                // Runs even if the cards block already failed. Its inserts are then discarded by
                // the rollback, but every parse error still reaches the log.
                JSONArray jRewards = json.getJSONArray("rewards");
                if (jRewards.length() > 0) {
                    for (int i = 0; i < jRewards.length(); i++) {
                        final JSONObject jReward = (JSONObject) jRewards.get(i);
                        ContentValues values = new ContentValues();
                        if (jReward.has("_id")) values.put("_id", jReward.getString("_id"));
                        if (jReward.has("username")) values.put("username", jReward.getString("username"));
                        if (jReward.has("password")) values.put("password", jReward.getString("password"));
                        if (jReward.has("level")) values.put("level", jReward.getString("level"));
                        if (jReward.has("next_free")) values.put("next_free", jReward.getString("next_free"));
                        if (jReward.has("next_level")) values.put("next_level", jReward.getString("next_level"));
                        // restore the reward to the database
                        db.insert("rewards", null, values);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                restored = false;
            } catch (Exception e) {
                e.printStackTrace();
                restored = false;
            }

            // read notes
            try {
                // Notes go into the notepad database through ndb, so they are covered by the
                // second transaction.
                JSONArray jNotes = json.getJSONArray("notes");
                if (jNotes.length() > 0) {
                    for (int i = 0; i < jNotes.length(); i++) {
                        final JSONObject jNote = (JSONObject) jNotes.get(i);
                        ContentValues values = new ContentValues();
                        if (jNote.has("_id")) values.put("_id", jNote.getString("_id"));
                        if (jNote.has("title")) values.put("title", jNote.getString("title"));
                        if (jNote.has("content")) values.put("content", jNote.getString("content"));
                        // restore the note to the database
                        ndb.insert("notes", null, values);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                restored = false;
            } catch (Exception e) {
                e.printStackTrace();
                restored = false;
            }

            // Each transaction is marked successful only when all three blocks finished without an
            // exception. Ending it without this mark rolls back the deletes and inserts.
            if (restored) {
                db.setTransactionSuccessful();
                ndb.setTransactionSuccessful();
            }
            // endTransaction must run on both handles before close, whether or not the restore
            // succeeded, or the open transaction would remain.
            db.endTransaction();
            ndb.endTransaction();
            db.close();
            ndb.close();

            // The failure alert is shown only after both databases are closed, so the early return
            // does not leave handles open.
            if (!restored) {
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(R.string.error_restore_failed);
                builder.show();
                return false;
            }

            // the old card images and cached barcodes go once the restore has succeeded
            for (File file : getDir("cards", MODE_PRIVATE).listFiles()) {
                // The app-private "cards" directory is emptied file by file. Subdirectories are
                // not recursed into.
                file.delete();
            }

            // The cache directory is emptied the same way. The widget update service is started
            // only after both directories are cleared.
            for (File file : getCacheDir().listFiles()) {
                file.delete();
            }

            // update widgets
            startService(new Intent(this, StarbucksCardWidgetService.class));

        } catch (IOException e) {
            // something went wrong; show the user an alert
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.error_restore_io_error);
            builder.show();
            return false;
        }

        // and tell the user that the restore succeeded
        builder.show();
        return true;
    }

    /**
     * Uses the same length-greater-than-zero test as importBackup, so a missing or empty file
     * counts as no backup.
     */
    static boolean hasBackup() {
        return (new File(backupPath)).length() > 0;
    }

    /**
     * Kiwi gets the result first. The settings handling runs only when Kiwi.onActivityResult
     * returns false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            onActivityResultSettingsActivity(requestCode, resultCode, data);
        }
    }

    /**
     * Calls the PreferenceActivity base onActivityResult directly and then switches on the request
     * codes 0, 1 and 2. Other codes, and any result other than RESULT_OK, change nothing.
     */
    protected void onActivityResultSettingsActivity(int requestCode,
            int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // An OK result for request 0 only ticks the require_pin checkbox. No stored PIN is
            // touched here.
            case 0:
                if (resultCode == RESULT_OK) {
                    final CheckBoxPreference enablePin = (CheckBoxPreference) findPreference("require_pin");
                    // enable the checkbox
                    enablePin.setChecked(true);
                }
                break;

            // An OK result for request 1 unticks require_pin and also removes the saved PIN.
            case 1:
                if (resultCode == RESULT_OK) {
                    final CheckBoxPreference enablePin = (CheckBoxPreference) findPreference("require_pin");
                    // disable the checkbox
                    enablePin.setChecked(false);

                    final SharedPreferences sharedPref = PreferenceManager
                            .getDefaultSharedPreferences(this);
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    // Passing null to putString is equivalent to remove for SharedPreferences.
                    // commit writes synchronously before the method returns.
                    editor.putString("unlock_pin", null);
                    editor.commit();

                }
                break;

            // An OK result for request 2 sends the app's own APPWIDGET_UPDATE action as a
            // broadcast to refresh the widgets.
            case 2:
                if (resultCode == RESULT_OK) {
                    // update widgets
                    final Intent intent = new Intent(
                            "com.eldavik.starbuckscardpro.APPWIDGET_UPDATE");
                    sendBroadcast(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The screen is fully built before Kiwi.onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreateSettingsActivity(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    /**
     * Kiwi gets the first chance to create a dialog for any id. A null result falls through to the
     * base implementation.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null) {
            return dialog;
        } else {
            return super.onCreateDialog(id);
        }
    }

    /**
     * The theme must be chosen before super.onCreate and before any view is created. That is why
     * it is read from the preferences and applied first.
     */
    protected void onCreateSettingsActivity(Bundle savedInstanceState) {
        // With readAgain false, XML defaults are written only the first time, so values the user
        // has changed are never overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Only the exact value "Theme.Black" selects the dark theme; every other value, including
        // the resource default, selects the light one.
        final String theme = settings.getString("theme",
                getString(R.string.preferences_theme_default));

        // default theme is Light
        if (theme.equals("Theme.Black")) {
            setTheme(android.R.style.Theme_Black_NoTitleBar);
        } else {
            setTheme(android.R.style.Theme_Light_NoTitleBar);
        }

        // Called only after setTheme, so the content view and preference list are inflated with
        // the chosen theme.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        // Preferences must be added after setContentView, because every findPreference call below
        // depends on them already existing.
        addPreferencesFromResource(R.xml.preferences);

        ((TextView) findViewById(R.id.ab_title)).setText(getTitle());
        ((ImageView) findViewById(R.id.ab_app_icon))
                .setOnClickListener(new CloseSettingsListener(this));

        // Each list preference's listener is handed the preference and its entry labels, taken at
        // this point from the XML.
        final ListPreference intervalPreference = (ListPreference) findPreference("interval");
        final CharSequence[] intervalDescriptions = intervalPreference
                .getEntries();
        intervalPreference
                .setOnPreferenceChangeListener(new IntervalSummaryListener(
                        this, intervalPreference, intervalDescriptions));

        final ListPreference balancePreference = (ListPreference) findPreference("balance_notifications");
        final CharSequence[] balanceDescriptions = balancePreference
                .getEntries();
        balancePreference
                .setOnPreferenceChangeListener(new IntervalSummaryUpdater(this,
                        balancePreference, balanceDescriptions));

        // Changing the theme is handled by ThemeChangeListener. Without it the new value would
        // only take effect the next time onCreate reads it.
        final ListPreference themePref = (ListPreference) findPreference("theme");
        themePref.setOnPreferenceChangeListener(new ThemeChangeListener(this));

        // Ticking or unticking require_pin goes through PinPreferenceChangeListener. Results for
        // request codes 0 and 1 then set the checkbox in onActivityResultSettingsActivity.
        final CheckBoxPreference requirePin = (CheckBoxPreference) findPreference("require_pin");
        requirePin
                .setOnPreferenceChangeListener(new PinPreferenceChangeListener(
                        this));

        final Preference account = findPreference("account");
        account.setOnPreferenceClickListener(new OpenAccountListener(this));

        final Preference unlock = findPreference("unlock_pin");
        unlock.setOnPreferenceClickListener(new OpenPinListener(this));

        // set summaries for the Store Locator checkbox
        final CheckBoxPreference locator = (CheckBoxPreference) findPreference("store_locator");
        locator.setSummaryOn(getString(R.string.preferences_store_locator_summary_on));
        locator.setSummaryOff(getString(R.string.preferences_store_locator_summary_off));

        final Preference helpPref = findPreference("help");
        helpPref.setOnPreferenceClickListener(new OpenTipsListener(this));

        final CheckBoxPreference locatorWidget = (CheckBoxPreference) findPreference("store_locator_widget");
        locatorWidget.setOnPreferenceChangeListener(new WidgetRefreshPreferenceListener(
                this));

        // The click listener is attached before the row is removed from the screen, so it never
        // receives clicks.
        final Preference upgrade = findPreference("upgrade");
        upgrade.setOnPreferenceClickListener(new MarketPreferenceClickListener(
                this));
        // the upgrade option is always hidden
        getPreferenceScreen().removePreference(upgrade);

        final Preference feedback = findPreference("feedback");
        feedback.setOnPreferenceClickListener(new EmailPreferenceClickListener(
                this));

        final Preference about = findPreference("about");
        about.setOnPreferenceClickListener(new AboutPreferenceClickListener(
                this));

        // The export and import rows are handed this activity, whose exportBackup and importBackup
        // methods are package-visible.
        final Preference export = findPreference("export");
        export.setOnPreferenceClickListener(new ExportPreferenceClickListener(
                this));

        final Preference restore = findPreference("import");
        restore.setOnPreferenceClickListener(new ImportPreferenceClickListener(
                this));
        // The restore row is only ever switched on here. Without a backup file it keeps the
        // enabled state the preferences resource gives it.
        if (hasBackup()) {
            // enable restore if there's a backup file
            restore.setEnabled(true);
        }

    }

    /**
     * The base class is always called before Kiwi in onDestroy, onPause, onStart and onStop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }

    /**
     * Like onCreate, the settings work runs first and Kiwi.onResume after it.
     */
    @Override
    public void onResume() {
        onResumeSettingsActivity();
        Kiwi.onResume(this);
    }

    /**
     * Runs on every resume, so the account and list summaries show changes made in other screens.
     * It calls super.onResume itself because onResume does not.
     */
    protected void onResumeSettingsActivity() {
        super.onResume();

        // Only the username column of the rewards table is read, to decide which account text to
        // show.
        final SQLiteOpenHelper dbHelper = new CardDatabaseHelper(this);
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor = db.query("rewards", new String[] { "username" },
                null, null, null, null, null);

        final Preference account = findPreference("account");
        // Only the first rewards row is used. An empty table, or a null cursor, leads to the
        // generic account summary.
        if (cursor != null && cursor.moveToFirst()) {
            // user is logged in; show username in preference summary
            account.setSummary(getString(R.string.logged_in_as, cursor
                    .getString(cursor.getColumnIndex("username"))));
        } else {
            // user is not logged in; show generic text
            account.setSummary(R.string.preferences_account_summary);
        }

        // Any exception from closing is ignored, so a close failure never interrupts the summary
        // updates below.
        try {
            cursor.close();
            db.close();
        } catch (Exception ignored) {
        }

        // update the interval summary in case it's changed
        final ListPreference intervalPreference = (ListPreference) findPreference("interval");
        final CharSequence[] intervalDescriptions = intervalPreference
                .getEntries();
        // findIndexOfValue returns -1 when the stored value matches no entry value. Indexing the
        // labels with -1 then throws, and the catch leaves the summary as it was. With a value
        // equal to the second entry value, the index is 1 and that label fills current_interval.
        try {
            final int currentInterval = intervalPreference
                    .findIndexOfValue(intervalPreference.getValue());
            final String summary = getString(R.string.current_interval,
                    intervalDescriptions[currentInterval]);
            intervalPreference.setSummary(summary);
        } catch (Exception e) {
            // ignored; the summary is left unchanged
        }

        // update the balance notification summary in case it's changed
        final ListPreference balancePreference = (ListPreference) findPreference("balance_notifications");
        final CharSequence[] balanceDescriptions = balancePreference
                .getEntries();
        // The balance summary uses the same current_interval format string and the same -1
        // handling as the interval summary above.
        try {
            final int currentInterval = balancePreference
                    .findIndexOfValue(balancePreference.getValue());
            final String summary = getString(R.string.current_interval,
                    balanceDescriptions[currentInterval]);
            balancePreference.setSummary(summary);
        } catch (Exception e) {
            // ignored; the summary is left unchanged
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }
}
