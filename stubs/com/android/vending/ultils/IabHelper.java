/*
 * Stand-in for the in-app billing helper (a billing service, not rebuilt here). Its store holds
 * no purchase: every query answers unpaid.
 */
package com.android.vending.ultils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * Needs no startSetup call and never asks the store: it always reports success with an empty
	 * inventory, whereas the billing sample's helper throws when used before setup.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(true), new Inventory());
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(purchase != null));
			}
		});
	}
}
