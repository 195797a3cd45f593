/*
 * Holds one piece of clothing: id, name, price and its OptionType, all set by the constructor and
 * read back by the getters.
 */
package com.ralsavo.android.babyadopter.entities;

/**
 * A piece of clothing sold in the clothes store.
 */
public class Option {
    private int id;
    private String name;
    private int price;
    private OptionType type;

    public Option(int id, String name, int price, OptionType type) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public OptionType getType() {
        return type;
    }
}
