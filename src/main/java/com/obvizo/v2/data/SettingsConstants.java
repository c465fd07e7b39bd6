/*
 * Lists the module kinds that a section's "type" setting can name, upper-cased.
 */
package com.obvizo.v2.data;

public class SettingsConstants {
    public enum ModuleType {
        COUPONING, PODCAST, LIVE
    }
}
