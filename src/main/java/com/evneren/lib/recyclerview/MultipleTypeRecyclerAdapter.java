/*
 * Maps each data object to a handler registered for its exact runtime class, which is either a
 * single AdapterItem or an AdapterItemGroup that picks a sub-item for each object. getItemViewType
 * turns each pair of handler and layout into a view type number and stores it in viewTypes.
 * onCreateViewHolder later reads that list back to learn which layout to inflate and which handler
 * builds the holder. Binding stores the holder on the row view and sets the adapter itself as the
 * click listener, so onClick can find the handler again and pass the click on with the row's
 * position.
 */
package com.evneren.lib.recyclerview;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.lib.core.exception.UnsupportedTypeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 实现此 RecyclerAdapter 的特点是多类型扩展: 把不同类型的 model拆解成不同的数据视图响应
 */
public class MultipleTypeRecyclerAdapter extends RecyclerAdapter<BasicViewHolder> implements View.OnClickListener {
    /**
     * Keyed by the exact class returned by getClass(), so an instance of a subclass does not match
     * its parent's entry. Values are either AdapterItem or AdapterItemGroup, and findAdapterItem
     * tells them apart with instanceof.
     */
    @NonNull private final Map<Class, Object /* AdapterItem OR AdapterItemGroup */>typeItems = new HashMap<>();
    /**
     * Only grows: getItemViewType adds one entry for each distinct pair of handler and layout it
     * meets, and nothing in this class removes entries.
     */
    private @NonNull final List<ViewTypeBean> viewTypes = new ArrayList<>();
    /**
     * Starts at 1, so the first pair gets view type 1, the next pair 2, and so on.
     */
    private @NonNull final AtomicInteger viewTypeGenerator = new AtomicInteger(1);

    /**
     * Package-private, so other packages get instances through the create factories below.
     */
    MultipleTypeRecyclerAdapter(@NonNull LayoutInflater inflater, @NonNull AdapterData data) {
        super(inflater, data);
    }

    public static MultipleTypeRecyclerAdapter create(@NonNull LayoutInflater inflater, @NonNull AdapterData data) {
        return new MultipleTypeRecyclerAdapter(inflater, data);
    }

    public static MultipleTypeRecyclerAdapter create(@NonNull Context context, @NonNull AdapterData data) {
        return new MultipleTypeRecyclerAdapter(LayoutInflater.from(context), data);
    }

    public static MultipleTypeRecyclerAdapter create(@NonNull LayoutInflater inflater) {
        return new MultipleTypeRecyclerAdapter(inflater, new AdapterData());
    }

    public static MultipleTypeRecyclerAdapter create(@NonNull Context context) {
        return new MultipleTypeRecyclerAdapter(LayoutInflater.from(context), new AdapterData());
    }

    /**
     * Returns this so registrations can be chained. Registering a second handler for a class that
     * is already in the map throws IllegalStateException.
     */
    public <T> MultipleTypeRecyclerAdapter register(@NonNull AdapterItem<T> item) {
        if (typeItems.put(item.getType(), item) != null) {
            throw new IllegalStateException("Already registered type: " + item.getType().getName());
        }
        return this;
    }

    /**
     * Same contract as the AdapterItem overload; a group and a single item share one map, so they
     * also clash on the same class.
     */
    public <T> MultipleTypeRecyclerAdapter register(@NonNull AdapterItemGroup<T> group) {
        if (typeItems.put(group.getType(), group) != null) {
            throw new IllegalStateException("Already registered type: " + group.getType().getName());
        }
        return this;
    }

    /**
     * Example: an item A that returns layout L1 first gets view type 1. If A later returns L2 for
     * some other data, that gets 2, and an item B with L1 gets 3, because the search matches the
     * item and the layout together.
     */
    @Override public int getItemViewType(int position) {
        final Object itemData = getItemData(position);
        final AdapterItem item = findAdapterItem(itemData);
        final int layoutResId = item.getLayoutResId(itemData);
        ViewTypeBean viewTypeBean = searchViewTypeBean(item, layoutResId);
        if (viewTypeBean == null) {
            // The second search inside the lock stops two threads from each adding a bean for the
            // same pair after both missed the first, unlocked search.
            synchronized (this) {
                viewTypeBean = searchViewTypeBean(item, layoutResId);
                if (viewTypeBean == null) {
                    viewTypeBean = new ViewTypeBean(item, layoutResId, viewTypeGenerator.getAndIncrement());
                    viewTypes.add(viewTypeBean);
                }
            }
        }
        return viewTypeBean.viewType;
    }

