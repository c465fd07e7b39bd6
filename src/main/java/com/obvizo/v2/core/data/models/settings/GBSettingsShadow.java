/*
 * A mutable shadow description: whether it is drawn, its GBUIShadow position and level, and its
 * blur, colour, opacity and offset.
 */
package com.obvizo.v2.core.data.models.settings;

import com.obvizo.gbuikit.styles.GBUIShadow;

public class GBSettingsShadow {
    public boolean enabled;
    public GBUIShadow.ShadowPosition position;
    public GBUIShadow.ShadowLevels type;
    /** Blur radius and offset in dp; opacity from 0 to 1 applies to color. */
    public int blur;
    public int color;
    public float opacity;
    public GBSettingsOffset offset;
}
