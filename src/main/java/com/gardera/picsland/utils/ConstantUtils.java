/*
 * Seven distinct int request codes, 0 to 6, shared so that the code sending a request and the code
 * handling its result compare against the same value.
 */
package com.gardera.picsland.utils;

public class ConstantUtils {

    public static final int REQUEST_FINISH = 0;
    public static final int REQUEST_CUSTOM_SIZE = 1;
    public static final int REQUEST_CHOSE_RATIO = 2;

    public static final int REQUEST_ALERT_2_BTN = 3;
    public static final int REQUEST_ALERT_3_BTN = 4;

    public static final int REQUEST_SAVE = 5;
    public static final int REQUEST_DELETE = 6;

}
