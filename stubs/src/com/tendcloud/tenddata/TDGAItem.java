package com.tendcloud.tenddata;

/**
 * Stand-in for the analytics SDK's item events; each call is logged as an event.
 */
public class TDGAItem {
	public static void onPurchase(String item, int itemNumber, int priceInVirtualCurrency) {
		TalkingDataGA.event("onPurchase " + item + " " + itemNumber + " " + priceInVirtualCurrency);
	}

	public static void onUse(String item, int itemNumber) {
		TalkingDataGA.event("onUse " + item + " " + itemNumber);
	}
}
