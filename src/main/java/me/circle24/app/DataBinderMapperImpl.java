/*
 * Maps the app's two header layouts to their generated bindings for the data binding runtime. A
 * static table turns a layout resource id into a local code, 1 or 2. getDataBinder uses that code
 * plus the root view's tag to choose and build the binding, while getLayoutId goes the reverse
 * way, from a tag string to a layout. Layouts the table does not know yield null or 0, and
 * collectDependencies gives the runtime one further mapper to consult.
 */
package me.circle24.app;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import me.circle24.app.header.HeaderComponentBindingImpl;
import me.circle24.app.header.HeaderSearchComponentBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a layout resource id to a local code. SparseIntArray.get returns 0 for absent keys, and
     * every caller here reads 0 as "not handled".
     */
    private static final SparseIntArray mappers = new SparseIntArray(2);

    static {
        mappers.put(R.layout.sirka_header_component, 1);
        mappers.put(R.layout.sirka_header_search_component, 2);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Exactly one dependency mapper is registered, so the list is sized for one entry.
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int layoutId) {
        // Example: R.layout.sirka_header_search_component gives 2, and a root tagged
        // layout/sirka_header_search_component_0 then yields a HeaderSearchComponentBindingImpl. A
        // tag naming any other layout throws instead.
        int localizedLayoutId = mappers.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else if (localizedLayoutId == 1) {
                if ("layout/sirka_header_component_0".equals(tag)) {
                    return new HeaderComponentBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for sirka_header_component is invalid. Received: " + tag);
            } else if (localizedLayoutId == 2) {
                if ("layout/sirka_header_search_component_0".equals(tag)) {
                    return new HeaderSearchComponentBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for sirka_header_search_component is invalid. Received: " + tag);
            }
        }
        // Reached only for layout ids missing from the table.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] views, int layoutId) {
        // The array form returns null when there are no views, when the layout is unknown, or when
        // the first view is tagged. It throws only for a known layout whose first view lacks a
        // tag.
        if (views == null || views.length == 0 || mappers.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    /**
     * The layout whose root carries this "layout/<name>_0" tag, or 0 when the tag is not one of
     * the two headers.
     */
    @Override
    public int getLayoutId(String tag) {
        if ("layout/sirka_header_component_0".equals(tag)) {
            return R.layout.sirka_header_component;
        } else if ("layout/sirka_header_search_component_0".equals(tag)) {
            return R.layout.sirka_header_search_component;
        }
        return 0;
    }

    /**
     * The variable name of a BR id; clickListener and clearListener share id 1, which is named
     * after the chat header's variable.
     */
    @Override
    public String convertBrIdToString(int localId) {
        switch (localId) {
            case BR._all: return "_all";
            case BR.clickListener: return "clickListener";
            case BR.refreshClickListener: return "refreshClickListener";
            case BR.searchListener: return "searchListener";
            case BR.item: return "item";
            default: return null;
        }
    }
}
