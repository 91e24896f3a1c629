/*
 * Shows one stored card's balance and image alongside a reload form that collects an amount, a
 * payment card and a billing address, and keeps the form's contents between sessions. onCreate
 * sets the theme, may start a PIN check, wires the listeners and refills the form from the
 * "address_prefs" preferences, decrypting the card fields with AesCipher keyed by the stored GUID.
 * onResume reads the card's row from the "cards" table and loads its image. onDestroy writes the
 * form back, encrypting the card fields only when the save box is checked. validateForm copies
 * every control into a ReloadState and reports all problems in one dialog. Most lifecycle
 * overrides run the activity's own handler and then the matching Kiwi call, while onActivityResult
 * lets Kiwi see the result first.
 */
package com.eldavik.starbuckscardpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.eldavik.starbuckscardpro.data.AesCipher;
import com.eldavik.starbuckscardpro.data.CardDatabaseHelper;
import com.eldavik.starbuckscardpro.data.CardUtils;
import com.eldavik.starbuckscardpro.data.PreferencesInitializer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class ReloadActivity extends Activity {

	/**
	 * Row id from the launching intent's "_id" extra; -1 means none was given, and the activity
	 * then finishes at once.
	 */
	long cardId;
	/**
	 * The stored "guid" preference, passed as the key argument to every AesCipher call; it is null
	 * when that preference is absent.
	 */
	private String guid;
	/**
	 * Opened only when a card id is present and closed in onDestroy; onResume queries it each time
	 * the activity returns to the foreground.
	 */
	SQLiteDatabase database;
	/**
	 * Maps each displayed region name to its two-letter code; validateForm looks up the selected
	 * name here to fill the state in ReloadState.
	 */
	private Map  stateCodes;
	/**
	 * Keys of stateCodes in sorted order; the state spinner's positions index this array, so
	 * saving and validating turn a position back into a name through it.
	 */
	private String[] stateNames;
	/**
	 * Private "address_prefs" store that holds the form between sessions, keyed by each view's
	 * tag; it stays null unless onCreate reaches the card branch, which onDestroy checks for.
	 */
	private SharedPreferences addressPrefs;

    protected void onCreateReloadActivity(Bundle savedInstanceState) {
    	
    	// With readAgain false, defaults from the preferences XML are applied only if they have
    	// not been applied before, so the "theme" lookup below finds a value.
    	PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    	String theme = settings.getString("theme", getString(R.string.preferences_theme_default));
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it; any value other than "Theme.Black" falls back to the light theme.
        if (theme.equals("Theme.Black")) {
            setTheme(android.R.style.Theme_Black_NoTitleBar);
        } else {
            setTheme(android.R.style.Theme_Light_NoTitleBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.reload_activity);
        // Defaults the result to canceled, so a caller sees cancellation unless a later step sets
        // something else.
        setResult(Activity.RESULT_CANCELED);

        new PreferencesInitializer(this);
        
		// validate unlock PIN
        String pin = settings.getString("unlock_pin", null);
        // The PIN screen runs as request 0 while setup continues underneath;
        // onActivityResultReloadActivity finishes this activity if that check comes back canceled.
        if (pin != null) {
        	startActivityForResult(new Intent(this, CheckPinActivity.class), 0);
        }

        // retrieve GUID
        guid = settings.getString("guid", null);
        
        // get card
        cardId = getIntent().getLongExtra("_id", -1);
        if (cardId == -1) { // no card

        	// Finishing here skips opening the database and the address preferences, which is why
        	// onDestroy checks addressPrefs for null and wraps database.close in a try.
        	finish();

        } else { // manage card

	        // add actions
			((TextView) findViewById(R.id.ab_title)).setText(getTitle());
			((ImageView) findViewById(R.id.ab_app_icon)).setOnClickListener(new ReloadToCardListener(this));
			// Reuses the first action-bar slot for the web action, setting its icon and making it
			// visible.
			ImageView actionView = (ImageView) findViewById(R.id.ab_action1);
			actionView.setOnClickListener(new WebActionClickListener(this));
			actionView.setImageResource(R.drawable.ic_menu_www);
			actionView.setVisibility(View.VISIBLE);
        	
			// Open database
			database = (new CardDatabaseHelper(this)).getReadableDatabase();
			
			// address preferences
			addressPrefs = getSharedPreferences("address_prefs", Context.MODE_PRIVATE);

			// setup data
			stateCodes = new HashMap();
			// 57 entries: the fifty states, Washington DC and six Armed Forces regions.
			stateCodes.put("Alabama", "AL");
			stateCodes.put("Alaska", "AK");
			stateCodes.put("Arizona", "AZ");
			stateCodes.put("Arkansas", "AR");
			stateCodes.put("California", "CA");
			stateCodes.put("Colorado", "CO");
			stateCodes.put("Connecticut", "CT");
			stateCodes.put("Delaware", "DE");
			stateCodes.put("Florida", "FL");
			stateCodes.put("Georgia", "GA");
			stateCodes.put("Hawaii", "HI");
			stateCodes.put("Idaho", "ID");
			stateCodes.put("Illinois", "IL");
			stateCodes.put("Indiana", "IN");
			stateCodes.put("Iowa", "IA");
			stateCodes.put("Kansas", "KS");
			stateCodes.put("Kentucky", "KY");
			stateCodes.put("Louisiana", "LA");
			stateCodes.put("Maine", "ME");
			stateCodes.put("Maryland", "MD");
			stateCodes.put("Massachusetts", "MA");
			stateCodes.put("Michigan", "MI");
			stateCodes.put("Minnesota", "MN");
			stateCodes.put("Mississippi", "MS");
			stateCodes.put("Missouri", "MO");
			stateCodes.put("Montana", "MT");
			stateCodes.put("Nebraska", "NE");
			stateCodes.put("Nevada", "NV");
			stateCodes.put("New Hampshire", "NH");
			stateCodes.put("New Jersey", "NJ");
			stateCodes.put("New Mexico", "NM");
			stateCodes.put("New York", "NY");
			stateCodes.put("North Carolina", "NC");
			stateCodes.put("North Dakota", "ND");
			stateCodes.put("Ohio", "OH");
			stateCodes.put("Oklahoma", "OK");
			stateCodes.put("Oregon", "OR");
			stateCodes.put("Pennsylvania", "PA");
			stateCodes.put("Rhode Island", "RI");
			stateCodes.put("South Carolina", "SC");
			stateCodes.put("South Dakota", "SD");
			stateCodes.put("Tennessee", "TN");
			stateCodes.put("Texas", "TX");
			stateCodes.put("Utah", "UT");
			stateCodes.put("Vermont", "VT");
			stateCodes.put("Virginia", "VA");
			stateCodes.put("Washington", "WA");
			stateCodes.put("Washington DC", "DC");
			stateCodes.put("West Virginia", "WV");
			stateCodes.put("Wisconsin", "WI");
			stateCodes.put("Wyoming", "WY");
			stateCodes.put("Armed Forces Middle East", "AM");
			stateCodes.put("Armed Forces Canada", "AC");
			stateCodes.put("Armed Forces Africas", "AF");
			stateCodes.put("Armed Forces Pacific", "AP");
			stateCodes.put("Armed Forces Europe", "AE");
			stateCodes.put("Armed Forces Americas", "AA");
			
			// TreeSet sorts the names in String order, so "Alabama" lands at position 0 and the
			// Armed Forces entries fall between "Arkansas" and "California"; toArray with an empty
			// String[] returns a String[] sized to fit.
			stateNames = (String[]) (new TreeSet(stateCodes.keySet())).toArray(new String[0]);
			
	        Spinner stateSpinner = (Spinner) findViewById(R.id.state);
	        // Adapter positions match stateNames indexes, and the save, restore and validate code
	        // all rely on that.
	        ArrayAdapter stateAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, stateNames);
	        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        stateSpinner.setAdapter(stateAdapter);
			
			// retore form from last session
			EditText[] fields = {
					(EditText) findViewById(R.id.first_name), 
					(EditText) findViewById(R.id.last_name), 
					(EditText) findViewById(R.id.address), 
					(EditText) findViewById(R.id.apt), 
					(EditText) findViewById(R.id.city), 
					(EditText) findViewById(R.id.postal_code), 
					(EditText) findViewById(R.id.phone), 
					(EditText) findViewById(R.id.email), 
					(EditText) findViewById(R.id.amount_other)};
			String value;
			// Each field's tag doubles as its preference key; an empty saved value is skipped, so
			// that field is left untouched.
			for (EditText field : fields) {
				if (!(value = addressPrefs.getString((String) field.getTag(), "")).equals("")) {
					field.setText(value);
					if (field.getId() == R.id.amount_other) {
						// A restored custom amount replays a gained-focus event through the
						// listener the field is given later; focusListener is already set because
						// field initializers run before onCreate.
						focusListener.onFocusChange(field, true);
					}
				}
			}
	
			// select state
			String stateName = addressPrefs.getString((String) stateSpinner.getTag(), "");
			// Looks for the saved name in stateNames; if no entry matches, the spinner keeps its
			// default selection.
			int index = 0;
			int length = stateNames.length;
			for (; index < length; index++) {
				if (stateNames[index].equals(stateName)) {
					stateSpinner.setSelection(index);
					break;
				}
			}
	
			// prefill credit card form
			CheckBox saveCard = (CheckBox) findViewById(R.id.save_card);
			EditText[] cardFields = {
					(EditText) findViewById(R.id.card_name),
					(EditText) findViewById(R.id.card_number),
					(EditText) findViewById(R.id.card_cvn)
			};
	
			Spinner[] spinners = {
					(Spinner) findViewById(R.id.card_type),
					(Spinner) findViewById(R.id.month),
					(Spinner) findViewById(R.id.year)
			};
			
			// The saved-card flag is the string "1" written by onDestroy; any other or missing
			// value leaves the box unchecked.
			boolean prefilled = addressPrefs.getString((String) saveCard.getTag(), "").equals("1");
			if (prefilled) {
				saveCard.setChecked(true);
			}

			for (EditText field : cardFields) {
				String decrypted = null;
				try {
					// Any exception, including from a missing key, leaves decrypted null.
					decrypted = AesCipher.decrypt(guid, addressPrefs.getString((String) field.getTag(), null));
				} catch (Exception e) { }
				// A number whose type CardUtils detects is shown as one bullet per digit except
				// the last four, so a 16-digit number becomes twelve bullets followed by its last
				// four digits. validateForm later sees the leading bullet and reloads the real
				// number from storage.
				if (field.getId() == R.id.card_number && CardUtils.detectCardType(decrypted) != -1) {
					// show last 4 digits only
					StringBuilder hidden = new StringBuilder();
					for (int i = 0; i < (decrypted.length() - 4); i++) {
						hidden.append("\u2022");
					}
					field.setText(hidden.append(decrypted.substring(decrypted.length() - 4)).toString());
				} else if (field.getId() == R.id.card_cvn && decrypted != null) {
					// mask every digit
					StringBuilder hidden = new StringBuilder();
					for (int i = 0; i < decrypted.length(); i++) {
						hidden.append("\u2022");
					}
					// The leading bullet is what validateForm checks when deciding to reload the
					// stored CVN instead of using the displayed text.
					field.setText(hidden.toString());
				} else {
					// Other cases show the decrypted text as it is; a null result leaves the field
					// empty.
					field.setText(decrypted);
				}
			}
			
			// Card type, month and year are restored by comparing each item's text with the
			// decrypted saved text and selecting the first equal item; if nothing matches, the
			// current selection stays.
			for (Spinner spinner : spinners) {
				String decrypted = null;
				// decrypt
				try {
					decrypted = AesCipher.decrypt(guid, addressPrefs.getString((String) spinner.getTag(), null));
				} catch (Exception e) { }
				// set value
				if (decrypted != null) {
					int spinnerCount = spinner.getAdapter().getCount();
					for (int i = 0; i < spinnerCount; i++) {
					   if (spinner.getItemAtPosition(i).toString().equals(decrypted)) {
					       spinner.setSelection(i);
					       break;
					   }
					}
				}
			}

			// events
	        RadioButton[] radios = { 
	        		(RadioButton) findViewById(R.id.button25),
	        		(RadioButton) findViewById(R.id.button50),
	        		(RadioButton) findViewById(R.id.button75),
	        		(RadioButton) findViewById(R.id.button100)};
	        // All four preset-amount radios share one listener.
	        for (RadioButton radio : radios) {
	        	radio.setOnCheckedChangeListener(percentCheckedListener);
	        }
	        ((EditText) findViewById(R.id.amount_other)).setOnFocusChangeListener(focusListener);
			((EditText) findViewById(R.id.card_number)).setOnKeyListener(keyListener);
			((Spinner) findViewById(R.id.card_type)).setOnItemSelectedListener(new EmptyItemSelectedListener(this));
			((Button) findViewById(R.id.btnReload)).setOnClickListener(new ReloadClickListener(this)); 
			
        }

    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The activity's own setup runs before Kiwi's hook.
		onCreateReloadActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		// Kiwi gets the first chance at each dialog id; a null return means the platform default
		// handles it.
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	protected void onResumeReloadActivity()
	{
        super.onResume();

        // get card
        String[] columns = new String[] { "balance", "last_update", "number", "name" };
        // cardId is a long, so the concatenation yields a plain numeric selection; only the first
        // row of the result is read.
        Cursor cursor = database.query("cards", columns, "_id=" + cardId, null, null, null, null);
        try {
        	// The result of moveToFirst is not checked. With no matching row, or a null number,
        	// the reads below throw, the empty catch keeps the previous texts, and finally still
        	// closes the cursor.
        	cursor.moveToFirst();
    		float balance = cursor.getFloat(cursor.getColumnIndex("balance"));
    		String lastUpdate = cursor.getString(cursor.getColumnIndex("last_update"));
    		String number = cursor.getString(cursor.getColumnIndex("number"));
    		String name = cursor.getString(cursor.getColumnIndex("name"));

    		// update card name
        	if (name != null && !name.equals("")) {
				((TextView) findViewById(R.id.ab_title)).setText(name);
        	}
    		// show info
    		((TextView) findViewById(R.id.txt_balance)).setText("Balance: " + (new DecimalFormat("$0.00")).format(balance));
    		((TextView) findViewById(R.id.txt_updated)).setText("as of " + lastUpdate);
    		((TextView) findViewById(R.id.txt_card_number)).setText("\u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 " + number.substring(number.length() - 4));
        } catch (Exception exc) {
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        
        ImageView img = (ImageView) findViewById(R.id.image);
        // Card images are kept in the app-private "cards" directory as <id>.png; a missing or
        // empty file, or a decode that throws, falls back to the bundled card drawable.
        File imageFile = new File(getDir("cards", Context.MODE_PRIVATE), cardId + ".png");
        if (imageFile.exists() && imageFile.length() > 0) {
        	try {
				img.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
			} catch (Exception exc) {
	            img.setImageResource(R.drawable.starbucks_card);
			}
        } else {
            img.setImageResource(R.drawable.starbucks_card);
        }

	}

	@Override
	public void onResume()
	{
		// Same order as onCreate: the activity's own work first, then Kiwi.
		onResumeReloadActivity();
		Kiwi.onResume(this);
    }
	
    protected void onActivityResultReloadActivity(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
        // Only request 0, the PIN check, is handled here; other request codes fall through.
        switch (requestCode) {
        case 0:
        	// security check canceled
			if (resultCode == Activity.RESULT_CANCELED) {
				// Passing the canceled code back before finishing lets the caller see the cancel,
				// and the activity closes without showing the card.
				setResult(resultCode);
				finish();
			}
        	break;
        }
    }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Kiwi returns true when it consumed the result; the activity's own handling runs only
		// otherwise.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, intent)) {
			onActivityResultReloadActivity(requestCode, resultCode, intent);
		}
	}

    /**
     * Field initializers run at construction, before onCreate, so this listener and the focus
     * listener below exist when onCreate attaches or calls them.
     */
    private View.OnKeyListener keyListener = new CardNumberKeyListener(this);

    private View.OnFocusChangeListener focusListener = new ReloadAmountFocusListener(this);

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

    @Override
    public void onPause() {
    	super.onPause();
    	Kiwi.onPause(this);
    }

    protected void onDestroyReloadActivity() {
    	// Writes the address block and the card block through separate editors, and each is
    	// committed synchronously.
    	super.onDestroy();
		// save form
		if (addressPrefs != null) {
			Spinner stateSpinner = (Spinner) findViewById(R.id.state);
			EditText[] fields = {
					(EditText) findViewById(R.id.first_name), 
					(EditText) findViewById(R.id.last_name), 
					(EditText) findViewById(R.id.address), 
					(EditText) findViewById(R.id.apt), 
					(EditText) findViewById(R.id.city), 
					(EditText) findViewById(R.id.postal_code), 
					(EditText) findViewById(R.id.phone), 
					(EditText) findViewById(R.id.email), 
					(EditText) findViewById(R.id.amount_other)};
			SharedPreferences.Editor editor = addressPrefs.edit();
			for (EditText field : fields) {
				editor.putString((String) field.getTag(), field.getText().toString());
			}
			// The selected position is turned back into a name through stateNames, which is the
			// form the restore loop in onCreate matches.
			editor.putString((String) stateSpinner.getTag(), stateNames[stateSpinner.getSelectedItemPosition()]);
			editor.commit();
		}
		// save credit card form
		if (addressPrefs != null) {
			
			SharedPreferences.Editor cardEditor = addressPrefs.edit();
			CheckBox saveCard = (CheckBox) findViewById(R.id.save_card);
			Spinner cardType = (Spinner) findViewById(R.id.card_type);
			EditText cardName = (EditText) findViewById(R.id.card_name);
			EditText cardNumber = (EditText) findViewById(R.id.card_number);
			EditText cardCVN = (EditText) findViewById(R.id.card_cvn);
			Spinner month = (Spinner) findViewById(R.id.month);
			Spinner year = (Spinner) findViewById(R.id.year);
			
			// When the box is checked, the type, name, month and year are encrypted and stored.
			// The number is stored only when its type is detected, and the CVN only when it is
			// valid for that type; otherwise the value saved earlier under that key stays.
			if (saveCard.isChecked()) {
				// An exception from any encrypt call stops the remaining puts, but the puts made
				// before it are still committed below.
				try {
					String number = cardNumber.getText().toString();
					String cvn = cardCVN.getText().toString();
					int cardTypeId = CardUtils.detectCardType(number); 
					boolean cvnValid = CardUtils.isValidSecurityCode(cardTypeId, cvn);
					cardEditor.putString((String) cardType.getTag(), AesCipher.encrypt(guid, cardType.getSelectedItem().toString()));
					cardEditor.putString((String) cardName.getTag(), AesCipher.encrypt(guid, cardName.getText().toString()));
					if (cardTypeId != -1) {
						cardEditor.putString((String) cardNumber.getTag(), AesCipher.encrypt(guid, number));
					}
					if (cvnValid) {
						cardEditor.putString((String) cardCVN.getTag(), AesCipher.encrypt(guid, cvn));					
					}
					cardEditor.putString((String) month.getTag(), AesCipher.encrypt(guid, month.getSelectedItem().toString()));
					cardEditor.putString((String) year.getTag(), AesCipher.encrypt(guid, year.getSelectedItem().toString()));
					cardEditor.putString((String) saveCard.getTag(), "1");
				} catch (Exception exc) {
				}
			} else {
				// Unchecking removes every encrypted card key and the flag, so nothing
				// card-related is left for the next onCreate to decrypt.
				cardEditor.remove((String) cardType.getTag());
				cardEditor.remove((String) cardName.getTag());
				cardEditor.remove((String) cardNumber.getTag());
				cardEditor.remove((String) cardCVN.getTag());
				cardEditor.remove((String) month.getTag());
				cardEditor.remove((String) year.getTag());
				cardEditor.remove((String) saveCard.getTag());
			}
			cardEditor.commit();
		}
		// free up resources
		try {	
			// Wrapped in a try because database is null when onCreate finished early without a
			// card id.
			database.close();
		} catch (Exception exc) {
		}
    }
    
    @Override
    public void onDestroy() {
    	onDestroyReloadActivity();
        Kiwi.onDestroy(this);
    }
    
    /**
     * Shared by the four preset-amount radios registered in onCreate.
     */
    private CompoundButton.OnCheckedChangeListener percentCheckedListener = new ReloadAmountCheckedListener(this);
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(R.menu.reload_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {

         // Delete resets every form control to empty or to position 0, which for the state spinner
         // is "Alabama". It also clears the whole "address_prefs" store, including the encrypted
         // card values and the saved-card flag.
         case R.id.menu_delete:

        	 // get shared preferences
     		 SharedPreferences.Editor editor = addressPrefs.edit();

     		 // get form fields
     		 EditText amountOther = (EditText) findViewById(R.id.amount_other);
             Spinner cardType = (Spinner) findViewById(R.id.card_type);
             EditText cardName = (EditText) findViewById(R.id.card_name);
             EditText cardNumber = (EditText) findViewById(R.id.card_number);
             EditText cardCVN = (EditText) findViewById(R.id.card_cvn);
             Spinner month = (Spinner) findViewById(R.id.month);
             Spinner year = (Spinner) findViewById(R.id.year);
             EditText firstName = (EditText) findViewById(R.id.first_name);
             EditText lastName = (EditText) findViewById(R.id.last_name);
             EditText address = (EditText) findViewById(R.id.address);
             EditText apt = (EditText) findViewById(R.id.apt);
             EditText city = (EditText) findViewById(R.id.city);
             Spinner state = (Spinner) findViewById(R.id.state);
             EditText postalCode = (EditText) findViewById(R.id.postal_code);
             EditText phone = (EditText) findViewById(R.id.phone);
             EditText email = (EditText) findViewById(R.id.email);
             CheckBox saveCard = (CheckBox) findViewById(R.id.save_card);

             // clear all fields
             amountOther.setText(null);
             cardType.setSelection(0);
             cardName.setText(null);
             cardNumber.setText(null);
             cardCVN.setText(null);
             month.setSelection(0);
             year.setSelection(0);
             firstName.setText(null);
             lastName.setText(null);
             address.setText(null);
             apt.setText(null);
             city.setText(null);
             state.setSelection(0);
             postalCode.setText(null);
             phone.setText(null);
             email.setText(null);
     		 saveCard.setChecked(false);

     		 // clear preferences
     		 editor.clear();
     		 // onDestroy saves the form again, so the next session restores these cleared values:
     		 // empty text fields, the first state, and, since the box is unchecked, no card keys.
     		 editor.commit();         	 

     	 return true;
         
         default:
            return super.onOptionsItemSelected(item);        
      }   
    }



	/**
	 * Copies every control into reloadState and runs all checks before reporting, so the user sees
	 * every problem at once in a single alert. It returns true only when no check failed, and some
	 * ReloadState fields are filled even when the form is rejected.
	 */
	final boolean validateForm(ReloadState reloadState) {

    	ArrayList<String> errors = new ArrayList<String>();

		// get form fields
		EditText amountOther = (EditText) findViewById(R.id.amount_other);
        Spinner cardType = (Spinner) findViewById(R.id.card_type);
        EditText cardName = (EditText) findViewById(R.id.card_name);
        EditText cardNumber = (EditText) findViewById(R.id.card_number);
        EditText cardCVN = (EditText) findViewById(R.id.card_cvn);
        Spinner month = (Spinner) findViewById(R.id.month);
        Spinner year = (Spinner) findViewById(R.id.year);
        EditText firstName = (EditText) findViewById(R.id.first_name);
        EditText lastName = (EditText) findViewById(R.id.last_name);
        EditText address = (EditText) findViewById(R.id.address);
        EditText apt = (EditText) findViewById(R.id.apt);
        EditText city = (EditText) findViewById(R.id.city);
        Spinner state = (Spinner) findViewById(R.id.state);
        EditText postalCode = (EditText) findViewById(R.id.postal_code);
        EditText phone = (EditText) findViewById(R.id.phone);
        EditText email = (EditText) findViewById(R.id.email);

        try {
        	// Only the custom amount field is parsed, and the accepted range is 10 to 100
        	// inclusive. "5" or "150" adds the range message, while an empty or non-numeric entry
        	// throws NumberFormatException and adds the required message.
        	reloadState.amount = Integer.parseInt(amountOther.getText().toString());
        	if (reloadState.amount > 100 || reloadState.amount < 10) {
        		errors.add(String.format("Amount be be between $%s and $%s", 10, 100));
        	}
        } catch (NumberFormatException exc) {
        	errors.add("Amount is required");
        }
        // The value array is indexed by the spinner position, so card_type_values must list the
        // types in the same order as the spinner's items.
        reloadState.cardType = getResources().getStringArray(R.array.card_type_values)[cardType.getSelectedItemPosition()];
        reloadState.cardName = cardName.getText().toString();
        if (reloadState.cardName.equals("")) {
        	errors.add("Name on card is required");
        }
        reloadState.cardNumber = cardNumber.getText().toString();
        // A leading bullet means the masked text from onCreate is still showing, so the real
        // number is decrypted from the "card_number" preference; if that fails, the masked text
        // stays and fails the checks below.
        if (reloadState.cardNumber.startsWith("\u2022")) {
        	// retrieve full value from secure storage
        	try {
        		reloadState.cardNumber = AesCipher.decrypt(guid, addressPrefs.getString("card_number", ""));
        	} catch (Exception exc) {
        	}
        }
        
        int detectCardType = CardUtils.detectCardType(reloadState.cardNumber);
        
        // The number must pass the Luhn check, and the name of its detected type must equal the
        // chosen type value, so a valid number of a different type than the spinner shows is
        // rejected.
        if (reloadState.cardNumber.equals("")) {
        	errors.add("Card number is required");
        } else if (!CardUtils.passesLuhnCheck(reloadState.cardNumber) ||
        		!CardUtils.getCardTypeName(detectCardType).equals(reloadState.cardType)) {
        	errors.add("Card number is invalid");
        }
        reloadState.cardCvn = cardCVN.getText().toString();
        // Same restore as for the number, reading the "card_cvn" preference when the field still
        // shows bullets.
        if (reloadState.cardCvn.startsWith("\u2022")) {
        	// retrieve full value from secure storage
        	try {
        		reloadState.cardCvn = AesCipher.decrypt(guid, addressPrefs.getString("card_cvn", ""));
        	} catch (Exception exc) {
        	}
        }
        // CVN validity is judged against the type detected from the number, not against the
        // spinner choice.
        if (reloadState.cardCvn.equals("")) {
        	errors.add("Card CVN is required");
        } else if (!CardUtils.isValidSecurityCode(detectCardType, reloadState.cardCvn)) {
        	errors.add("Card CVN is invalid");
        } 
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, while expirationMonth runs 1 to 12 from the spinner
        // position; in April currentMonth is 3, so months 1 to 3 of the current year are reported
        // as expired.
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);
        reloadState.expirationMonth = month.getSelectedItemPosition() + 1;
        // Year position 0 stands for the current year and position 2 for two years ahead.
        reloadState.expirationYear = year.getSelectedItemPosition() + currentYear;
        // The expiry string is a two-digit month, a slash and the full year, for example "03/"
        // followed by the four-digit year.
        reloadState.expiry = String.format("%02d/%d", reloadState.expirationMonth, reloadState.expirationYear);
        if (reloadState.expirationMonth <= currentMonth && reloadState.expirationYear == currentYear) errors.add("Card is expired");
        reloadState.firstName = firstName.getText().toString(); 
        if (reloadState.firstName.equals("")) {
        	errors.add("First name is required");
        }
        reloadState.lastName = lastName.getText().toString();
        if (reloadState.lastName.equals("")) {
        	errors.add("Last name is required");
        }
        reloadState.address = address.getText().toString();
        if (reloadState.address.equals("")) {
        	errors.add("Address is required");
        }
        reloadState.apt = apt.getText().toString();
        reloadState.city = city.getText().toString();
        if (reloadState.city.equals("")) {
        	errors.add("City is required");
        }
        try {
            // The selected name maps to its code through stateCodes; a position outside
            // stateNames, such as -1 when nothing is selected, is caught as
            // IndexOutOfBoundsException.
            reloadState.state = (String) stateCodes.get(stateNames[state.getSelectedItemPosition()]);
            if (reloadState.state.equals("")) {
            	errors.add("State is required");
            }
        } catch (IndexOutOfBoundsException exc) {
        	errors.add("State is invalid");
        }
        reloadState.postalCode = postalCode.getText().toString();
        if (reloadState.postalCode.equals("")) {
        	errors.add("Postal code is required");
        } else if (!(reloadState.postalCode.length() == 5)) {
        	errors.add("Postal code is invalid");
        }
        reloadState.phone = phone.getText().toString();
        if (reloadState.phone.equals("")) {
        	errors.add("Phone number is required");
        } else if (!(reloadState.phone.length() == 10)) {
        	errors.add("Phone number is invalid");
        }
        reloadState.email = email.getText().toString().trim();
        if (reloadState.email.equals("")) {
        	errors.add("Email address is required");
        } else if (!reloadState.email.matches("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b")) {
        	errors.add("Email address is invalid");
        }

        // show errors
        if (errors.size() > 0) {
        	// Each error becomes a tab-indented bulleted line between a heading and a closing
        	// hint.
        	StringBuilder builder = new StringBuilder();
        	builder.append("The form contains the following errors:")
        		.append("\n");
        	for (String error : errors) {
        		builder.append("\t\u2022 ").append(error).append("\n");
        	}
        	builder.append("\nPlease check your input and try again.");
        	(new AlertDialog.Builder(this))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.error)
                .setMessage(builder.toString())
                .setPositiveButton(android.R.string.ok, new DismissDialogListener(this))
                .show();
        	// The alert stays up while false tells the caller the form did not validate.
        	return false;
        }
        
        // form validates
        return true;
        
    }

}
