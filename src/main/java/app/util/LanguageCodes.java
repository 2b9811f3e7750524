/*
 * Translates a language number into two string forms, a short language code and a hyphenated
 * locale tag, and lists every valid number.
 */
package app.util;

// Languages are numbered 1 to 6: English, Vietnamese, Indonesian, Filipino,
// Simplified Chinese and Traditional Chinese.
public final class LanguageCodes {

    public static final int EN = 1;

    public static final String languageCode(int language) {
        return toLanguageCode(language);
    }

    public static final String localeTag(int language) {
        return toLocaleTag(language);
    }

    public static int[] values() {
        // Yields a new array {1, 2, 3, 4, 5, 6} on each call, so callers may modify it.
        return IntSequence.copyPrefix(6);
    }

    public static String toLanguageCode(int language) {
        return switch (language) {
            case 1 -> "en";
            case 2 -> "vi";
            // The Indonesian code is in and the Chinese codes use underscores, unlike the
            // hyphenated tags from toLocaleTag.
            case 3 -> "in";
            case 4 -> "fil";
            case 5 -> "zh_CN";
            case 6 -> "zh_TW";
            default -> throw null;
        };
    }

    public static String toLocaleTag(int language) {
        return switch (language) {
            case 1 -> "en-US";
            case 2 -> "vi-VN";
            case 3 -> "in-ID";
            case 4 -> "tl-PH";
            case 5 -> "zh-CN";
            case 6 -> "zh-TW";
            default -> throw null;
        };
    }

}
