/*
 * Looks up resource ids by name in the running app's package, and reads styleable indexes and
 * arrays from that package's generated R$styleable class by reflection. getIdentifier returns 0
 * for an unknown name, so every id getter yields 0 when the resource is missing. The styleable
 * getters likewise fall back to 0 or an empty array.
 */
package com.lorretra.xysdk.tools;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 按名字在运行时查找资源id（资源在接入游戏的包里，不能直接引用R）
 */
public class ResourceUtils {

    /**
     * getIdentifier takes its arguments as name, then type, then package, which differs from this
     * method's parameter order.
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getWidgetId(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getLayId(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getLayId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }

    public static int getColorID(Context context, String name) {
        return getIdByName(context, "color", name);
    }

    public static int getColorId(Context context, String name) {
        return getColorID(context, name);
    }

    public static int getDimenId(Context context, String name) {
        return getIdByName(context, "dimen", name);
    }

    public static int getStringID(Context context, String name) {
        return getIdByName(context, "string", name);
    }

    public static int getStyleId(Context context, String name) {
        return getIdByName(context, "style", name);
    }

    public static int getAnimId(Context context, String name) {
        return getIdByName(context, "anim", name);
    }

    /**
     * styleable中某个属性的下标，如 "CornerScaleTextView_arc"
     */
    public static int getStyleable(Context context, String name) {
        Object value = getStyleableField(context, name);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * styleable的属性数组，如 "CornerScaleTextView"
     */
    public static int[] getStyleableArray(Context context, String name) {
        Object value = getStyleableField(context, name);
        return value instanceof int[] ? (int[]) value : new int[0];
    }

    private static Object getStyleableField(Context context, String name) {
        try {
            // The class is loaded as "<package>.R$styleable"; its fields are static, so get(null)
            // reads them without an instance.
            Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
            Field field = styleable.getField(name);
            return field.get(null);
        } catch (Exception e) {
            // A missing class or field is logged and reported as null, which the callers turn into
            // 0 or an empty array.
            e.printStackTrace();
            return null;
        }
    }
}
