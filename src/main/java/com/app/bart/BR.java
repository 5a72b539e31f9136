/*
 * Gives each data binding variable or bindable property name a small int id, counting up by one
 * from 0, so generated bindings can refer to a variable by number, as in setVariable(int, Object).
 */
package com.app.bart;

public class BR {
    /**
     * Id 0 is the catch-all id the data binding library uses to mean that every property changed.
     */
    public static final int _all = 0;
    public static final int carpoolId = 1;
    public static final int clickListener = 2;
    public static final int data = 3;
    public static final int error = 4;
    public static final int errorReason = 5;
    public static final int fees = 6;
    public static final int fragment = 7;
    public static final int id = 8;
    public static final int isPay = 9;
    public static final int isVisiblePayment = 10;
    public static final int msg = 11;
    public static final int paymentMethod = 12;
    public static final int programType = 13;
    public static final int savedCard = 14;
    public static final int settingName = 15;
    public static final int stationData = 16;
    public static final int stationName = 17;
    public static final int summaryData = 18;
    public static final int time = 19;
    public static final int title = 20;
    public static final int viewModel = 21;
}
