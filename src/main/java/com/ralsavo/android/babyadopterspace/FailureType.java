/*
 * Two failure kinds: too few points, or an item already purchased.
 */
package com.ralsavo.android.babyadopterspace;

public enum FailureType {
    NotEnoughPoints, AlreadyPurchased
}
