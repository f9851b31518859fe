package com.ralverex.helpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectionHelper {
    /**
     * Name of the public static final int field of the class that holds the value; "" when none
     * does.
     */
    public static String GetClassIntStaticFinalFieldNameByValue(Class<?> cls, int value) {
        // Only public fields are searched, inherited ones included. When several fields hold the
        // value, the first in getFields order wins, and that order is not specified.
        for (Field field : cls.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && field.getType() == int.class) {
                try {
                    if (field.getInt(null) == value) {
                        return field.getName();
                    }
                } catch (IllegalAccessException ignore) {
                }
            }
        }
        return "";
    }
}