    @Override
    public @NonNull BasicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Throws if viewType was never produced by getItemViewType on this adapter instance.
        final ViewTypeBean viewTypeBean = findViewTypeBean(viewType);
        // attachToRoot is false because RecyclerView attaches rows itself; parent is still passed
        // so the layout params of the root element are applied.
        View convertView = inflater.inflate(viewTypeBean.layoutResId, parent, false);
        viewTypeBean.adapterItem.onViewCreated(convertView);
        return viewTypeBean.adapterItem.onCreateViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull BasicViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Partial rebinds pass the payload list through, while the full bind below passes null, so
        // handlers must accept a null payloads argument.
        convert(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull BasicViewHolder holder, int position) {
        convert(holder, position, null);
    }

    /**
     * The holder receives the data first, and the registered handler then fills the views. The
     * click wiring is reapplied on every bind because recycled views are reused for other
     * positions.
     */
    void convert(@NonNull BasicViewHolder holder, int position, @Nullable List<Object> payloads) {
        final Object itemData = getItemData(position);
        holder.onBindData(itemData, payloads);
        // onClick reads the holder back from this tag instead of searching the list for the view.
        holder.getContentView().setTag(R.id._id_tag_holder, holder);
        holder.getContentView().setOnClickListener(this); // clickDispatcher
        final AdapterItem adapterItem = findAdapterItem(itemData);
        adapterItem.convert(holder, itemData, position, payloads);
    }

    @Override
    @CallSuper
    public void onClick(View v) {
        // Returns early when the view carries no holder tag or the holder has no data yet.
        final BasicViewHolder holder = (BasicViewHolder)v.getTag(R.id._id_tag_holder);
        if (holder == null || holder.data == null) {
            return;
        }
        // getLayoutPosition can be NO_POSITION while the row is being removed or before a layout
        // pass, so such clicks are dropped.
        final int position = holder.getLayoutPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        final Object data = holder.data;
        final AdapterItem adapterItem = findAdapterItem(data);
        adapterItem.onItemClick(data, position);
    }

    private @NonNull <T> AdapterItem<T> findAdapterItem(@NonNull T data) {
        final Object dataObj = data;
        // An exact class lookup; findAdapterItem throws UnsupportedTypeException instead of
        // returning null, so every class of data in AdapterData must be registered.
        final Object obj = typeItems.get(dataObj.getClass());
        if (obj == null) {
            throw new UnsupportedTypeException("Unsupported type: " + dataObj.getClass().getName());
        }
        final AdapterItem<T> item;
        // A group chooses the concrete item per data object, which lets one class map to several
        // handlers.
        if (obj instanceof AdapterItemGroup) {
            final AdapterItemGroup<T> group = (AdapterItemGroup<T>) obj;
            item = group.getSubItem(data);
            if (item == null) {
                throw new UnsupportedTypeException("Unsupported sub type: " + dataObj.getClass().getName() + " group: " + group.getClass());
            }
        } else {
            //noinspection unchecked
            item = (AdapterItem<T>)obj;
        }
        return item;
    }

    private @NonNull ViewTypeBean findViewTypeBean(int viewType) {
        ViewTypeBean viewTypeBean = null;
        // A linear scan is used; the list holds one entry per pair of handler and layout, so it
        // stays as small as the number of row kinds.
        for (ViewTypeBean typeBean : viewTypes) {
            if (typeBean.viewType == viewType) {
                viewTypeBean = typeBean;
                break;
            }
        }
        if (viewTypeBean == null) {
            throw new IllegalStateException("You should calling #notifyDataSetChanged()");
        }
        return viewTypeBean;
    }

    private @Nullable ViewTypeBean searchViewTypeBean(@NonNull AdapterItem item, @LayoutRes int layoutResId) {
        for (ViewTypeBean typeBean : viewTypes) {
            // Compares items by reference, so two equal but separate AdapterItem instances get
            // separate view types.
            if (typeBean.adapterItem == item && typeBean.layoutResId == layoutResId) {
                return typeBean;
            }
        }
        return null;
    }

    private static final class ViewTypeBean {
        final @NonNull AdapterItem adapterItem;
        final @LayoutRes int layoutResId;
        final int viewType;

        ViewTypeBean(@NonNull AdapterItem adapterItem, @LayoutRes int layoutResId, int viewType) {
            this.adapterItem = adapterItem;
            this.layoutResId = layoutResId;
            this.viewType = viewType;
        }

        @Override
        public String toString() {
            return "ViewTypeBean{" +
                    "adapterItem=" + adapterItem +
                    ", layoutResId=" + layoutResId +
                    ", viewType=" + viewType +
                    '}';
        }
    }
}
