/*
 * Shared constants: the server base address and the API version query pair appended to request
 * URLs, URLs derived from them, and names for preferences, the database, cache folders and
 * preference keys.
 */
package com.obdatia.hxdsb.constant;

import java.io.File;

public interface Const {
    String DOMAIN = "http://news.portal.example/";
    String API_VERSION = "client_version=2.3";
    /**
     * Already ends in a query string, so callers append further parameters starting with "&".
     */
    String THUMB_URL = DOMAIN
            + "thumb/thumb.php?q=100&zc=1";
    String ZHUANTI = DOMAIN
            + "index.php?m=special&c=index&a=topic&id=";

    public static final String SP_NAME = "Hxdsb";
    public static final String DB_NAME = "hxdsb.db";
    public static final String AD_IMAGE_NAME = "ad.png";
    /**
     * Folder paths join their parts with File.separator so they match the platform's path
     * separator.
     */
    public static final String DB_FOLDER_NAME = "hx100" + File.separator + "Db";
    public static final String FONT_SIZE = "fontSize";
    public static final String APK_VERSION = "apk_version";
    public static final String IMAGE_CACHE_FOLDER_NAME = "hx100" + File.separator
            + "ImageCache";
    public static final String AD_FOLDER_NAME = "hx100" + File.separator + "AdCache";
    public static final String IS_ACCEPT_PUSH = "stopPush";

}
