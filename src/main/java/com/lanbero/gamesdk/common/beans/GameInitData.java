/*
 * Plain bean for game init's config: a string-to-string codeBook, the login methods in order and
 * the pay list. Each field is null until it is set.
 */
package com.lanbero.gamesdk.common.beans;

import java.util.ArrayList;
import java.util.Map;

/**
 * The game's config as game init gets it.
 */
public class GameInitData {
    private Map<String, String> codeBook;
    /**
     * An ArrayList keeps the login methods in the order they were given.
     */
    private ArrayList<String> loginOrder;
    private ArrayList<String> payList;

    public Map<String, String> getCodeBook() {
        return codeBook;
    }

    public void setCodeBook(Map<String, String> codeBook) {
        this.codeBook = codeBook;
    }

    public ArrayList<String> getLoginOrder() {
        return loginOrder;
    }

    public void setLoginOrder(ArrayList<String> loginOrder) {
        this.loginOrder = loginOrder;
    }

    public ArrayList<String> getPayList() {
        return payList;
    }

    public void setPayList(ArrayList<String> payList) {
        this.payList = payList;
    }
}
