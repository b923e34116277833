package com.zennolio.gamesdk.net.utilss.reflection;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ReflectionUtils {

    /**
     * Type 对应的 Class：Class 原样返回，泛型类型返回其原始类型
     */
    public static Class<?> discoverType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return discoverType(((ParameterizedType) type).getRawType());
        }
        throw new IllegalArgumentException("unsupported type: " + type);
    }
}
