/*
 * A constant table of four user-agent strings, two for phone browsers and two for desktop ones;
 * the private constructor keeps the class from being instantiated.
 */
package com.eldavik.starbuckscardpro;

/** Browser user agents sent to the card website, one picked at random per request. */
public final class UserAgents {
	
	/**
	 * Callers pick an entry by index, so a random index must lie between 0 and agents.length - 1,
	 * which is 0 to 3 here.
	 */
	public static final String[] agents = {
		"Mozilla/5.0 (Linux; U; Android 2.3.3; en-us; Nexus S Build/GRI54) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1",
		"Mozilla/5.0 (Linux; U; Android 2.2; en-us; Droid Build/FRG22D) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1",
		"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:5.0) Gecko/20100101 Firefox/5.0",
		"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.112 Safari/534.30"
	};
	
	private UserAgents() {}
}
