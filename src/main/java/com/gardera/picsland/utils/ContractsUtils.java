/*
 * Holds the app's lookup tables as public static LinkedHashMaps, so iterating any table returns
 * entries in insertion order, and that order is what callers get when listing them. Five tables
 * (quick menu, vignette, language, libraries, credits) are filled once by static initializers when
 * the class loads. The other five are built by the overloaded constructors, each of which assigns
 * a brand-new map to its static field. Constructing an instance is therefore how such a table is
 * loaded, and the most recent construction is what every reader sees. Before its constructor has
 * run, such a field is null.
 */
package com.gardera.picsland.utils;

import android.content.Context;

import com.gardera.picsland.R;

import java.util.LinkedHashMap;

public class ContractsUtils {

    /**
     * Maps each quick-menu label to its drawable id. It is filled once at class load, so iteration
     * always yields the six entries starting with "Filters" and ending with "Flip V".
     */
    public static LinkedHashMap<String, Integer> quickMenuContracts = new LinkedHashMap<>();

    static {
        quickMenuContracts.put("Filters", R.drawable.ic_filters_black);
        quickMenuContracts.put("Replace", R.drawable.ic_replace);
        quickMenuContracts.put("Rotate L", R.drawable.ic_rotate_left);
        quickMenuContracts.put("Rotate R", R.drawable.ic_rotate_right);
        quickMenuContracts.put("Flip H", R.drawable.ic_flip_h);
        quickMenuContracts.put("Flip V", R.drawable.ic_flip_v);
    }

    /**
     * Layout key to layout resource id for one photo count. It is replaced on every
     * int-constructor call, so it only ever holds the layouts for the most recent count.
     */
    public static LinkedHashMap<String, Integer> collagePatternsContracts;
    /**
     * Kept per instance, unlike the static map it selects.
     */
    public int photoSize;

