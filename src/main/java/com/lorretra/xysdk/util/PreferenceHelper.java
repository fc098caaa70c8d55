/*
 * Persists SDK settings in Android SharedPreferences, mostly in a default file named
 * "XYPreferences" plus a separate "XY_booster_Preferences" file for booster settings. Typed
 * getters and setters wrap the SharedPreferences calls, returning the caller's default or doing
 * nothing when the Context is null. Every write goes through ApplyCompat, which uses apply() found
 * by reflection and otherwise commit(). A per-day popup counter is stored as one string of the
 * form "yyyy-MM-dd:count", so reads from an earlier day count as zero. Some keys get a suffix
 * taken from SdkState fields, giving each game or user its own entry.
 */
package com.lorretra.xysdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import com.lorretra.xysdk.api.SdkState;

public class PreferenceHelper {

    /**
     * Uses Editor.apply() when it is available, otherwise falls back to commit().
     */
    private static class ApplyCompat {
        /**
         * Looked up once when ApplyCompat is first used and then reused for every write; null
         * means apply() could not be found.
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         * A missing apply() is logged and turned into null, so apply() below falls back to
         * commit() instead of failing at class load.
         */
        private static Method findApplyMethod() {
            try {
                return Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * If the reflective call fails, the stack trace is printed and control falls through to
         * commit(), so the edit is still written.
         */
        public static void apply(Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }

            editor.commit();
        }
    }

