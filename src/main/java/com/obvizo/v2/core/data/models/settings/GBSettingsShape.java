/*
 * The immutable fill colour and corner radius of a section's shape, as built by Settings.
 */
package com.obvizo.v2.core.data.models.settings;

public class GBSettingsShape {
    public final int color;
    /** In dp. */
    public final int cornerRadius;

    public GBSettingsShape(int color, int cornerRadius) {
        this.color = color;
        this.cornerRadius = cornerRadius;
    }
}
