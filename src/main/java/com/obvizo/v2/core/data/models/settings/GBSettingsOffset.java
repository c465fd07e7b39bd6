/*
 * A mutable x and y pair that GBSettingsShadow uses as its offset.
 */
package com.obvizo.v2.core.data.models.settings;

public class GBSettingsOffset {
    public int x;
    public int y;
}
