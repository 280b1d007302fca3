/*
 * Stores a controller class in an Intent or Bundle under a fixed key, then later reads that class
 * back and instantiates it by reflection. The caller attaches the class first. It then calls
 * create with the constructor parameter types, which finds the matching declared constructor, and
 * finally calls build with arguments of those types. A missing bundle, a missing class, an
 * unmatched constructor or a failed instantiation each ends in a RuntimeException.
 */
package com.evneren.gugu.common.utils;

import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.modules.create.game.CreateUtils;

import java.lang.reflect.Constructor;

/**
 * 从 Intent / Bundle 中取出控制器类，并通过反射创建控制器实例
 */
@Deprecated
public class ControllerBuilder {
    private Class<?> controllerClass;
    public static final String CONTROLLER_CLASS = "controller_class";
    private Constructor<?> constructor;

    public static Intent attachControllerToIntent(Intent intent, Class<?> controllerClass) {
        intent.putExtra(CONTROLLER_CLASS, controllerClass);
        return intent;
    }

    public static Bundle attachControllerToArgument(Bundle bundle, Class<?> controllerClass) {
        bundle.putSerializable(CONTROLLER_CLASS, controllerClass);
        return bundle;
    }

    /**
     * Intent.getExtras can return null when the intent has no extras. In that case the private
     * constructor throws.
     */
    public static ControllerBuilder create(Intent intent, Class<?>... constructorTypes) {
        return ControllerBuilder.create(intent.getExtras(), constructorTypes);
    }

    public static ControllerBuilder create(Bundle extra, Class<?>... constructorTypes) {
        ControllerBuilder builder = new ControllerBuilder(extra);
        builder.addConstructorClass(constructorTypes);
        return builder;
    }

    private ControllerBuilder(Bundle extra) {
        super();
        if (extra == null) {
            throw new RuntimeException("bundle is null, how to find a controller class?");
        }
        // A Class object is Serializable, so it travels in the Bundle as is. Any other type stored
        // under this key fails this cast with a ClassCastException.
        controllerClass = (Class<?>) extra.getSerializable(CONTROLLER_CLASS);
        if (controllerClass == null) {
            CreateUtils.trace(ControllerBuilder.this, "Get controller class from bundle fail.");
            throw new RuntimeException("Get controller class from bundle fail.");
        }
    }

    /**
     * getDeclaredConstructor needs an exact parameter type match. For example, Context.class does
     * not find a constructor declared with an Activity parameter. With no types given, it looks up
     * the no-argument constructor.
     */
    private ControllerBuilder addConstructorClass(Class<?>... constructorTypes) {
        try {
            constructor = controllerClass.getDeclaredConstructor(constructorTypes);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Object... args) {
        try {
            if (constructor == null) {
                constructor = controllerClass.getDeclaredConstructor();
            }
            T controller;
            // The arguments must match the looked-up types in count and order. Accessibility is
            // not overridden, so an inaccessible constructor fails here. The cast to T is
            // unchecked, so a wrong T shows up as a ClassCastException at the caller.
            controller = (T) constructor.newInstance(args);

            return controller;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
