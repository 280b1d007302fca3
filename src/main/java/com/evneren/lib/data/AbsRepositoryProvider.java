/*
 * Keeps one shared repository instance per repository class for the whole process. A caller passes
 * an InitialValue subclass whose type argument names the repository; its constructor reads that
 * argument by reflection, and createRepository asks it for the instance, which is looked up in a
 * static synchronized map and built through initialValue only when absent. The API provider comes
 * from DataLayer, so DataLayer.init must run before getApiProvider is used.
 */
package com.evneren.lib.data;

import android.support.annotation.NonNull;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Description：仓库提供者
 */
public abstract class AbsRepositoryProvider {
    /**
     * Keyed by the raw repository class, so two different InitialValue subclasses for the same
     * repository type share one instance.
     */
    private static Map<Class, Repository> sCacheRepository =
            Collections.synchronizedMap(new HashMap<Class, Repository>());

    @NonNull
    protected static ApiProvider getApiProvider() {
        return DataLayer.getApiProvider();
    }

    /**
     * Returns the cached repository of the given type, creating it on first use.
     * @param <R> Repository
     * @return the repository instance
     */
    protected static <R extends Repository> R createRepository(
            @NonNull InitialValue<R> value) {
        // Once a class is cached, the passed InitialValue only serves as the key holder and its
        // initialValue is not called.
        return value.get();
    }

    public static abstract class InitialValue<T extends Repository> {
        private final Class<T> repositoryClass;

        @SuppressWarnings("unchecked")
        protected InitialValue() {
            // Resolve the repository type from the subclass's type argument
            final Type superclass = getClass().getGenericSuperclass();
            // The direct superclass must carry a concrete type argument, as in an anonymous new
            // InitialValue<FooRepository>() {...}; a raw subclass makes the ParameterizedType cast
            // throw ClassCastException.
            repositoryClass = (Class<T>) $Gson$Types.getRawType($Gson$Types.canonicalize(
                    ((ParameterizedType) superclass).getActualTypeArguments()[0]));
        }

        @SuppressWarnings("unchecked")
        private T get() {
            T val = (T) sCacheRepository.get(repositoryClass);
            if (val == null) {
                // The second lookup under the lock stops two threads from both building the same
                // repository; the lock is shared by every InitialValue subclass, so creation of
                // different repositories is serialized.
                synchronized (InitialValue.class) {
                    val = (T) sCacheRepository.get(repositoryClass);
                    if (val == null) {
                        // A null result is stored but reads back as absent, so initialValue would
                        // run again on the next call.
                        val = initialValue();
                        sCacheRepository.put(repositoryClass, val);
                    }
                }
            }
            return val;
        }

        protected abstract T initialValue();
    }
}
