/*
 * Offers null-tolerant checks for emptiness, blankness, URLs and email addresses, plus two text
 * forms. safeString turns null into an empty string, and toJson is the form most aliases route to.
 * toJson picks a form by type and recurses into bundles through bundleToString, and formatJson
 * re-parses its output to indent it.
 */
package com.valtelin.sdk.util;

import android.os.Bundle;
import android.util.Patterns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * String checks and null-safe text forms of objects, mostly for log lines.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        // Only length counts here: " " is not empty, even though isBlank calls it blank.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.isWhitespace treats the non-breaking space U+00A0 as text, so a string
            // made only of those is not blank.
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /** @return true when the text holds at least one non-whitespace character */
    public static boolean hasText(CharSequence s) {
        return !isBlank(s);
    }

    /** @return true for a blank url or one that is the literal "null" / "about:blank" */
    public static boolean isBlankUrl(String url) {
        if (isBlank(url)) {
            return true;
        }
        // Trimming first makes " NULL " count as blank too, matched case-insensitively.
        String u = url.trim();
        return "null".equalsIgnoreCase(u) || "about:blank".equalsIgnoreCase(u);
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmail(String email) {
        // The empty check comes first, so null never reaches the matcher.
        return isNotEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidEmail(String email) {
        return isEmail(email);
    }

    /**
     * @return the text given
     * @throws IllegalArgumentException when it is null or empty
     */
    public static String requireNotEmpty(String s) {
        if (isEmpty(s)) {
            throw new IllegalArgumentException("value must not be empty");
        }
        return s;
    }

    /** @return String.valueOf(o), or "" for null */
    public static String safeString(Object o) {
        // Unlike toJson, null here gives an empty string, not the word null.
        return o == null ? "" : String.valueOf(o);
    }

    public static String safeToString(Object o) {
        return safeString(o);
    }

    public static String toSafeString(Object o) {
        return safeString(o);
    }

    public static String toStringSafe(Object o) {
        return safeString(o);
    }

    public static String toStr(Object o) {
        return safeString(o);
    }

    public static String toText(Object o) {
        return safeString(o);
    }

    public static String valueOf(Object o) {
        return safeString(o);
    }

    public static String toString(Object o) {
        // This is static and takes an Object parameter, so it overloads Object.toString() rather
        // than overriding it. It yields toJson's text, not safeString's.
        return toJson(o);
    }

    /**
     * JSON text of an object: strings, numbers and org.json values as they are, anything else
     * through Gson; an object Gson can't write falls back to its toString(). null gives "null".
     */
    public static String toJson(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof CharSequence || o instanceof Number || o instanceof Boolean
                || o instanceof JSONObject || o instanceof JSONArray) {
            // These go out as their own toString, so a String comes back without quotes:
            // toJson("a") gives a, and toJson(true) gives true.
            return o.toString();
        }
        if (o instanceof Bundle) {
            return bundleToString((Bundle) o);
        }
        try {
            return GsonProvider.getGson().toJson(o);
        } catch (Throwable t) {
            return String.valueOf(o);
        }
    }

    public static String toJsonString(Object o) {
        return toJson(o);
    }

    public static String jsonToString(Object o) {
        return toJson(o);
    }

    public static String objectToString(Object o) {
        return toJson(o);
    }

    public static String stringify(Object o) {
        return toJson(o);
    }

    public static String describe(Object o) {
        return toJson(o);
    }

    public static String format(Object o) {
        return toJson(o);
    }

    public static String toLogString(Object o) {
        return toJson(o);
    }

    /** Indented form of a JSON text or value; other input is returned as toJson gives it. */
    public static String formatJson(Object o) {
        String text = toJson(o);
        try {
            String t = text.trim();
            // Example: the text {"a":1} comes back as an object indented by two spaces. Text that
            // starts with a brace but does not parse throws JSONException and falls through.
            if (t.startsWith("{")) {
                return new JSONObject(t).toString(2);
            }
            if (t.startsWith("[")) {
                return new JSONArray(t).toString(2);
            }
        } catch (JSONException ignored) {
            // not JSON: returned as it is
        }
        // The text is returned untrimmed; only the parsed branches drop surrounding whitespace.
        return text;
    }

    /** "{key=value, ...}" of a bundle's entries; "null" for null. */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        // Entries appear in keySet order, and the first flag puts a separator before every entry
        // except the first.
        for (String key : bundle.keySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            Object value = bundle.get(key);
            // Nested bundles recurse, so a holding 1 and b holding c=x prints as {a=1, b={c=x}}; a
            // null value prints as null.
            sb.append(key).append('=')
                    .append(value instanceof Bundle ? bundleToString((Bundle) value) : String.valueOf(value));
        }
        return sb.append('}').toString();
    }
}
