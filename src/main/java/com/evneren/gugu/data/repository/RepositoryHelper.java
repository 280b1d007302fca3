/*
 * Supplies a lazily built shared Gson and an RxJava transformer that pulls a named list out of a
 * response wrapper's data object. The Gson registers a collection adapter factory that reads null
 * or non-array JSON as an empty collection instead of failing. Element reads go straight to the
 * element's adapter, while element writes choose between the declared-type and runtime-type
 * adapters in the preference order given in write. unwrapList decodes through getGson, so its
 * lists get this lenient collection handling.
 */
package com.evneren.gugu.data.repository;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

class RepositoryHelper {
    /**
     * Built on the first getGson call and reused by every later one.
     */
    private static Gson gson;

    private RepositoryHelper() {
        // not called
    }

    private static Gson getGson() {
        if (gson == null) {
            synchronized (RepositoryHelper.class) {
                // The second check inside the lock stops a thread that waited on the lock from
                // building another instance after the first thread set it.
                if (gson == null) {
                    gson = new GsonBuilder()
                            .registerTypeAdapterFactory(new CollectionTypeAdapterFactory())
                            .create();
                }
            }
        }
        return gson;
    }

    /**
     * Yields an empty list when data is null or not an object, or when wrapKey is missing, JSON
     * null or a primitive. Otherwise the value is decoded with typeToken, so {"items":{}} with
     * wrapKey "items" passes these checks and then becomes an empty list in Adapter.read.
     */
    static <T> ObservableTransformer<ResponseWrapper<JsonElement>, List<T>> unwrapList(final String wrapKey, final TypeToken<List<T>> typeToken) {
        return new ObservableTransformer<ResponseWrapper<JsonElement>, List<T>>() {
            @Override
            public ObservableSource<List<T>> apply(Observable<ResponseWrapper<JsonElement>> upstream) {
                return upstream.flatMap(new Function<ResponseWrapper<JsonElement>, ObservableSource<List<T>>>() {
                    @Override
                    public ObservableSource<List<T>> apply(ResponseWrapper<JsonElement> ignored) throws Exception {
                        final JsonElement data = ignored.getData();
                        if (data == null || !data.isJsonObject()) {
                            return Observable.just(Collections.<T>emptyList());
                        }
                        final JsonElement list = data.getAsJsonObject().get(wrapKey);
                        if (list == null || list.isJsonNull() || list.isJsonPrimitive()) {
                            return Observable.just(Collections.<T>emptyList());
                        }
                        return Observable.just(RepositoryHelper.getGson().<List<T>>fromJson(list, typeToken.getType()));
                    }
                });
            }
        };
    }

    private static final class CollectionTypeAdapterFactory implements TypeAdapterFactory {
        private final ConstructorConstructor constructorConstructor;

        CollectionTypeAdapterFactory() {
            this.constructorConstructor = new ConstructorConstructor(new HashMap<Type, InstanceCreator<?>>());
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            Type type = typeToken.getType();

            Class<? super T> rawType = typeToken.getRawType();
            // Returning null tells Gson this factory does not handle the type, so non-collection
            // types use the other adapters.
            if (!Collection.class.isAssignableFrom(rawType)) {
                return null;
            }

            // The element type comes from the collection's type argument, such as Foo for
            // List<Foo>, and its adapter is looked up from the same Gson.
            Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
            TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
            // Builds the concrete collection for each read; the empty map means no custom instance
            // creators are supplied.
            ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);

            return (TypeAdapter<T>) new Adapter(gson, elementType, elementTypeAdapter, constructor);
        }

        private static final class TypeAdapterRuntimeTypeWrapper<T> extends TypeAdapter<T> {
            private final Gson context;
            private final TypeAdapter<T> delegate;
            private final Type type;

            TypeAdapterRuntimeTypeWrapper(Gson context, TypeAdapter<T> delegate, Type type) {
                this.context = context;
                this.delegate = delegate;
                this.type = type;
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // Reads always use the declared element adapter; the runtime type is only
                // considered when writing.
                return delegate.read(in);
            }

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                // Order of preference for choosing type adapters
                // First preference: a type adapter registered for the runtime type
                // Second preference: a type adapter registered for the declared type
                // Third preference: reflective type adapter for the runtime type (if it is a sub class of the declared type)
                // Fourth preference: reflective type adapter for the declared type

                TypeAdapter chosen = delegate;
                // The type changes only for a non-null value whose declared type is Object, a type
                // variable or a plain class, so a parameterized element type always keeps its
                // declared adapter.
                Type runtimeType = getRuntimeTypeIfMoreSpecific(type, value);
                if (runtimeType != type) {
                    TypeAdapter<?> runtimeTypeAdapter = context.getAdapter(TypeToken.get(runtimeType));
                    if (!(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                        // The user registered a type adapter for the runtime type, so we will use that
                        chosen = runtimeTypeAdapter;
                    } else if (!(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                        // The user registered a type adapter for Base class, so we prefer it over the
                        // reflective type adapter for the runtime type
                        chosen = delegate;
                    } else {
                        // Use the type adapter for runtime type
                        chosen = runtimeTypeAdapter;
                    }
                }
                chosen.write(out, value);
            }

            /**
             * Finds a compatible runtime type if it is more specific
             */
            private Type getRuntimeTypeIfMoreSpecific(Type type, Object value) {
                if (value != null && (type == Object.class || type instanceof TypeVariable
                        || type instanceof Class)) {
                    // For example, a declared Object holding a String gives String.class.
                    type = value.getClass();
                }
                return type;
            }
        }

        private static final class Adapter<E> extends TypeAdapter<Collection<E>> {
            private final TypeAdapter<E> elementTypeAdapter;
            private final ObjectConstructor<? extends Collection<E>> constructor;

            public Adapter(Gson context, Type elementType, TypeAdapter<E> elementTypeAdapter, ObjectConstructor<? extends Collection<E>> constructor) {
                this.elementTypeAdapter = new TypeAdapterRuntimeTypeWrapper<>(context, elementTypeAdapter, elementType);
                this.constructor = constructor;
            }

            @Override
            public Collection<E> read(JsonReader in) throws IOException {
                // null or non-array values are read as an empty collection
                JsonToken next = in.peek();
                if (next == JsonToken.NULL) {
                    // The null is consumed so the reader moves past it before the empty collection
                    // is returned.
                    in.nextNull();
                    return constructor.construct();
                }
                if (next != JsonToken.BEGIN_ARRAY) {
                    // skipValue consumes the whole object or primitive, so the fields after it
                    // still parse; "list":{"a":1} gives an empty list.
                    in.skipValue();
                    return constructor.construct();
                }
                Collection<E> collection = constructor.construct();
                in.beginArray();
                while (in.hasNext()) {
                    E instance = elementTypeAdapter.read(in);
                    // Elements are added as the element adapter returns them, including any nulls
                    // it produces.
                    collection.add(instance);
                }
                in.endArray();
                return collection;
            }

            @Override
            public void write(JsonWriter out, Collection<E> collection) throws IOException {
                if (collection == null) {
                    // A null collection is written as JSON null, while an empty one is written as
                    // [].
                    out.nullValue();
                    return;
                }

                out.beginArray();
                for (E element : collection) {
                    elementTypeAdapter.write(out, element);
                }
                out.endArray();
            }

        }
    }
}
