/*
 * Holds package-prefixed intent extra key strings for post and account fields, so a value put
 * under a key can be read back with the same constant.
 */
package com.obreza.pixleescheduler;

/**
 * Intent extra keys
 */
public class PXLExtras {

    public static final String EXTRA_POST_ID = "com.obreza.EXTRA_POST_ID";
    public static final String EXTRA_ACCOUNT_ID = "com.obreza.EXTRA_ACCOUNT_ID";
    public static final String EXTRA_CONTENT_TYPE = "com.obreza.EXTRA_CONTENT_TYPE";
    public static final String EXTRA_IMAGE_URL = "com.obreza.EXTRA_IMAGE_URL";
    public static final String EXTRA_POST_DESC = "com.obreza.EXTRA_POST_DESC";
    public static final String EXTRA_THUMB_URL = "com.obreza.EXTRA_THUMB_URL";

}
