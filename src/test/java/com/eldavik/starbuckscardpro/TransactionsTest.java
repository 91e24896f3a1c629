package com.eldavik.starbuckscardpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

	@Before
	public void setUp() {
		Ui.paid();
	}

	private static TransactionsActivity openFromDetail(long cardId) {
		final CardDetailActivity detail = Ui.start(CardDetailActivity.class, new Intent().putExtra("_id", cardId));
		detail.findViewById(R.id.btnTransactions).performClick();
		final TransactionsActivity screen = Ui.next(detail, TransactionsActivity.class);
		Ui.waitFor(() -> screen.getListView().getAdapter() != null);
		return screen;
	}

	private static TextView cell(TransactionsActivity screen, int position, int id) {
		final ListView list = screen.getListView();
		final View row = list.getAdapter().getView(position, null, list);
		return (TextView) row.findViewById(id);
	}

	@Test
	public void historyShowsTheCardsRowsWithSignedColouredAmounts() {
		final TransactionsActivity green = openFromDetail(Ui.insertCard(Ui.GREEN_CARD, Ui.GREEN_PIN, "Green", 0f));
		assertEquals("Balance: $25.50", Ui.text(green, R.id.txt_balance));
		assertEquals(3, green.getListView().getAdapter().getCount());
		assertEquals("11/30/2026", cell(green, 0, R.id.text1).getText().toString());
		assertEquals("Purchase", cell(green, 0, R.id.text2).getText().toString());
		assertEquals("-$4.25", cell(green, 0, R.id.text3).getText().toString());
		assertEquals(Color.RED, cell(green, 0, R.id.text3).getCurrentTextColor());
		assertEquals("Reload", cell(green, 1, R.id.text2).getText().toString());
		assertEquals("$25.00", cell(green, 1, R.id.text3).getText().toString());
		assertEquals(Color.GREEN, cell(green, 1, R.id.text3).getCurrentTextColor());

		// The gold card's history ends with an inquiry that has no amount cell.
		final TransactionsActivity gold = openFromDetail(Ui.insertCard(Ui.GOLD_CARD, Ui.GOLD_PIN, "Gold", 0f));
		assertEquals(2, gold.getListView().getAdapter().getCount());
		assertEquals("Activation", cell(gold, 1, R.id.text2).getText().toString());
		assertEquals("$13.00", cell(gold, 1, R.id.text3).getText().toString());
	}

	@Test
	public void unknownCardTellsTheUserAndOkCloses() {
		final TransactionsActivity screen = Ui.start(TransactionsActivity.class, new Intent().putExtra("_id", 999L));
		assertEquals(screen.getString(R.string.error_card_not_found), Ui.message(Ui.dialog()));
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
	}
}
