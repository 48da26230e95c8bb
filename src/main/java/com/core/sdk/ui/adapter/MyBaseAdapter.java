package com.core.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of AdapterItems (data + state). Each data class registered with addViewType is a view
 * type with its own row layout; rows are bound by the holder of onCreateViewHolder.
 */
public abstract class MyBaseAdapter<T, S> extends BaseAdapter {

    protected final Context context;

    private final LayoutInflater inflater;

    private final ArrayList<AdapterItem<T, S>> items = new ArrayList<AdapterItem<T, S>>();

    private final List<Class<?>> viewTypes = new ArrayList<Class<?>>();

    private final Map<Class<?>, Integer> layouts = new HashMap<Class<?>, Integer>();

    public MyBaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        onInitViewType();
    }

    /** Registers the view types (addViewType); called by the constructor. */
    protected abstract void onInitViewType();

    /** Releases what the adapter holds; called by destory(). */
    protected abstract void onDestory();

    protected abstract BaseViewHolder<T, S> onCreateViewHolder(View convertView, Context context);

    /** Rows whose data is an itemClass show layoutResId; registering a class again replaces its layout. */
    public void addViewType(Class<?> itemClass, int layoutResId) {
        if (!layouts.containsKey(itemClass)) {
            viewTypes.add(itemClass);
        }
        layouts.put(itemClass, layoutResId);
    }

    public void addItem(T data, S state) {
        addItem(data, state, null);
    }

    public void addItem(T data, S state, OnAdapterItemStateChangeListener<T, S> listener) {
        items.add(new AdapterItem<T, S>(data, state, listener));
    }

    public void addItem(int index, T data, S state) {
        items.add(index, new AdapterItem<T, S>(data, state, null));
    }

    public void delItem(int position) {
        items.remove(position);
    }

    public void delItem(AdapterItem<T, S> item) {
        items.remove(item);
    }

    public void clearItems() {
        items.clear();
    }

    public ArrayList<AdapterItem<T, S>> getItems() {
        return items;
    }

    public void destory() {
        onDestory();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem<T, S> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, viewTypes.size());
    }

    /** The index of the registered class of the row's data (its own class first, else a superclass). */
    @Override
    public int getItemViewType(int position) {
        Object data = items.get(position).getData();
        int type = viewTypes.indexOf(data.getClass());
        for (int i = 0; type < 0 && i < viewTypes.size(); i++) {
            if (viewTypes.get(i).isInstance(data)) {
                type = i;
            }
        }
        return Math.max(type, 0);
    }

    protected Integer getResourceIdByItemViewType(int itemViewType) {
        return layouts.get(viewTypes.get(itemViewType));
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder<T, S> holder;
        if (convertView == null) {
            convertView = inflater.inflate(getResourceIdByItemViewType(getItemViewType(position)), parent, false);
            holder = onCreateViewHolder(convertView, context);
            convertView.setTag(R.id.sdk_view_holder, holder);
        } else {
            holder = (BaseViewHolder<T, S>) convertView.getTag(R.id.sdk_view_holder);
        }
        holder.bindData(getItem(position), position);
        return convertView;
    }
}
