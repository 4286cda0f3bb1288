/*
 * Wraps one list with a getter and setter. The list starts empty, and the setter keeps whatever
 * list it is given, null included.
 */
package com.lanbero.gamesdk.common.config;

import java.util.ArrayList;

/**
 * The pay types the game's config allows, in the order the pay dialog shows them.
 */
public class PayConfig {
    private ArrayList<String> payList = new ArrayList<>();

    public ArrayList<String> getPayList() {
        return payList;
    }

    public void setPayList(ArrayList<String> payList) {
        this.payList = payList;
    }
}