    /**
     * Assigns a new map rather than clearing the old one. Code that kept a reference to the
     * previous map still sees its old entries.
     */
    public ContractsUtils(int photoSize) {
        this.photoSize = photoSize;
        collagePatternsContracts = new LinkedHashMap<>();
        // Has no default branch, so a count outside 1 to 9, such as 0 or 10, leaves the new map
        // empty.
        switch (photoSize) {
            case 2:
                collagePatternsContracts.put("gallery_collage_2_01", R.layout.collage_layout_2_1);
                collagePatternsContracts.put("gallery_collage_2_02", R.layout.collage_layout_2_2);
                collagePatternsContracts.put("gallery_collage_2_03", R.layout.collage_layout_2_3);
                collagePatternsContracts.put("gallery_collage_2_04", R.layout.collage_layout_2_4);
                collagePatternsContracts.put("gallery_collage_2_05", R.layout.collage_layout_2_5);
                collagePatternsContracts.put("gallery_collage_2_06", R.layout.collage_layout_2_6);
                break;
            // A count of 1 falls back to the same six two-photo layouts as a count of 2.
            case 1:
                collagePatternsContracts.put("gallery_collage_2_01", R.layout.collage_layout_2_1);
                collagePatternsContracts.put("gallery_collage_2_02", R.layout.collage_layout_2_2);
                collagePatternsContracts.put("gallery_collage_2_03", R.layout.collage_layout_2_3);
                collagePatternsContracts.put("gallery_collage_2_04", R.layout.collage_layout_2_4);
                collagePatternsContracts.put("gallery_collage_2_05", R.layout.collage_layout_2_5);
                collagePatternsContracts.put("gallery_collage_2_06", R.layout.collage_layout_2_6);
                break;
            // Keys zero-pad the index to two digits while layout names do not. For example,
            // "gallery_collage_3_01" maps to collage_layout_3_1 and "gallery_collage_3_10" maps to
            // collage_layout_3_10. Counts per case are 6, 6, 12, 9, 10, 12, 12, 9 and 9 for sizes
            // 2, 1 and 3 through 9.
            case 3:
                collagePatternsContracts.put("gallery_collage_3_01", R.layout.collage_layout_3_1);
                collagePatternsContracts.put("gallery_collage_3_02", R.layout.collage_layout_3_2);
                collagePatternsContracts.put("gallery_collage_3_03", R.layout.collage_layout_3_3);
                collagePatternsContracts.put("gallery_collage_3_04", R.layout.collage_layout_3_4);
                collagePatternsContracts.put("gallery_collage_3_05", R.layout.collage_layout_3_5);
                collagePatternsContracts.put("gallery_collage_3_06", R.layout.collage_layout_3_6);
                collagePatternsContracts.put("gallery_collage_3_07", R.layout.collage_layout_3_7);
                collagePatternsContracts.put("gallery_collage_3_08", R.layout.collage_layout_3_8);
                collagePatternsContracts.put("gallery_collage_3_09", R.layout.collage_layout_3_9);
                collagePatternsContracts.put("gallery_collage_3_10", R.layout.collage_layout_3_10);
                collagePatternsContracts.put("gallery_collage_3_11", R.layout.collage_layout_3_11);
                collagePatternsContracts.put("gallery_collage_3_12", R.layout.collage_layout_3_12);
                break;
            case 4:
                collagePatternsContracts.put("gallery_collage_4_01", R.layout.collage_layout_4_1);
                collagePatternsContracts.put("gallery_collage_4_02", R.layout.collage_layout_4_2);
                collagePatternsContracts.put("gallery_collage_4_03", R.layout.collage_layout_4_3);
                collagePatternsContracts.put("gallery_collage_4_04", R.layout.collage_layout_4_4);
                collagePatternsContracts.put("gallery_collage_4_05", R.layout.collage_layout_4_5);
                collagePatternsContracts.put("gallery_collage_4_06", R.layout.collage_layout_4_6);
                collagePatternsContracts.put("gallery_collage_4_07", R.layout.collage_layout_4_7);
                collagePatternsContracts.put("gallery_collage_4_08", R.layout.collage_layout_4_8);
                collagePatternsContracts.put("gallery_collage_4_09", R.layout.collage_layout_4_9);
                break;
            case 5:
                collagePatternsContracts.put("gallery_collage_5_01", R.layout.collage_layout_5_1);
                collagePatternsContracts.put("gallery_collage_5_02", R.layout.collage_layout_5_2);
                collagePatternsContracts.put("gallery_collage_5_03", R.layout.collage_layout_5_3);
                collagePatternsContracts.put("gallery_collage_5_04", R.layout.collage_layout_5_4);
                collagePatternsContracts.put("gallery_collage_5_05", R.layout.collage_layout_5_5);
                collagePatternsContracts.put("gallery_collage_5_06", R.layout.collage_layout_5_6);
                collagePatternsContracts.put("gallery_collage_5_07", R.layout.collage_layout_5_7);
                collagePatternsContracts.put("gallery_collage_5_08", R.layout.collage_layout_5_8);
                collagePatternsContracts.put("gallery_collage_5_09", R.layout.collage_layout_5_9);
                collagePatternsContracts.put("gallery_collage_5_10", R.layout.collage_layout_5_10);
                break;
            case 6:
                collagePatternsContracts.put("gallery_collage_6_01", R.layout.collage_layout_6_1);
                collagePatternsContracts.put("gallery_collage_6_02", R.layout.collage_layout_6_2);
                collagePatternsContracts.put("gallery_collage_6_03", R.layout.collage_layout_6_3);
                collagePatternsContracts.put("gallery_collage_6_04", R.layout.collage_layout_6_4);
                collagePatternsContracts.put("gallery_collage_6_05", R.layout.collage_layout_6_5);
                collagePatternsContracts.put("gallery_collage_6_06", R.layout.collage_layout_6_6);
                collagePatternsContracts.put("gallery_collage_6_07", R.layout.collage_layout_6_7);
                collagePatternsContracts.put("gallery_collage_6_08", R.layout.collage_layout_6_8);
                collagePatternsContracts.put("gallery_collage_6_09", R.layout.collage_layout_6_9);
                collagePatternsContracts.put("gallery_collage_6_10", R.layout.collage_layout_6_10);
                collagePatternsContracts.put("gallery_collage_6_11", R.layout.collage_layout_6_11);
                collagePatternsContracts.put("gallery_collage_6_12", R.layout.collage_layout_6_12);
                break;
            case 7:
                collagePatternsContracts.put("gallery_collage_7_01", R.layout.collage_layout_7_1);
                collagePatternsContracts.put("gallery_collage_7_02", R.layout.collage_layout_7_2);
                collagePatternsContracts.put("gallery_collage_7_03", R.layout.collage_layout_7_3);
                collagePatternsContracts.put("gallery_collage_7_04", R.layout.collage_layout_7_4);
                collagePatternsContracts.put("gallery_collage_7_05", R.layout.collage_layout_7_5);
                collagePatternsContracts.put("gallery_collage_7_06", R.layout.collage_layout_7_6);
                collagePatternsContracts.put("gallery_collage_7_07", R.layout.collage_layout_7_7);
                collagePatternsContracts.put("gallery_collage_7_08", R.layout.collage_layout_7_8);
                collagePatternsContracts.put("gallery_collage_7_09", R.layout.collage_layout_7_9);
                collagePatternsContracts.put("gallery_collage_7_10", R.layout.collage_layout_7_10);
                collagePatternsContracts.put("gallery_collage_7_11", R.layout.collage_layout_7_11);
                collagePatternsContracts.put("gallery_collage_7_12", R.layout.collage_layout_7_12);
                break;
            case 8:
                collagePatternsContracts.put("gallery_collage_8_01", R.layout.collage_layout_8_1);
                collagePatternsContracts.put("gallery_collage_8_02", R.layout.collage_layout_8_2);
                collagePatternsContracts.put("gallery_collage_8_03", R.layout.collage_layout_8_3);
                collagePatternsContracts.put("gallery_collage_8_04", R.layout.collage_layout_8_4);
                collagePatternsContracts.put("gallery_collage_8_05", R.layout.collage_layout_8_5);
                collagePatternsContracts.put("gallery_collage_8_06", R.layout.collage_layout_8_6);
                collagePatternsContracts.put("gallery_collage_8_07", R.layout.collage_layout_8_7);
                collagePatternsContracts.put("gallery_collage_8_08", R.layout.collage_layout_8_8);
                collagePatternsContracts.put("gallery_collage_8_09", R.layout.collage_layout_8_9);
                break;
            case 9:
                collagePatternsContracts.put("gallery_collage_9_01", R.layout.collage_layout_9_1);
                collagePatternsContracts.put("gallery_collage_9_02", R.layout.collage_layout_9_2);
                collagePatternsContracts.put("gallery_collage_9_03", R.layout.collage_layout_9_3);
                collagePatternsContracts.put("gallery_collage_9_04", R.layout.collage_layout_9_4);
                collagePatternsContracts.put("gallery_collage_9_05", R.layout.collage_layout_9_5);
                collagePatternsContracts.put("gallery_collage_9_06", R.layout.collage_layout_9_6);
                collagePatternsContracts.put("gallery_collage_9_07", R.layout.collage_layout_9_7);
                collagePatternsContracts.put("gallery_collage_9_08", R.layout.collage_layout_9_8);
                collagePatternsContracts.put("gallery_collage_9_09", R.layout.collage_layout_9_9);
                break;
        }
    }

