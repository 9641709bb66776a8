/*
 * Stand-in for the in-app billing helper's result (a billing service, not rebuilt here).
 */
package com.android.vending.ultils;

public class IabResult {
	private final boolean success;

	/**
	 * Takes a success flag, whereas the billing sample's IabResult takes a response code and a
	 * message.
	 */
	public IabResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
