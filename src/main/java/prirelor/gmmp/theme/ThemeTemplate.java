/*
 * Holds one theme's names, colours and flags, read from a template element of an XML theme list
 * and written to the default shared preferences. The XML constructor first copies an earlier
 * template when one is given, then walks the element's children, and each read helper consumes one
 * child up to its end tag. Colours become ARGB ints through Color.parseColor and flags become
 * booleans through Boolean.parseBoolean. After parsing, the constructor builds id and fills in
 * highlightColor, and savePreferences then stores every field under its own key. A parent must be
 * fully parsed before its child, because inheritance copies the parent's finished fields.
 */
package prirelor.gmmp.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One theme template with public fields, filled from XML and optionally inheriting from an earlier
 * template.
 */
public class ThemeTemplate {

    /**
     * Built from style, a space and name once parsing ends; it is never read from the XML.
     */
    public String id;
    public String baseTheme;
    public String style;
    public String name;

    /**
     * Colour fields hold packed ARGB ints as Color.parseColor returns them, and stay 0 until they
     * are set.
     */
    public int primaryColor;

    public int accentColor;
    /**
     * Boxed so that a missing element can be told apart from any colour while parsing. The XML
     * constructor replaces null with accentColor before it returns.
     */
    public Integer highlightColor;
    public int backgroundColor;

    public String navigationStyle;
    public boolean translucentNavBar;

    public int iconButtonColor;
    public int mediaButtonColor;
    public int toolbarButtonColor;

    public boolean albumArtBackground;
    public boolean blurredArt;

    // Constructor

    public ThemeTemplate() {}

    /**
     * The parser must sit on the template's start tag. Inherited values are copied first, so only
     * the child elements present override them.
     */
    public ThemeTemplate(XmlPullParser parser, ThemeTemplate fromTemplate)
            throws IOException, XmlPullParserException {

        // A null fromTemplate leaves every field at its Java default before parsing starts.
        if (fromTemplate != null) {
            copyFrom(fromTemplate);
        }

        // nextTag yields each child's start tag in turn and stops at the template's own end tag.
        // The loop depends on every case leaving the parser on its child's end tag.
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            switch (parser.getName()) {
                case "BaseTheme":
                    // An empty element sets the field to "", which replaces an inherited value
                    // instead of keeping it.
                    baseTheme = readText(parser);
                    break;
                case "Style":
                    style = readText(parser);
                    break;
                case "Name":
                    name = readText(parser);
                    break;

                case "PrimaryColor":
                    // These colours go into int fields and so need non-empty text. readColor gives
                    // null for an empty element.
                    primaryColor = readColor(parser);
                    break;
                case "AccentColor":
                    accentColor = readColor(parser);
                    break;
                case "BackgroundColor":
                    backgroundColor = readColor(parser);
                    break;

                case "NavigationStyle":
                    navigationStyle = readText(parser);
                    break;
                case "TranslucentNavBar":
                    // An empty element gives false here, so it turns off an inherited true.
                    translucentNavBar = readBoolean(parser);
                    break;

                case "ToolbarButtonColor":
                    toolbarButtonColor = readColor(parser);
                    break;
                case "MediaButtonColor":
                    mediaButtonColor = readColor(parser);
                    break;
                case "IconButtonColor":
                    iconButtonColor = readColor(parser);
                    break;

                // Optional

                case "HighlightColor":
                    // HighlightColor is the only colour that may stay null. It falls back to the
                    // accent colour below.
                    highlightColor = readColor(parser);
                    break;

                case "AlbumArtBackground":
                    albumArtBackground = readBoolean(parser);
                    break;

                case "BlurredArt":
                    blurredArt = readBoolean(parser);
                    break;
            }
        }

        // Set optional parameters
        this.id = style + " " + name;

        // id was built just above as style + " " + name. For example, "Material Light" and "Light
        // Blue - Orange" give "Material Light Light Blue - Orange".
        if (this.highlightColor == null) {
            // This uses the accent that is in force after parsing, which may be inherited. A child
            // with neither AccentColor nor HighlightColor gets its parent's accent as its
            // highlight.
            this.highlightColor = this.accentColor;
        }
    }

    // Private

    private void copyFrom(ThemeTemplate template) {
        // name, id and highlightColor are not inherited. A child without HighlightColor gets its
        // own accent colour, not the parent's highlight.
        this.style = template.style;
        this.baseTheme = template.baseTheme;
        this.navigationStyle = template.navigationStyle;
        this.accentColor = template.accentColor;
        this.primaryColor = template.primaryColor;
        this.backgroundColor = template.backgroundColor;
        this.toolbarButtonColor = template.toolbarButtonColor;
        this.iconButtonColor = template.iconButtonColor;
        this.mediaButtonColor = template.mediaButtonColor;

        this.albumArtBackground = template.albumArtBackground;
        this.blurredArt = template.blurredArt;

        this.translucentNavBar = template.translucentNavBar;
    }

    /**
     * Returns "" for an element with no text. In both branches the parser ends on the element's
     * end tag, which the constructor loop relies on.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // next() moves off the start tag. For <Name>Dark</Name> it returns TEXT, giving "Dark".
        // For <Name/> or <Name></Name> it returns END_TAG at once, so result stays "" and the
        // parser already sits on the end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves from the text to the element's end tag.
            parser.nextTag();
        }
        return result;
    }

    private Integer readColor(XmlPullParser parser) throws IOException, XmlPullParserException {
        Integer result = null;
        String stringColor = readText(parser);
        // For example, "#FF5722" gives 0xFFFF5722, because the six-digit form is taken as opaque,
        // while "" gives null.
        if (!"".equals(stringColor)) {
            // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on anything it cannot parse.
            result = Color.parseColor(stringColor);
        }
        return result;
    }

    private boolean readBoolean(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean result = false;
        String stringBoolean = readText(parser);
        // For example, "True" gives true, while "yes" and "1" give false.
        if (!"".equals(stringBoolean)) {
            // Only "true", in any case, parses as true; every other non-empty text gives false.
            result = Boolean.parseBoolean(stringBoolean);
        }
        return result;
    }

    // Utility

    public void savePreferences(Context context) {
        // Needs highlightColor to be non-null. The XML constructor guarantees that, but ThemeTemplate()
        // leaves it null, and putInt would then fail on unboxing.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // Other code reads these keys back under these exact names. putString with a null value
        // acts as remove, so a template built with ThemeTemplate() clears the stored id, base,
        // style and name rather than storing null.
        editor.putString("ui_theme_id", id);
        editor.putString("ui_theme_base", baseTheme);
        editor.putString("ui_theme_style", style);
        editor.putString("ui_theme_name", name);

        editor.putInt("ui_primary_color", primaryColor);
        editor.putInt("ui_accent_color", accentColor);
        editor.putInt("ui_highlight_color", highlightColor);
        editor.putInt("ui_background_color", backgroundColor);

        editor.putBoolean("ui_translucent_navbar", translucentNavBar);
        editor.putString("ui_navigation_style", navigationStyle);

        editor.putInt("ui_tint_icon_button", iconButtonColor);
        editor.putInt("ui_tint_media_button", mediaButtonColor);
        editor.putInt("ui_tint_toolbar_button", toolbarButtonColor);

        editor.putBoolean("background_use_album_art", albumArtBackground);
        editor.putBoolean("background_blur_album_art", blurredArt);

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so readers in this process see the new theme immediately.
        editor.apply();
    }
}
