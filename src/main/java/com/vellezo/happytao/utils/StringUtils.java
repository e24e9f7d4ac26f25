package com.vellezo.happytao.utils;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** True for null or a text of blanks only. */
    public static boolean isEmptyLength(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** Wraps the text in a font tag of the given "#RRGGBB" colour, for Html.fromHtml. */
    public static String makeHtmlStr(String text, String color) {
        return "<font color=\"" + color + "\">" + text + "</font>";
    }

    /** Same, with an ARGB colour int such as getResources().getColor(...). */
    public static String makeHtmlStr(String text, int color) {
        return makeHtmlStr(text, String.format("#%06X", color & 0xFFFFFF));
    }
}
