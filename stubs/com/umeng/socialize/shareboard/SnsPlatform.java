/* Stand-in for Umeng share. */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mKeyword;
}
