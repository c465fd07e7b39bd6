/*
 * Holds the custom URL scheme that marks the app's own deep links.
 */
package com.obvizo.v2;

public class CommonConstants {
    /** Prefix of the app's own deep links. */
    public static final String DEEP_LINKING_CUSTOM_SCHEME = "obvizo://";
}