    /**
     * SimpleDateFormat without a Locale uses the device's default locale and time zone, so the day
     * boundary for the popup counter follows local time.
     */
    @SuppressLint("SimpleDateFormat")
    private static String getDateToday() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date());
    }

    /**
     * Returns -1 only for a null Context, 0 when the stored value is missing, from an earlier day,
     * or has an unparsable count, and otherwise the stored count; e.g. today's date followed by
     * ":3" yields 3.
     */
    public static int getShowPopupWindowCountToday(Context context, String key) {
        if(context == null) {
            return -1;
        } else {
            String countToday = getString(context, key, "");
            String today = getDateToday() + ":";
            // The date prefix check is what resets the counter daily: a value written on any other
            // day fails it and reads as 0.
            if(countToday.startsWith(today)) {
                // Stripping the prefix leaves just the number text, e.g. "3", for parseInt.
                countToday = countToday.replace(today, "");

                try {
                    return Integer.parseInt(countToday);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * A -1 count (null Context) never shows; otherwise it shows while the count is below maxCount,
     * e.g. maxCount 3 allows counts 0, 1 and 2 but not 3.
     */
    public static boolean needShowPopupWindowToday(Context context, String key, int maxCount) {
        int countToday = getShowPopupWindowCountToday(context, key);
        return countToday == -1?false: maxCount > countToday;
    }

    /**
     * Read-increment-write with no locking, so the new value is the stored count for today plus
     * one, or 1 on a new day; with a null Context the count becomes 0 but nothing is written.
     */
    public static void addShowPopupWindowCountToday(Context context, String key) {
        int countToday = getShowPopupWindowCountToday(context, key);
        ++countToday;
        setShowPopupWindowCountToday(context, key, countToday);
    }

    /**
     * Overwrites any earlier day's value, since the key holds one string combining today's date
     * and the count.
     */
    public static void setShowPopupWindowCountToday(Context context, String key, int count) {
        setString(context, key, getDateToday() + ":" + count);
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app; the Context must be non-null here, so
     * public callers check it first.
     */
    private static SharedPreferences getSharedPreferences(Context context, String sharedName) {
        return context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
    }

    /**
     * Short overloads like this one target the "XYPreferences" file; the four-argument forms let
     * callers pick another file.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, "XYPreferences", key, defaultValue);
    }

    /**
     * A null Context returns defaultValue untouched instead of touching storage.
     */
    public static String getString(Context context, String sharedName, String key, String defaultValue) {
        if(context == null) {
            return defaultValue;
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedName);
            return sharedPreferences.getString(key, defaultValue);
        }
    }

    public static void setString(Context context, String key, String value) {
        setString(context, "XYPreferences", key, value);
    }

    /**
     * A null Context makes the write a silent no-op.
     */
    public static void setString(Context context, String sharedName, String key, String value) {
        if(context != null) {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedName);
            Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            ApplyCompat.apply(editor);
        }
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getInt(context, "XYPreferences", key, defaultValue);
    }

    public static int getInt(Context context, String sharedName, String key, int defaultValue) {
        if(context == null) {
            return defaultValue;
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedName);
            return sharedPreferences.getInt(key, defaultValue);
        }
    }

    public static void setInt(Context context, String key, int value) {
        setInt(context, "XYPreferences", key, value);
    }

    /**
     * Unlike the public accessors, this has no null-Context check, so callers must pass a valid
     * Context.
     */
    private static boolean contains(Context context, String sharedName, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedName);
        return sharedPreferences.contains(key);
    }

    public static void setInt(Context context, String sharedName, String key, int value) {
        if(context != null) {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedName);
            Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            ApplyCompat.apply(editor);
        }
    }

    /**
     * defaultValue must be non-null when the Context is non-null, because the four-argument
     * getBoolean unboxes it.
     */
    public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
        return getBoolean(context, "XYPreferences", key, defaultValue);
    }

    public static void setBoolean(Context context, String key, Boolean value) {
        setBoolean(context, "XYPreferences", key, value);
    }

    /**
     * Booster settings live in their own file; the caller's key gets an "_booster_enable" suffix,
     * so it never clashes with the region entry for the same key.
     */
    public static boolean getBoosterEnable(Context context, String key, Boolean defaultValue) {
        return getBoolean(context, "XY_booster_Preferences", key + "_booster_enable", defaultValue);
    }

    public static Boolean getBindTips(Context context, Boolean defaultValue) {
        return getBooleanWithUser(context, "bindTips", defaultValue);
    }

    public static void setBindTips(Context context, Boolean value) {
        setBooleanWithUser(context, "bindTips", value);
    }

    public static void setBoosterEnable(Context context, String key, Boolean enable) {
        setBoolean(context, "XY_booster_Preferences", key + "_booster_enable", enable);
    }

    /**
     * Same file and base key as the enable flag, told apart by the "_booster_region" suffix.
     */
    public static String getBoosterRegion(Context context, String key, String defaultValue) {
        return getString(context, "XY_booster_Preferences", key + "_booster_region", defaultValue);
    }

    public static void setBoosterRegion(Context context, String key, String region) {
        setString(context, "XY_booster_Preferences", key + "_booster_region", region);
    }

    /**
     * The Boolean default is unboxed before reading, so a null defaultValue throws
     * NullPointerException unless the Context is null.
     */
    public static Boolean getBoolean(Context context, String sharedName, String key, Boolean defaultValue) {
        if(context == null) {
            return defaultValue;
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedName);
            return Boolean.valueOf(sharedPreferences.getBoolean(key, defaultValue.booleanValue()));
        }
    }

    /**
     * value is unboxed, so it must be non-null when the Context is non-null.
     */
    public static void setBoolean(Context context, String sharedName, String key, Boolean value) {
        if(context != null) {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedName);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value.booleanValue());
            ApplyCompat.apply(editor);
        }
    }

    /**
     * Appending SdkState.gameName gives each SdkState.gameName value its own entry under the same
     * base key.
     */
    public static Boolean getBooleanWithGame(Context context, String key, Boolean defaultValue) {
        return getBoolean(context, key + SdkState.gameName, defaultValue);
    }

    public static void setBooleanWithGame(Context context, String key, Boolean value) {
        setBoolean(context, key + SdkState.gameName, value);
    }

    /**
     * Like the game variant, but the suffix is SdkState.username, so each user name gets its own
     * flag; getBindTips and setBindTips use this for "bindTips".
     */
    public static Boolean getBooleanWithUser(Context context, String key, Boolean defaultValue) {
        return getBoolean(context, key + SdkState.username, defaultValue);
    }

    public static void setBooleanWithUser(Context context, String key, Boolean value) {
        setBoolean(context, key + SdkState.username, value);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        return getStringSet(context, "XYPreferences", key, defaultValue);
    }

    /**
     * By the Android SharedPreferences contract, the returned set must not be modified by the
     * caller.
     */
    public static Set<String> getStringSet(Context context, String sharedName, String key, Set<String> defaultValue) {
        if(context == null) {
            return defaultValue;
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences(context, sharedName);
            return sharedPreferences.getStringSet(key, defaultValue);
        }
    }

    public static void setStringSet(Context context, String key, Set<String> values) {
        setStringSet(context, "XYPreferences", key, values);
    }

    public static void setStringSet(Context context, String sharedName, String key, Set<String> values) {
        if(context == null) {
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedName);
        Editor editor = sharedPreferences.edit();
        editor.putStringSet(key, values);
        ApplyCompat.apply(editor);
    }

    /**
     * The stored type is chosen from defaultObject's runtime type: String, Integer, Boolean, Float
     * or Long; any other type, including a null default, returns null without reading.
     */
    private static Object get(Context context, String sharedName, String key, Object defaultObject) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedName);
        if(defaultObject instanceof String) {
            return sharedPreferences.getString(key, (String)defaultObject);
        } else if(defaultObject instanceof Integer) {
            return Integer.valueOf(sharedPreferences.getInt(key, ((Integer)defaultObject).intValue()));
        } else if(defaultObject instanceof Boolean) {
            return Boolean.valueOf(sharedPreferences.getBoolean(key, ((Boolean)defaultObject).booleanValue()));
        } else if(defaultObject instanceof Float) {
            return Float.valueOf(sharedPreferences.getFloat(key, ((Float)defaultObject).floatValue()));
        } else {
            return defaultObject instanceof Long?Long.valueOf(sharedPreferences.getLong(key, ((Long)defaultObject).longValue())):null;
        }
    }

    /**
     * Picks the editor method from the value's runtime type; the Context must be non-null as there
     * is no guard here.
     */
    private static void put(Context context, String sharedName, String key, Object object) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedName);
        Editor editor = sharedPreferences.edit();
        if(object instanceof String) {
            editor.putString(key, (String)object);
        } else if(object instanceof Integer) {
            editor.putInt(key, ((Integer)object).intValue());
        } else if(object instanceof Boolean) {
            editor.putBoolean(key, ((Boolean)object).booleanValue());
        } else if(object instanceof Float) {
            editor.putFloat(key, ((Float)object).floatValue());
        } else if(object instanceof Long) {
            editor.putLong(key, ((Long)object).longValue());
        } else {
            // Any other type is stored as its toString() text, so object must be non-null, and
            // reading it back needs a String default.
            editor.putString(key, object.toString());
        }

        ApplyCompat.apply(editor);
    }

    /**
     * No null-Context check here, unlike the typed setters; removing a key that is absent leaves
     * the file unchanged.
     */
    public static void remove(Context context, String sharedName, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedName);
        Editor editor = sharedPreferences.edit();
        editor.remove(key);
        ApplyCompat.apply(editor);
    }

    /**
     * Removes every key in the named file, not just SDK-specific ones.
     */
    private static void clear(Context context, String sharedName) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedName);
        Editor editor = sharedPreferences.edit();
        editor.clear();
        ApplyCompat.apply(editor);
    }

    /**
     * Returns every entry in the named file keyed by name, with values of whatever type was
     * stored.
     */
    private static Map<String, ?> getAll(Context context, String sharedName) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, sharedName);
        return sharedPreferences.getAll();
    }

    /**
     * The QR code count is a plain int in the default file with no date prefix, so unlike the
     * popup counter it does not reset daily.
     */
    public static void setShowQrCodeCount(Context context, int value) {
        setInt(context, "qrCode", value);
    }

    public static int getShowQrCodeCount(Context context) {
        return getInt(context, "qrCode", 0);
    }
}
