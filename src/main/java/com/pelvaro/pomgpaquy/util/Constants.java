package com.pelvaro.pomgpaquy.util;

public class Constants {

    /**
     * Preference key of the image viewer's zoom type.
     */
    public static final String ZOOM_TYPE = "zoom_type";
}
