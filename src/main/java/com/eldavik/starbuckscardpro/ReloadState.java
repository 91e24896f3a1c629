/*
 * Holds one reload's card, name, contact, address and amount fields, plus a reference, expiry,
 * status code and retry count, for a single ReloadActivity.
 */
package com.eldavik.starbuckscardpro;

final class ReloadState {
	String cardNumber, cardCvn, firstName, lastName, email, phone, address, city, state, postalCode, country;
	String cardType, cardName, apt;
	int amount, expirationMonth, expirationYear;
	String reference, expiry;
	int statusCode, retryCount;
	
	private ReloadActivity activity;
	public ReloadState(ReloadActivity activity) { this.activity = activity; }
}
