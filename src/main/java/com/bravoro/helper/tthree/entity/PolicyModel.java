package com.bravoro.helper.tthree.entity;

/**
 * Answer of the privacy policy request, filled by gson.
 */
public class PolicyModel {

    public int code;
    public Obj obj;

    public static class Obj {
        public String privContent;
    }
}
