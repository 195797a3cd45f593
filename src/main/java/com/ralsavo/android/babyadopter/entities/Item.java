package com.ralsavo.android.babyadopter.entities;

/**
 * A toy, tool or room item. The id is a single bit of the owner's status value.
 */
public class Item {
    private int id;
    private String name;
    private int price;
    private int resId;

    public Item(int id, String name, int price, int resId) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.resId = resId;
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

    public int getResId() {
        return resId;
    }
}
