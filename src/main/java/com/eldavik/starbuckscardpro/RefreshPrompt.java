/*
 * A plain holder with one package-visible field for the main screen.
 */
package com.eldavik.starbuckscardpro;

/** Holds the card list for RefreshOptionsListener and DismissOptionsListener; no screen shows it yet. */
final class RefreshPrompt {
	
	MainActivity activity;
}
