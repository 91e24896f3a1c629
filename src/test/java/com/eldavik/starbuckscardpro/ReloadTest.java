/*
 * Robolectric tests of the reload form, opened from a card's detail screen. Missing and invalid
 * fields are reported together in one dialog, and a valid form is confirmed before paying. A
 * declined payment leaves the screen open, while an approved one finishes it and raises the detail
 * balance. The second test checks that a saved form comes back with the card number masked, and
 * that the delete menu item forgets it.
 */
package com.eldavik.starbuckscardpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import webstandin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReloadTest {

	private CardDetailActivity detail;
	private ActivityController<ReloadActivity> controller;
	private ReloadActivity reload;

	@Before
	public void setUp() {
		Ui.paid();
		// The card is inserted with a zero balance; waiting for $25.50 makes sure the detail
		// screen has fetched before reload opens.
		detail = Ui.start(CardDetailActivity.class, new Intent().putExtra("_id", Ui.insertCard(Ui.GREEN_CARD, Ui.GREEN_PIN, "Green", 0f)));
		Ui.waitFor(() -> Ui.text(detail, R.id.txt_balance).equals("Balance: $25.50"));
		openReload();
	}

	private void openReload() {
		detail.findViewById(R.id.btnReload).performClick();
		controller = Robolectric.buildActivity(ReloadActivity.class, shadowOf(detail).peekNextStartedActivityForResult().intent).setup();
		reload = controller.get();
	}

	/**
	 * Destroys the reload screen and takes its intent off the detail screen's queue, so openReload
	 * finds the newly started one.
	 */
	private void leaveAndReopen() {
		controller.pause().stop().destroy();
		shadowOf(detail).getNextStartedActivityForResult();
		openReload();
	}

	private void set(int id, String value) {
		((android.widget.TextView) reload.findViewById(id)).setText(value);
	}

	/**
	 * Presses the form's reload button and returns the message of the dialog that appears, whether
	 * it lists errors or asks for confirmation.
	 */
	private String sendForm() {
		reload.findViewById(R.id.btnReload).performClick();
		return Ui.message(Ui.dialog());
	}

	/**
	 * Year index 1 must be the year after the current one, as the confirmation check asserts, so
	 * the filled card is not expired.
	 */
	private void fillValidForm() {
		set(R.id.amount_other, "25");
		set(R.id.card_name, "Pat Doe");
		set(R.id.card_number, "4111111111111111");
		set(R.id.card_cvn, "123");
		((Spinner) reload.findViewById(R.id.month)).setSelection(0);
		((Spinner) reload.findViewById(R.id.year)).setSelection(1);
		set(R.id.first_name, "Pat");
		set(R.id.last_name, "Doe");
		set(R.id.address, "1912 Pike Pl");
		set(R.id.city, "Seattle");
		final Spinner state = (Spinner) reload.findViewById(R.id.state);
		// Selects the state by its label rather than by a fixed position.
		for (int i = 0; i < state.getCount(); i++) {
			if ("Washington".equals(state.getItemAtPosition(i))) state.setSelection(i);
		}
		set(R.id.postal_code, "98101");
		set(R.id.phone, "2065550100");
		set(R.id.email, "pat@example.com");
	}

	@Test
	public void formIsCheckedConfirmedAndTheReloadRaisesTheBalanceOnlyOncePaid() {
		// With nothing filled in, one dialog lists every required field.
		String errors = sendForm();
		for (String missing : new String[] { "Amount is required", "Name on card is required", "Card number is required",
				"Card CVN is required", "First name is required", "Postal code is required", "Email address is required" }) {
			assertTrue(missing, errors.contains(missing));
		}
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);

		fillValidForm();
		set(R.id.card_number, "4111111111111112");
		set(R.id.card_cvn, "12");
		set(R.id.postal_code, "9810");
		((Spinner) reload.findViewById(R.id.year)).setSelection(0);
		((Spinner) reload.findViewById(R.id.month)).setSelection(Calendar.getInstance().get(Calendar.MONTH) - 1 < 0 ? 0 : Calendar.getInstance().get(Calendar.MONTH) - 1);
		errors = sendForm();
		assertTrue(errors.contains("Card number is invalid"));
		assertTrue(errors.contains("Card CVN is invalid"));
		assertTrue(errors.contains("Postal code is invalid"));
		// The month chosen above is one before the current month, clamped to index 0 in January.
		// So the expiry error is only expected when the current month is after January.
		if (Calendar.getInstance().get(Calendar.MONTH) > 0) assertTrue(errors.contains("Card is expired"));
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);

		fillValidForm();
		String confirm = sendForm();
		// The confirmation must repeat the amount and the expiry year, which is the year after the
		// current one.
		assertTrue(confirm, confirm.contains("$25") && confirm.contains(Integer.toString(Calendar.getInstance().get(Calendar.YEAR) + 1)));
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		// Payments are declined until approvePayments(true) is called, so the first attempt must
		// fail and keep the form open.
		Ui.waitFor(() -> "Your payment card was declined. Nothing was charged.".equals(Ui.message(Ui.dialog())));
		assertFalse(reload.isFinishing());

		WebStandIn.approvePayments(true);
		sendForm();
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		Ui.waitFor(reload::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reload).getResultCode());
		Ui.returnResult(detail, reload);
		// An approved $25 reload on the $25.50 balance must show $50.50 once the result reaches
		// the detail screen.
		Ui.waitFor(() -> Ui.text(detail, R.id.txt_balance).equals("Balance: $50.50"));
	}

	@Test
	public void formIsRememberedWithTheMaskedCardAndMenuDeleteForgetsIt() {
		fillValidForm();
		((CheckBox) reload.findViewById(R.id.save_card)).setChecked(true);
		// Leaving with save_card checked keeps the form, so the reopened screen must show it
		// again.
		leaveAndReopen();
		assertEquals("Pat", Ui.text(reload, R.id.first_name));
		assertEquals("Seattle", Ui.text(reload, R.id.city));
		assertEquals("Washington", ((Spinner) reload.findViewById(R.id.state)).getSelectedItem());
		// The number shows twelve bullets then its last four digits, and the code is fully hidden.
		assertEquals("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u20221111", Ui.text(reload, R.id.card_number));
		assertEquals("\u2022\u2022\u2022", Ui.text(reload, R.id.card_cvn));
		assertTrue(((CheckBox) reload.findViewById(R.id.save_card)).isChecked());
		// The masked number still reloads with the stored one.
		assertTrue(sendForm().contains("4111111111111111"));
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_NEGATIVE);

		// The delete menu item clears the form at once and removes the stored copy, so reopening
		// shows it empty and unchecked.
		shadowOf(reload).clickMenuItem(R.id.menu_delete);
		assertEquals("", Ui.text(reload, R.id.first_name));
		leaveAndReopen();
		assertEquals("", Ui.text(reload, R.id.first_name));
		assertEquals("", Ui.text(reload, R.id.card_number));
		assertFalse(((CheckBox) reload.findViewById(R.id.save_card)).isChecked());
	}
}
