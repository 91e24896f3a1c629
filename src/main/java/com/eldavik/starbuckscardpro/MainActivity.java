/*
 * Lists the stored cards through a cursor adapter, with a rewards summary above the list that is
 * rebuilt on every resume. Creation picks the theme from preferences, opens a writable database
 * and a cursor over all cards, and wires the action bar and buttons. If there are no cards it then
 * opens EditCardActivity; if there are cards and the network is up it starts the refresh service.
 * A receiver for the widget update broadcast is registered while the activity is resumed and
 * removed on pause and on destroy. Context menu items launch per-card screens with the row id, and
 * the request code decides whether their result restarts the service, broadcasts or requeries the
 * list.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.eldavik.starbuckscardpro.appwidget.StarbucksCardWidgetService;
import com.eldavik.starbuckscardpro.data.CardCursorAdapter;
import com.eldavik.starbuckscardpro.data.CardDatabaseHelper;
import com.eldavik.starbuckscardpro.data.NetworkUtils;

public class MainActivity extends ListActivity {
	
	/**
	 * The database, cursor and adapter are opened in onCreateMainActivity and closed in
	 * onDestroyMainActivity; onResume and onActivityResult requery the same cursor.
	 */
	SQLiteDatabase database = null;
	Cursor cursor = null;
	CardCursorAdapter adapter = null;
	
	/**
	 * Registered in onResumeMainActivity for the widget update action, and unregistered on pause
	 * and on destroy.
	 */
	private BroadcastReceiver updateReceiver = new AppWidgetUpdateReceiver(this);
	
	/**
	 * Closes the cursor before the database, each only if it is still open, then unregisters the
	 * receiver. unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered, which is what happens once onPause has already removed it.
	 */
	protected void onDestroyMainActivity() {
		if ((cursor != null) && (! cursor.isClosed())) {
			cursor.close();
		}
		if ((database != null) && database.isOpen()) {
			database.close();
		}
		
		try {
			unregisterReceiver(updateReceiver);
		} catch (IllegalArgumentException e) {}
		
		super.onDestroy();
	}
	
	protected void onPauseMainActivity() {
		super.onPause();
		
		((ImageView) findViewById(R.id.ab_app_icon)).clearAnimation();
		
		// Unregistering matches the registration in onResume; any failure is ignored.
		try {
			unregisterReceiver(updateReceiver);
		} catch (Exception e) {}
	}
	
	private void refreshCards() {
		// When offline, only a notice is shown and nothing starts. When online, the icon spins and
		// the widget service starts with no card id.
		if (! (NetworkUtils.isNetworkAvailable(this))) {
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.error_offline_title)
				.setMessage(R.string.error_offline_refresh)
				.setNegativeButton(android.R.string.ok, new MainDialogDismissListener(this))
				.show();
		} else {
			((ImageView) findViewById(R.id.ab_app_icon)).startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
			startService(new Intent(this, StarbucksCardWidgetService.class));
		}
	}
	
	/** Refreshes every card; the refresh prompt's option calls it. */
	void refresh() {
		refreshCards();
	}
	
	protected void onResumeMainActivity() {
		super.onResume();
		
		// Requerying picks up cards that other screens changed while this one was paused.
		if (cursor != null) {
			cursor.requery();
		}
		
		// The intent action string must match the one broadcast for request code 2 below.
		registerReceiver(updateReceiver, new IntentFilter("com.eldavik.starbuckscardpro.APPWIDGET_UPDATE"));
		
		// Only the first rewards row is read.
		final Cursor rewards = database.query(
			"rewards", new String[] { "level", "next_level", "next_free" }, null, null, null, null, null
		);
		
		// These defaults mean no rewards: a null level or stars of -1 hides the counters.
		String level = null;
		int stars = -1;
		if ((rewards != null) && rewards.moveToFirst()) {
			level = rewards.getString(rewards.getColumnIndex("level"));
			// Gold counts stars toward the next free drink, and any other level counts toward the
			// next level. For example, level Green with next_level 5 gives stars 5.
			if (level.equals("Gold")) {
				stars = rewards.getInt(rewards.getColumnIndex("next_free"));
			} else {
				stars = rewards.getInt(rewards.getColumnIndex("next_level"));
			}
		}
		try {
			rewards.close();
		} catch (Exception e) {}
		
		final TextView levelText = (TextView) findViewById(R.id.level), starsText = (TextView) findViewById(R.id.stars);
		final ImageView levelIcon = (ImageView) findViewById(R.id.star);
		final TextView description = (TextView) findViewById(R.id.message);
		
		// Both values must be set. Without a rewards row, the else branch shows the login prompt
		// instead.
		if ((level != null) && (stars >= 0)) {
			if (level.equals("Gold")) {
				levelIcon.setImageResource(R.drawable.star_gold);
				description.setText("Stars until next free drink");
			} else if (level.equals("Green")) {
				levelIcon.setImageResource(R.drawable.star_green);
				description.setText("Stars until Gold level");
			} else {
				levelIcon.setImageResource(R.drawable.star_welcome);
				description.setText("Stars until Green level");
			}
			
			levelText.setText(getString(R.string.my_rewards_level, level));
			starsText.setText(Integer.toString(stars));
			
			levelText.setVisibility(View.VISIBLE);
			starsText.setVisibility(View.VISIBLE);
			levelIcon.setVisibility(View.VISIBLE);
			
			// The share listener receives the same level and star count shown on screen.
			description.setOnClickListener(new ShareStatusClickListener(this, level, stars));
		} else {
			levelText.setVisibility(View.GONE);
			starsText.setVisibility(View.GONE);
			levelIcon.setVisibility(View.GONE);
			
			description.setText(R.string.login_for_rewards);
			// In this branch the message gets a different click listener than in the rewards
			// branch.
			findViewById(R.id.message).setOnClickListener(new OpenMyAccountClickListener(this));
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void onPause() {
		onPauseMainActivity();
		Kiwi.onPause(this);
	}
	
	protected void onActivityResultMainActivity(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Request 1 comes from the reload item. On success the spinner shows and the service
		// starts, with the card id passed on when the result intent carries one.
		case 1:
			if (resultCode == RESULT_OK) {
				setProgressBarIndeterminateVisibility(true);
				
				final Intent serviceIntent = new Intent(this, StarbucksCardWidgetService.class);
				if ((intent != null) && intent.hasExtra(BaseColumns._ID)) {
					serviceIntent.putExtra(BaseColumns._ID, intent.getLongExtra(BaseColumns._ID, -1));
				}
				
				startService(serviceIntent);
			}
			break;
			
		case 2:
			// Request 2 only broadcasts the widget update action.
			sendBroadcast(new Intent("com.eldavik.starbuckscardpro.APPWIDGET_UPDATE"));
			break;
			
		default:
			// Request 0, which the edit, transactions and barcode items use, requeries the list on
			// RESULT_OK, as does any other unmatched code.
			if (resultCode == RESULT_OK) {
				cursor.requery();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Kiwi sees the result first; this activity handles it only when Kiwi returns false.
		if (! Kiwi.onActivityResult(this, requestCode, resultCode, intent)) {
			onActivityResultMainActivity(requestCode, resultCode, intent);
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		final Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null) ? dialog : super.onCreateDialog(id);
	}
	
	@Override
	public void onDestroy() {
		onDestroyMainActivity();
		Kiwi.onDestroy(this);
	}
	
	public void onCreateMainActivity(Bundle savedInstanceState) {
		// Preference defaults are written first, without overwriting saved values, so the theme
		// lookup finds a value. The theme is set before super.onCreate and setContentView so that
		// the inflated views use it.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		final String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("theme", getString(R.string.preferences_theme_default));
		if (theme.equals("Theme.Black")) {
			setTheme(android.R.style.Theme_Black_NoTitleBar);
		} else {
			setTheme(android.R.style.Theme_Light_NoTitleBar);
		}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_activity);
		((TextView) findViewById(R.id.ab_title)).setText(getTitle());
		
		final CardDatabaseHelper helper = new CardDatabaseHelper(this);
		database = helper.getWritableDatabase();
		
		// The adapter maps the balance and name columns of this cursor into text1 and text2 of
		// each row.
		cursor = database.rawQuery("SELECT * FROM cards", null);
		
		final ListView cardsList = getListView();
		adapter = new CardCursorAdapter(this, cursor, new String[] { "balance", "name" }, new int[] { R.id.text1, R.id.text2 });
		cardsList.setAdapter(adapter);
		// A long press on a row opens the card context menu handled in onContextItemSelected.
		registerForContextMenu(cardsList);
		cardsList.setOnItemClickListener(new CardItemClickListener(this, cardsList));
		
		final ImageView add = (ImageView) findViewById(R.id.ab_action1);
		add.setOnClickListener(new OpenEditCardClickListener(this));
		add.setImageResource(R.drawable.ic_menu_add);
		add.setVisibility(View.VISIBLE);
		
		final ImageView settings = (ImageView) findViewById(R.id.ab_action2);
		settings.setOnClickListener(new OpenSettingsClickListener(this));
		settings.setImageResource(R.drawable.ic_menu_preferences);
		settings.setVisibility(View.VISIBLE);
		
		((Button) findViewById(R.id.btnFind)).setOnClickListener(new FindStarbucksClickListener(this));
		((Button) findViewById(R.id.btnNotepad)).setOnClickListener(new OpenNotepadClickListener(this));
		
		// With no stored cards, the add screen opens at once. Otherwise cards are refreshed only
		// when online, so startup never shows the offline notice that refreshCards would raise.
		if (cursor.getCount() == 0) {
			startActivity(new Intent(getApplicationContext(), EditCardActivity.class));
		} else if (NetworkUtils.isNetworkAvailable(this)) {
			refreshCards();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateMainActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
	
	@Override
	public void onResume() {
		onResumeMainActivity();
		Kiwi.onResume(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Without adapter menu info, the item did not come from the card list, so the superclass
		// handles it.
		if (menuInfo == null) {
			return super.onContextItemSelected(item);
		}
		
		switch (item.getItemId()) {
		case R.id.menu_reload_card:
			// menuInfo.id, the row's id, becomes the _ID extra. Reload uses request code 1 so its
			// result restarts the service; the other card screens use 0, which only requeries.
			final Intent reloadIntent = new Intent(this, ReloadActivity.class).putExtra(BaseColumns._ID, menuInfo.id);
			startActivityForResult(reloadIntent, 1);
			return true;
			
		case R.id.menu_edit_card:
			final Intent editIntent = new Intent(this, EditCardActivity.class).putExtra(BaseColumns._ID, menuInfo.id);
			startActivityForResult(editIntent, 0);
			return true;
			
		case R.id.menu_transactions:
			final Intent viewIntent = new Intent(this, TransactionsActivity.class).putExtra(BaseColumns._ID, menuInfo.id);
			startActivityForResult(viewIntent, 0);
			return true;
			
		case R.id.menu_barcode:
			final Intent barcodeIntent = new Intent(this, BarcodeActivity.class).putExtra(BaseColumns._ID, menuInfo.id);
			startActivityForResult(barcodeIntent, 0);
			return true;
			
		case R.id.menu_delete_card:
			// Deletion waits for confirmation; the delete listener gets the menu info to identify
			// the row.
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("Delete this card?")
				.setMessage("Are you sure you want to delete this card?")
				.setPositiveButton("Delete", new DeleteCardListener(this, menuInfo))
				.setNegativeButton(android.R.string.cancel, new MainDialogCancelListener(this))
				.show();
			
			return true;
		}
		
		return super.onContextItemSelected(item);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The refresh menu item takes the same path as startup, but shows the offline notice when
		// there is no network.
		case R.id.refresh:
			refreshCards();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		getMenuInflater().inflate(R.menu.context_menu, menu);
	}
	
}
