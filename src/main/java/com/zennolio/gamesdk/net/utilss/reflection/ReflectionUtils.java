/*
 * Reduces a reflective Type to a plain Class.
 */
package com.zennolio.gamesdk.net.utilss.reflection;

import java.lang.reflect.Type;

public class ReflectionUtils {

    /**
     * Type 对应的 Class
     */
    public static Class<?> discoverType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        // A parameterized type such as List<String> is not a Class, so it ends here.
        throw new IllegalArgumentException("unsupported type: " + type);
    }
}
