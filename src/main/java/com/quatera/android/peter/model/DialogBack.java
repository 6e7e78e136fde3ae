package com.quatera.android.peter.model;

public interface DialogBack {
    public static final int NONE = 0;
    public static final int CLOSE = 1;
    public static final int TITLE = 2;

    /**
     * @return NONE / CLOSE / TITLE のいずれか
     */
    public int onBack();
}
