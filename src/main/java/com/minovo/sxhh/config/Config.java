/*
 * Root web URL; isFirstView is true only for an exact string match with it.
 */
package com.minovo.sxhh.config;

public class Config {
    public static final String ROOT_URL = "http://localhost:8080/";

    public static boolean isFirstView(String url) {
        return ROOT_URL.equals(url);
    }
}