    /**
     * Preset name to a string of four 'x'-separated integers. The first two are a width and height
     * in pixels, and the last two are that width and height divided by their greatest common
     * divisor, so the last pair is the reduced aspect ratio.
     */
    public static LinkedHashMap<String, String> ratioContracts;

    /**
     * A switch on a String throws NullPointerException for null, and matching is exact and
     * case-sensitive. For example, "linkedin" reaches the default branch and leaves the map empty.
     */
    public ContractsUtils(String socialNetwork) {
        ratioContracts = new LinkedHashMap<>();
        switch (socialNetwork) {
            case "Linkedin":
                // Worked example: 1536 and 768 share 768, so dividing gives 2 and 1.
                ratioContracts.put("Cover Photo", "1536x768x2x1");
                ratioContracts.put("Shared Image", "520x272x65x34");
                ratioContracts.put("Shared Link", "520x320x13x8");
                ratioContracts.put("Hero Photo", "1128x376x3x1");
                ratioContracts.put("Custom Modules", "502x282x251x141");
                // 735 and 1102 have no common factor, so the reduced pair repeats the pixel pair
                // unchanged. The same holds for "851x315" and "600x901".
                ratioContracts.put("Company Photos", "735x1102x735x1102");
                break;
            case "Facebook":
                ratioContracts.put("Profile Cover", "851x315x851x315");
                ratioContracts.put("Fan Page Cover", "820x312x205x78");
                ratioContracts.put("Group Cover", "820x428x205x107");
                ratioContracts.put("Event Cover", "500x262x250x131");
                ratioContracts.put("Shared Image", "1200x630x40x21");
                // 1200 and 627 share only 3, so the ratio is 400x209 rather than a rounder value.
                ratioContracts.put("Shared Link", "1200x627x400x209");
                ratioContracts.put("Highlighted Photo", "1200x1800x2x3");
                break;
            case "Instagram":
                ratioContracts.put("Square Photo", "1080x1080x1x1");
                ratioContracts.put("Portrait Photo", "1080x1350x4x5");
                ratioContracts.put("Landscape Photo", "1080x566x540x283");
                break;

            case "Twitter":
                ratioContracts.put("Header Photo", "1500x500x3x1");
                ratioContracts.put("Shared Image", "1024x512x2x1");
                ratioContracts.put("Shared Link", "520x254x260x127");
                break;
            case "Youtube":
                ratioContracts.put("Video Upload", "1280x720x16x9");
                ratioContracts.put("Channel Art", "2560x1440x16x9");
                break;
            case "Google+":
                ratioContracts.put("Cover Photo", "1080x608x135x76");
                ratioContracts.put("Shared Image", "502x282x251x141");
                ratioContracts.put("Shared Link", "502x250x251x125");
                break;
            case "Tumblr":
                ratioContracts.put("Posts", "1536x768x2x1");
                ratioContracts.put("Hero Photo", "1128x376x3x1");
                ratioContracts.put("Custom Modules", "502x282x251x141");
                ratioContracts.put("Company Photos", "900x600x3x2");
                break;
            case "Pinterest":
                ratioContracts.put("Cover Photo", "1080x608x135x76");
                ratioContracts.put("Shared Image", "600x901x600x901");
                break;
            // The empty string selects a general set of presets not tied to any of the named
            // networks above.
            case "":
                ratioContracts.put("Profile Photo", "1080x1080x1x1");
                ratioContracts.put("Story Photo", "1080x1920x9x16");
                // Holds zeros in all four places rather than a size, so anything dividing by these
                // values must check for zero first.
                ratioContracts.put("Custom Size", "0x0x0x0");
                break;

            // Any other name leaves the freshly created map empty rather than keeping the previous
            // network's presets.
            default:
                break;
        }
    }


