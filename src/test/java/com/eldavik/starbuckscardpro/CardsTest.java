/*
 * Robolectric tests of the card list, the add and edit form, the detail screen and deletion. Cards
 * are either added through the form and verified online, or inserted directly with Ui.insertCard.
 * The list is reloaded by pausing and resuming its controller, which is why startList keeps it.
 * Screens opened for a result start from the pending intent, and Ui.returnResult hands their
 * results back.
 */
package com.eldavik.starbuckscardpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldavik.starbuckscardpro.appwidget.StarbucksCardWidgetService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import webstandin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	private ActivityController<MainActivity> mainController;
	private MainActivity main;

	@Before
	public void setUp() {
		Ui.paid();
	}

	/**
	 * setup runs create, start and resume. The controller is kept so later pause and resume calls
	 * make the list query again.
	 */
	private void startList() {
		mainController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		main = mainController.get();
	}

	/**
	 * Builds a fresh row view from the adapter on each call, so the text reflects the adapter's
	 * current data.
	 */
	private String row(int position, int viewId) {
		final ListView list = main.getListView();
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
	}

	/**
	 * Fills the three fields of the dialog that is currently showing and presses its positive
	 * button. The form lives in that dialog, not in the activity's own layout.
	 */
	private void addCard(EditCardActivity add, String number, String pin, String name) {
		final AlertDialog form = Ui.dialog();
		Ui.type(form, R.id.card_number, number);
		Ui.type(form, R.id.security_code, pin);
		Ui.type(form, R.id.card_name, name);
		Ui.press(form, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void addedCardsAreVerifiedOnlineAndListedWithBalanceAndImage() {
		startList();
		final EditCardActivity add = Ui.next(main, EditCardActivity.class);
		// A twelve-digit number is rejected locally with a toast, and the form stays open for
		// another try.
		addCard(add, "601012341234", Ui.GREEN_PIN, "Green");
		assertEquals(add.getString(R.string.error_invalid_number), ShadowToast.getTextOfLatestToast());
		assertTrue(Ui.dialog().isShowing());
		addCard(add, Ui.GREEN_CARD, Ui.GREEN_PIN, "Green");
		// Verification is asynchronous, so the test waits until the activity finishes on success.
		Ui.waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		main.findViewById(R.id.ab_action1).performClick();
		final EditCardActivity add2 = Ui.next(main, EditCardActivity.class);
		// With an empty name, the row falls back to a label, which is "Card 7777" as asserted
		// below.
		addCard(add2, Ui.GOLD_CARD, Ui.GOLD_PIN, "");
		Ui.waitFor(add2::isFinishing);
		mainController.pause().resume();
		// Card images are written asynchronously after the list resumes, into the app's private
		// cards directory as the row id plus ".png".
		final File firstImage = new File(main.getDir("cards", 0), main.getListView().getAdapter().getItemId(0) + ".png");
		Ui.waitFor(() -> firstImage.length() > 0);

		assertEquals(2, main.getListView().getAdapter().getCount());
		assertEquals("$25.50", row(0, R.id.text1));
		assertEquals("Green", row(0, R.id.text2));
		assertEquals("$7.25", row(1, R.id.text1));
		assertEquals("Card 7777", row(1, R.id.text2));
		assertTrue(firstImage.length() > 0);
		final ImageView image = (ImageView) main.getListView().getAdapter().getView(0, null, main.getListView()).findViewById(R.id.image1);
		// Once the image file exists, the row must show it rather than the default card drawable.
		assertNotEquals(R.drawable.starbucks_card, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void wrongSecurityCodeIsNotSavedAndTheFormComesBack() {
		startList();
		final EditCardActivity add = Ui.next(main, EditCardActivity.class);
		addCard(add, Ui.GREEN_CARD, "11111111", "Green");
		// A wrong security code fails verification: a toast appears, the form is shown again and
		// no row is written.
		Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The card could not be verified"));
		assertTrue(Ui.dialog().isShowing());
		assertFalse(add.isFinishing());
		assertEquals(0, add.database.rawQuery("SELECT * FROM cards", null).getCount());
	}

	@Test
	public void renamingACardChangesItsNameInTheList() {
		final long id = Ui.insertCard(Ui.GREEN_CARD, Ui.GREEN_PIN, "Green", 25.5f);
		startList();
		main.onContextItemSelected(Ui.contextItem(R.id.menu_edit_card, id));
		final ActivityController<EditCardActivity> editing = Robolectric.buildActivity(EditCardActivity.class,
			shadowOf(main).peekNextStartedActivityForResult().intent).setup();
		// Turning the device rebuilds the screen: the form comes back, nothing is saved or closed.
		final Configuration turned = new Configuration(main.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		editing.configurationChange(turned);
		// Idling the main looper lets work posted during the rebuild run before the form is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		final EditCardActivity edit = editing.get();
		assertFalse(edit.isFinishing());
		final AlertDialog form = Ui.dialog();
		assertTrue(form.isShowing());
		assertEquals("Green", ((TextView) form.findViewById(R.id.card_name)).getText().toString());
		Ui.type(form, R.id.card_name, "Morning coffee");
		Ui.press(form, DialogInterface.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		Ui.returnResult(main, edit);
		mainController.pause().resume();
		assertEquals("Morning coffee", row(0, R.id.text2));
	}

	@Test
	public void detailShowsTheBalanceRefreshesItAndDeletesTheCard() throws Exception {
		final long id = Ui.insertCard(Ui.GREEN_CARD, Ui.GREEN_PIN, "Green", 0f);
		startList();
		main.getListView().performItemClick(null, 0, id);
		final CardDetailActivity detail = Ui.next(main, CardDetailActivity.class);
		// The card was inserted with a zero balance, so the $25.50 shown can only come from a
		// fetch made by the detail screen.
		Ui.waitFor(() -> Ui.text(detail, R.id.txt_balance).equals("Balance: $25.50"));
		assertEquals("as of 12/1/2026 8:15:30 AM", Ui.text(detail, R.id.txt_updated));
		// Only the last four digits stay readable; the rest are bullets.
		assertEquals("\u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 1234", Ui.text(detail, R.id.txt_card_number));

		// After the reported balance changes, the refresh menu item must fetch again and show
		// $40.00.
		WebStandIn.setBalance(Ui.GREEN_CARD, 4000);
		shadowOf(detail).clickMenuItem(R.id.menu_refresh);
		Ui.waitFor(() -> Ui.text(detail, R.id.txt_balance).equals("Balance: $40.00"));

		// Empty image and barcode files are created so the test can prove that deleting the card
		// removes both.
		final File image = new File(detail.getDir("cards", 0), id + ".png"), barcode = new File(detail.getCacheDir(), id + ".png");
		new FileOutputStream(image).close();
		new FileOutputStream(barcode).close();
		detail.findViewById(R.id.ab_action2).performClick();
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(detail.isFinishing());
		assertFalse(image.exists() || barcode.exists());
		mainController.pause().resume();
		assertEquals(0, main.getListView().getAdapter().getCount());
	}

	@Test
	public void deleteFromTheListRemovesTheRowOnceConfirmed() {
		final long id = Ui.insertCard(Ui.GREEN_CARD, Ui.GREEN_PIN, "Green", 25.5f);
		Ui.insertCard(Ui.GOLD_CARD, Ui.GOLD_PIN, "Gold", 7.25f);
		startList();
		main.onContextItemSelected(Ui.contextItem(R.id.menu_delete_card, id));
		// Declining the confirmation leaves both rows; only the positive button deletes.
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, main.getListView().getAdapter().getCount());
		main.onContextItemSelected(Ui.contextItem(R.id.menu_delete_card, id));
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, main.getListView().getAdapter().getCount());
		assertEquals("Gold", row(0, R.id.text2));
	}

	@Test
	public void unknownCardDetailTellsTheUserAndCloses() {
		// Id 999 was never inserted, so the screen must report the card as missing and finish when
		// the alert is dismissed.
		final CardDetailActivity detail = Ui.start(CardDetailActivity.class, new Intent().putExtra("_id", 999L));
		assertEquals(detail.getString(R.string.error_card_not_found), Ui.message(Ui.dialog()));
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void refreshFromTheListRunsTheServiceAndShowsNewBalances() {
		Ui.insertCard(Ui.GREEN_CARD, Ui.GREEN_PIN, "Green", 1f);
		Ui.insertCard(Ui.GOLD_CARD, Ui.GOLD_PIN, "Gold", 1f);
		startList();
		WebStandIn.setBalance(Ui.GOLD_CARD, 1234);
		shadowOf(main).clickMenuItem(R.id.refresh);
		Intent service = null;
		// Drains every service start the refresh queued and keeps the last one.
		for (Intent started; (started = shadowOf(main).getNextStartedService()) != null; ) {
			service = started;
		}
		assertEquals(StarbucksCardWidgetService.class.getName(), service.getComponent().getClassName());
		// Robolectric does not run started services, so the test builds the service and delivers
		// the intent itself.
		Robolectric.buildIntentService(StarbucksCardWidgetService.class, service).create().startCommand(0, 1);
		Ui.waitFor(() -> row(1, R.id.text1).equals("$12.34"));
		// The green card was inserted with a balance of 1, so it too must show the fetched $25.50.
		assertEquals("$25.50", row(0, R.id.text1));
	}
}
