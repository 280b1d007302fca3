// Stands in for the data binding runtime (com.android.databinding:library, not served).
package android.databinding;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * Inflates binding layouts and creates their binding objects. The binding class of a layout is
 * found through the app's generated android.databinding.DataBinderMapper (looked up at run time,
 * since it is compiled with the app); a layout that the mapper does not list is found by the data
 * binding naming rule, <package>.databinding.<LayoutNameInCamelCase>Binding, with its static
 * bind(View, DataBindingComponent).
 */
public class DataBindingUtil {
    /**
     * With no setter in this stub the default component stays null, whereas the library's
     * setDefaultComponent can replace it.
     */
    private static DataBindingComponent sDefaultComponent = null;
    private static Object sMapper;
    private static Method sGetDataBinder;
    private static Method sGetLayoutId;

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, sDefaultComponent);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        final boolean useChildren = parent != null && attachToParent;
        final int startChildren = useChildren ? parent.getChildCount() : 0;
        final View view = inflater.inflate(layoutId, parent, attachToParent);
        // A merge layout that adds several roots gets only the child at startChildren bound here,
        // where the library binds all added roots as one binding.
        if (useChildren) {
            // The layout's root is the last child that inflate added to parent.
            return bind(bindingComponent, parent.getChildAt(startChildren), layoutId);
        }
        return bind(bindingComponent, view, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        return setContentView(activity, layoutId, sDefaultComponent);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId,
            DataBindingComponent bindingComponent) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bind(bindingComponent, content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    public static <T extends ViewDataBinding> T bind(View root) {
        return bind(root, sDefaultComponent);
    }

    /**
     * Returns the binding already made for root, or makes one from the layout named by the root's
     * tag ("layout/<name>_0"). A view that carries no such tag is no binding layout.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root, DataBindingComponent bindingComponent) {
        T binding = (T) ViewDataBinding.getBinding(root);
        if (binding != null) {
            return binding;
        }
        Object tagObj = root.getTag();
        if (!(tagObj instanceof String)) {
            throw new IllegalArgumentException("View is not a binding layout");
        }
        String tag = (String) tagObj;
        int layoutId = (Integer) callMapper("getLayoutId", tag);
        // Where the mapper does not know the tag the library throws at once; here a tag such as
        // "layout/foo_bar_0" is retried as the layout named foo_bar.
        if (layoutId == 0 && tag.startsWith("layout/") && tag.endsWith("_0")) {
            Resources res = root.getResources();
            String name = tag.substring("layout/".length(), tag.length() - 2);
            layoutId = res.getIdentifier(name, "layout", root.getContext().getPackageName());
        }
        if (layoutId == 0) {
            throw new IllegalArgumentException("View is not a binding layout");
        }
        return bind(bindingComponent, root, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        T binding = (T) callMapper("getDataBinder", bindingComponent, root, layoutId);
        if (binding == null) {
            binding = (T) bindByName(bindingComponent, root, layoutId);
        }
        return binding;
    }

    private static Object bindByName(DataBindingComponent bindingComponent, View root, int layoutId) {
        Resources res = root.getResources();
        String name = res.getResourceEntryName(layoutId);
        StringBuilder className = new StringBuilder(res.getResourcePackageName(layoutId)).append(".databinding.");
        boolean upper = true;
        // Each underscore is dropped and upper-cases the next letter, so layout foo_bar in package
        // com.example gives com.example.databinding.FooBarBinding.
        for (char c : name.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                className.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        className.append("Binding");
        try {
            Class<?> type = Class.forName(className.toString(), true, DataBindingUtil.class.getClassLoader());
            return type.getMethod("bind", View.class, DataBindingComponent.class).invoke(null, root, bindingComponent);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw unwrap(e);
        }
    }

    private static synchronized Object callMapper(String method, Object... args) {
        try {
            if (sMapper == null) {
                Class<?> type = Class.forName("android.databinding.DataBinderMapper", true,
                        DataBindingUtil.class.getClassLoader());
                sGetDataBinder = type.getDeclaredMethod("getDataBinder", DataBindingComponent.class, View.class, int.class);
                sGetLayoutId = type.getDeclaredMethod("getLayoutId", String.class);
                sGetDataBinder.setAccessible(true);
                sGetLayoutId.setAccessible(true);
                java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                sMapper = constructor.newInstance();
            }
            return ("getLayoutId".equals(method) ? sGetLayoutId : sGetDataBinder).invoke(sMapper, args);
        } catch (ReflectiveOperationException e) {
            throw unwrap(e);
        }
    }

    private static RuntimeException unwrap(ReflectiveOperationException e) {
        Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new RuntimeException(cause);
    }
}