    /**
     * Drawable id to a localized label and a colour, joined as label + "_#RRGGBB".
     */
    public static LinkedHashMap<Integer, String> resourceContracts;

    /**
     * Labels are resolved through the given context when the constructor runs, so they reflect the
     * locale at that moment. With a label L, the first entry's value is "L_#F95428".
     */
    public ContractsUtils(final Context context) {
        resourceContracts = new LinkedHashMap<>();
        resourceContracts.put(R.drawable.tag_backgrounds, context.getString(R.string.BTN_BACKGROUNDS) + "_#F95428");
        resourceContracts.put(R.drawable.tag_stickers, context.getString(R.string.BTN_STICKERS) + "_#FFC10E");
    }

    /**
     * Adjustment name to its starting value. Each value falls inside the matching range in
     * adjustMinMaxContracts.
     */
    public static LinkedHashMap<String, Float> adjustContracts;
    /**
     * Adjustment name to its range, written as "minxmax".
     */
    public static LinkedHashMap<String, String> adjustMinMaxContracts;

    /**
     * The flag picks which of the two maps to rebuild, and only that one is replaced. Filling both
     * takes two constructions, one with true and one with false, and the unchosen map keeps
     * whatever it held before, null if never built.
     */
    public ContractsUtils(Context context, boolean adjust) {
        if (adjust) {
            adjustContracts = new LinkedHashMap<>();
            // Keys are localized strings, so lookups must use the string for the same resource in
            // the same locale. After a language change, the keys stay in the old language until
            // this constructor runs again.
            adjustContracts.put(context.getResources().getString(R.string.Brightness), 0.0f);
            adjustContracts.put(context.getResources().getString(R.string.Contrast), 1.0f);
            adjustContracts.put(context.getResources().getString(R.string.Saturation), 1.0f);
            // 5000 is the midpoint of the 3000 to 7000 warmth range.
            adjustContracts.put(context.getResources().getString(R.string.Warmth), 5000.0f);
            adjustContracts.put(context.getResources().getString(R.string.Highlight_Shadow), 0.5f);
            adjustContracts.put(context.getResources().getString(R.string.Sharpen), 0.0f);
            adjustContracts.put(context.getResources().getString(R.string.Exposure), 0.0f);
            // The default sits at the lower bound of its range "-1x0.5", not at a midpoint like
            // most other entries.
            adjustContracts.put(context.getResources().getString(R.string.Vignette), -1.0f);
            adjustContracts.put(context.getResources().getString(R.string.Hue), 0.0f);
            adjustContracts.put(context.getResources().getString(R.string.Blur), 0.0f);
        } else {
            adjustMinMaxContracts = new LinkedHashMap<>();
            // Splitting on 'x' leaves the minus sign with its number, so "-0.2x0.2" gives -0.2 and
            // 0.2, and "0x2" gives 0 and 2.
            adjustMinMaxContracts.put(context.getResources().getString(R.string.Brightness), "-0.2x0.2");
            adjustMinMaxContracts.put(context.getResources().getString(R.string.Contrast), "0.5x1.5");
            adjustMinMaxContracts.put(context.getResources().getString(R.string.Saturation), "0x2");
            adjustMinMaxContracts.put(context.getResources().getString(R.string.Warmth), "3000x7000");
            adjustMinMaxContracts.put(context.getResources().getString(R.string.Highlight_Shadow), "0x1");
            adjustMinMaxContracts.put(context.getResources().getString(R.string.Sharpen), "-1x1");
            adjustMinMaxContracts.put(context.getResources().getString(R.string.Exposure), "-0.2x0.2");
            adjustMinMaxContracts.put(context.getResources().getString(R.string.Vignette), "-1x0.5");
            adjustMinMaxContracts.put(context.getResources().getString(R.string.Hue), "0x315");
            adjustMinMaxContracts.put(context.getResources().getString(R.string.Blur), "0x5");
        }
    }

