package com.evneren.gugu.create.views.android.util;

import java.lang.reflect.Method;

/**
 * Calls a public method of an object by name: the first method of that name that takes as many
 * arguments as given.
 */
public class MethodUtil {

    public static Object invoke(Object target, String methodName, Object[] args) {
        if (target == null || methodName == null || methodName.length() == 0) {
            return null;
        }
        int count = args == null ? 0 : args.length;
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
                try {
                    return method.invoke(target, args);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }
}
