package com.wx.sdk.utils;

import java.lang.reflect.Method;

/**
 * Calls a public method of an optional plugin class by name. The platform's ReflectInvoker is this
 * same class.
 */
public class WXReflectUtil {

    /**
     * The method is looked up exactly by paramTypes (int.class and Integer.class differ) and called
     * on target. Returns the raw result, which may be null. Every failure is thrown: a missing
     * class or method, or an exception from the method itself.
     */
    public static Object invoke(String className, Object target, String methodName, Class<?>[] paramTypes,
                                Object... args) throws Exception {
        // getMethod finds only public methods, inherited ones included.
        Method method = Class.forName(className).getMethod(methodName, paramTypes);
        // Pass null as target for static methods. An exception from the method arrives wrapped in
        // InvocationTargetException; getCause() holds it.
        return method.invoke(target, args);
    }
}
