/*
 * Mutable holder for one card's name, number, security code, balance, last-update text and
 * details; the constructor starts every string as empty and the balance at zero, so a fresh
 * instance has no null fields.
 */
package com.eldavik.starbuckscardpro.data;

public final class CardInfo
{
	/**
	 * The name of the card.
	 */
	public String name;
	/**
	 * The card number.
	 */
	public String number;
	/**
	 * The security code.
	 */
	public String securityCode;
	/**
	 * The balance available.
	 */
	public float balance;
	/**
	 * The last update date and time.
	 */
	public String lastUpdate;
	public String details;
	
	public CardInfo()
	{
		this.name = "";
		this.number = "";
		this.securityCode = "";
		this.balance = 0.0f;
		this.lastUpdate = "";
		this.details = "";
	}
}
