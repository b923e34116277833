/*
 * Builds a new object from a JSON string by reflection, matching fields to keys by name.
 */
package com.zennolio.gamesdk.net.utilss.json;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class JsonUtility {

    /**
     * 按字段名从 JSON 中取值，填充该类及其父类声明的字段；JSON 中没有的字段保持默认值
     */
    public static Object createStrongObjectFromJSON(Class<?> clazz, String json) throws Exception {
        JSONObject jo = new JSONObject(json);
        // The class needs an accessible no-arg constructor, or this throws.
        Object obj = clazz.newInstance();
        // Walks up to Object so inherited fields are filled too, e.g. a LoginReturn gets ret and
        // msg from BaseData as well as its own fields.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                String name = f.getName();
                // Static, synthetic, absent and null keys are all skipped, so those fields keep
                // their defaults.
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || !jo.has(name) || jo.isNull(name)) {
                    continue;
                }
                f.setAccessible(true);
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) {
                    // Only int, Integer and String fields are set, and other types are left alone;
                    // a value getInt can't read as an int throws and fails the whole call.
                    f.set(obj, jo.getInt(name));
                } else if (t == String.class) {
                    f.set(obj, jo.getString(name));
                }
            }
        }
        return obj;
    }
}