    /**
     * Language name, written in that language, to its two-letter ISO 639-1 code.
     */
    public static LinkedHashMap<String, String> languageContracts;

    /**
     * Preset name to three 'x'-separated parts: a number, a #RRGGBB colour and a number. Hex
     * digits never include 'x', so a split on 'x' always gives exactly three parts. For example,
     * "100x#4B5A82x80" gives 100, #4B5A82 and 80.
     */
    public static LinkedHashMap<String, String> vignetteContracts;

    static {
        // Static initializers run once, in source order, when the class is first initialized. This
        // block fills both the vignette and language maps.
        vignetteContracts = new LinkedHashMap<>();
        vignetteContracts.put("Mayfair", "100x#000000x50");
        vignetteContracts.put("Amaro", "100x#4B5A82x80");
        vignetteContracts.put("Hudson", "50x#000000x100");
        vignetteContracts.put("Earlybird", "100x#000000x80");
        vignetteContracts.put("Nashville", "20x#000000x100");
        languageContracts = new LinkedHashMap<>();
        languageContracts.put("English", "en");
        languageContracts.put("Español", "es");
        languageContracts.put("Français", "fr");
        languageContracts.put("العربية", "ar");
    }

    /**
     * Display name of each third-party library to the address of its project page. Insertion order
     * is the order in which iterating callers receive them.
     */
    public static LinkedHashMap<String, String> librariesContracts;

    static {
        librariesContracts = new LinkedHashMap<>();
        librariesContracts.put("Dexter by Karumi", "https://github.com/Karumi/Dexter");
        librariesContracts.put("GPUImage by CyberAgent", "https://github.com/CyberAgent/android-gpuimage");
        librariesContracts.put("Retrofit by square", "https://github.com/square/retrofit");
        librariesContracts.put("Glide by bumptech", "https://github.com/bumptech/glide");
        librariesContracts.put("Blurry by wasabeef", "https://github.com/wasabeef/Blurry");
        librariesContracts.put("FloatingActionButton by makovkastar", "https://github.com/makovkastar/FloatingActionButton");
        librariesContracts.put("BottomBar by roughike", "https://github.com/roughike/BottomBar");
        librariesContracts.put("MaterialSpinner by jaredrummler", "https://github.com/jaredrummler/MaterialSpinner");
        librariesContracts.put("Progresshint by techery", "https://github.com/techery/progresshint");
        librariesContracts.put("MaterialChipView by robertlevonyan", "https://github.com/robertlevonyan/materialChipView");
        librariesContracts.put("uCrop by Yalantis", "https://github.com/Yalantis/uCrop");
        librariesContracts.put("android-gif-drawable by koral--", "https://github.com/koral--/android-gif-drawable");
        librariesContracts.put("SectionedRecyclerView by luizgrp", "https://github.com/luizgrp/SectionedRecyclerViewAdapter");
        librariesContracts.put("IndicatorSeekBar by warkiz", "https://github.com/warkiz/IndicatorSeekBar");
        librariesContracts.put("Toasty by GrenderG", "https://github.com/GrenderG/Toasty");
        librariesContracts.put("VegaLayoutManager by xmuSistone", "https://github.com/xmuSistone/VegaLayoutManager");
        librariesContracts.put("colorpicker by QuadFlask", "https://github.com/QuadFlask/colorpicker");
        librariesContracts.put("SwitchButton by iielse", "https://github.com/iielse/SwitchButton");
        librariesContracts.put("NCC by Facebook", "https://github.com/facebook/network-connection-class");
    }

    /**
     * Label for each source of bundled artwork to the address of that source's site, in insertion
     * order.
     */
    public static LinkedHashMap<String, String> creditsContracts;

    static {
        creditsContracts = new LinkedHashMap<>();
        creditsContracts.put("Backgrounds from Vecteezy", "https://www.vecteezy.com/");
        creditsContracts.put("Stickers from Flaticon", "https://flaticon.com");
    }

}
