/*
 * Stand-in for the in-app billing helper's purchase (a billing service, not rebuilt here).
 */
package com.android.vending.ultils;

/**
 * Empty, with none of a real purchase's SKU, token or order data.
 */
public class Purchase {
}
