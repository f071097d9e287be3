/*
 * Getters only; gson sets the private fields, so a key missing from the JSON leaves its int at 0
 * and obj at null.
 */
package com.bravoro.helper.tthree.entity;

import java.util.Map;

/**
 * Answer of the config server, filled by gson.
 */
public class AdConfigModel {

    private int code;
    private Map<String, String> obj;
    private int closeAd;
    private int vacation;

    public int getCode() {
        return code;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getCloseAd() {
        return closeAd;
    }

    public int getVacation() {
        return vacation;
    }
}
