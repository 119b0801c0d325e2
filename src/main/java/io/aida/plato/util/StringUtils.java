/*
 * Text checks that accept null. Empty means null or zero length, and blank also covers text that
 * is only whitespace after trimming. Every other method negates or aliases these two or builds on
 * them.
 */
package io.aida.plato.util;

import android.util.Patterns;

import java.util.List;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(CharSequence text) {
        // String.trim strips only characters up to U+0020, so a space followed by a newline is
        // blank, but a lone non-breaking space U+00A0 is not.
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    public static boolean isValidEmail(CharSequence email) {
        // The text is trimmed before matching, so surrounding spaces do not make an otherwise
        // matching address fail; null or blank input fails before the pattern runs.
        return isNotBlank(email) && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }

    public static String join(List<String> parts, String separator) {
        // A null list and an empty one both give the empty string.
        return parts == null ? "" : android.text.TextUtils.join(separator, parts);
    }

    public static boolean hasText(CharSequence text) {
        return isNotBlank(text);
    }

    public static boolean isPresent(CharSequence text) {
        return isNotEmpty(text);
    }

    public static boolean notEmpty(CharSequence text) {
        return isNotEmpty(text);
    }

    public static boolean isNotNullOrEmpty(CharSequence text) {
        return isNotEmpty(text);
    }

    public static boolean isValid(CharSequence text) {
        return isNotBlank(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean a(CharSequence text) {
        return isNotEmpty(text);
    }
}
