/*
 * The kind of clothing an Option is, one of four.
 */
package com.ralsavo.android.babyadopter.entities;

public enum OptionType {
    Socks, Clothes, Shoes, Hat
}
