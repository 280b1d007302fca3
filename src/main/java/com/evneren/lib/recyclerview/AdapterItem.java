/*
 * Describes one item type for a RecyclerView adapter: the data class it handles, its layout for
 * each item, how to bind data, and an optional click listener. The data class is read once in the
 * constructor from the subclass's generic argument. A subclass must therefore extend AdapterItem
 * with a concrete type argument such as AdapterItem<String>.
 */
package com.evneren.lib.recyclerview;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public abstract class AdapterItem<T> {
    @NonNull
    private final Class<T> typeClass;

    @Nullable
    private OnItemClickListener<T> listener;

    public AdapterItem() {
        this.typeClass = findActualTypeArgumentsBySuperclass(this.getClass());
    }

    /**
     * Skips superclasses declared without type arguments and casts the first one that has them to
     * ParameterizedType. It then resolves that type's first argument to a raw class with Gson's
     * type helpers, so an argument such as List<String> yields List.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    static <E> Class<E> findActualTypeArgumentsBySuperclass(@NonNull final Class type) {
        Type currentType = type.getGenericSuperclass();
        while (currentType instanceof Class) {
            final Class classType = (Class<?>) currentType;
            if (classType.isInstance(type)) {
                break;
            } else {
                currentType = classType.getGenericSuperclass();
            }
        }
        ParameterizedType parameterizedType = (ParameterizedType) currentType;
        // AdapterItem<T>
        // <T>
        final Class result = $Gson$Types.getRawType($Gson$Types.canonicalize(parameterizedType.getActualTypeArguments()[0]));
        if (result == null) {
            throw new IllegalArgumentException("Unknown type: " + type);
        }
        return (Class<E>) result;
    }

    final @NonNull
    Class<T> getType() {
        return typeClass;
    }

    protected abstract @LayoutRes
    int getLayoutResId(@NonNull T data);

    protected void onViewCreated(@NonNull View itemView) {
    }

    protected @NonNull
    BasicViewHolder<T> onCreateViewHolder(@NonNull View itemView) {
        return new BasicViewHolder<>(itemView);
    }

    public abstract void convert(@NonNull ViewHolderHelper helper, @NonNull T data, int position);

    /**
     * Payload form used for partial rebinds. By default it ignores the payloads and does a full
     * convert.
     */
    public void convert(@NonNull ViewHolderHelper helper, @NonNull T data, int position, @Nullable List<Object> payloads) {
        convert(helper, data, position);
    }

    /**
     * Returns this so the call can be chained when building items.
     */
    public AdapterItem<T> itemClick(@Nullable OnItemClickListener<T> listener) {
        this.listener = listener;
        return this;
    }

    protected void onItemClick(@NonNull T data, int position) {
        if (listener != null) {
            listener.onItemClick(data, position);
        }
    }
}
