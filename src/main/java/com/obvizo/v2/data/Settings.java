/*
 * Reads assets/settings.json into one cached JSONObject and answers every setting from it.
 * Top-level getters read the root object, while section getters go through section(), which finds
 * a section by id under "sections" and falls back to an empty object. An unknown section therefore
 * gets each getter's default. Colours go through Color.parseColor, and margins can be converted
 * from dp to pixels.
 */
package com.obvizo.v2.data;

import android.graphics.Color;
import com.obvizo.gbuikit.utils.GBUiUtilsKt;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

/**
 * The app's settings, read once from assets/settings.json: the couponing API, the start section
 * and each section's settings under "sections".
 */
public class Settings {
    /**
     * Null until settings() first succeeds, after which the parsed file is reused for the life of
     * the process.
     */
    private static JSONObject sSettings;

    /**
     * Synchronized so that concurrent first calls parse the file only once. If reading fails the
     * cache stays null, so every later call tries again and throws again.
     */
    private static synchronized JSONObject settings() {
        if (sSettings == null) {
            try (InputStream in = GBApplication.getAppContext().getAssets().open("settings.json")) {
                // The \\A delimiter matches only at the start of input, so next() returns the
                // whole file as one token, and an empty file throws NoSuchElementException, which
                // gets wrapped below.
                sSettings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                throw new IllegalStateException("settings.json", e);
            }
        }
        return sSettings;
    }

    private static JSONObject section(String sectionId) {
        // A missing section becomes an empty object, so every section getter returns its default
        // instead of failing.
        JSONObject section = settings().optJSONObject("sections").optJSONObject(String.valueOf(sectionId));
        return section != null ? section : new JSONObject();
    }

    public static String getCouponingApiUrl() {
        return settings().optString("couponingApiUrl");
    }

    public static String getStartSectionId() {
        return settings().optString("startSection");
    }

    public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
        String type = section(sectionId).optString("type");
        // Example: "type": "podcast" becomes PODCAST through Locale.ROOT upper-casing. No type
        // gives null, and a name outside ModuleType throws IllegalArgumentException.
        return type.isEmpty() ? null : SettingsConstants.ModuleType.valueOf(type.toUpperCase(Locale.ROOT));
    }

    /** A margin of the section, in dp, or in pixels when inPixels is set. */
    private static int getMargin(String sectionId, String side, boolean inPixels) {
        JSONObject margins = section(sectionId).optJSONObject("margins");
        // A missing margins object or a missing side counts as 0.
        int margin = margins != null ? margins.optInt(side) : 0;
        // Example: a top margin of 20 returns 20 as dp, or 20 pixels at density 1 as in the tests.
        return inPixels ? GBUiUtilsKt.getDpToPx(margin) : margin;
    }

    public static int getGbsettingsSectionsMarginTop(String sectionId, boolean inPixels) {
        return getMargin(sectionId, "top", inPixels);
    }

    public static int getGbsettingsSectionsMarginRight(String sectionId, boolean inPixels) {
        return getMargin(sectionId, "right", inPixels);
    }

    public static int getGbsettingsSectionsMarginBottom(String sectionId, boolean inPixels) {
        return getMargin(sectionId, "bottom", inPixels);
    }

    public static int getGbsettingsSectionsMarginLeft(String sectionId, boolean inPixels) {
        return getMargin(sectionId, "left", inPixels);
    }

    private static GBSettingsFont getFont(String sectionId, String name) {
        JSONObject font = section(sectionId).optJSONObject(name);
        if (font == null) {
            font = new JSONObject();
        }
        // Absent keys default to size 14 and black, and a colour string that parseColor rejects
        // throws IllegalArgumentException.
        return new GBSettingsFont(font.optInt("size", 14), Color.parseColor(font.optString("color", "#000000")));
    }

    public static GBSettingsFont getGbsettingsSectionsSavedTitleFont(String sectionId) {
        return getFont(sectionId, "savedTitleFont");
    }

    public static GBSettingsFont getGbsettingsSectionsSavedSubtitleFont(String sectionId) {
        return getFont(sectionId, "savedSubtitleFont");
    }

    public static GBSettingsFont getGbsettingsSectionsSavedInfosFont(String sectionId) {
        return getFont(sectionId, "savedInfosFont");
    }

    public static int getGbsettingsSectionsSavedListbackgroundColor(String sectionId) {
        // Defaults to white when the section sets no list background.
        return Color.parseColor(section(sectionId).optString("savedListBackgroundColor", "#FFFFFF"));
    }

    /** The section's shape, or null when the section has none. */
    public static GBSettingsShape getGbsettingsSectionsShape(String sectionId) {
        JSONObject shape = section(sectionId).optJSONObject("shape");
        // Inside a shape, the colour defaults to white and cornerRadius to 0.
        return shape == null ? null : new GBSettingsShape(Color.parseColor(shape.optString("color", "#FFFFFF")),
                shape.optInt("cornerRadius"));
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
        // Both flags read as false when their key is absent.
        return section(sectionId).optBoolean("disablenotificationplayer");
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
        return section(sectionId).optBoolean("livenobufferwhenstopped");
    }
}
