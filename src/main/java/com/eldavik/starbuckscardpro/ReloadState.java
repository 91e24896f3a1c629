package com.eldavik.starbuckscardpro;

/**
 * Holds one reload request's fields with its status and retry count; each instance is tied to one
 * ReloadActivity.
 */
final class ReloadState {
	String cardNumber, pin, firstName, lastName, email, phone, address, city, state, zipCode, country;
	int amount;
	String reference, expiry;
	int statusCode, retryCount;
	
	private ReloadActivity activity;
	public ReloadState(ReloadActivity activity) { this.activity = activity; }
}
