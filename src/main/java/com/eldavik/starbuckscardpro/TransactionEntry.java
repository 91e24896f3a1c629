/*
 * The three display fields are final and set once in the constructor, which maps date to title,
 * type to subtitle and amount to detail.
 */
package com.eldavik.starbuckscardpro;

/** One history row of a card: its date, its type and its signed amount, as TransactionAdapter shows them. */
final class TransactionEntry {
	
	final String title;
	final String subtitle;
	final String detail;
	private TransactionsActivity activity;
	
	TransactionEntry(final TransactionsActivity activity, final String date, final String type, final String amount) {
		this.activity = activity;
		this.title = date;
		this.subtitle = type;
		this.detail = amount;
	}
}
