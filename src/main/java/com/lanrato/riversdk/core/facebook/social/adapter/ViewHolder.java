/*
 * Pairs an inflated row layout with a cache of its child views, and stores the holder in the row's
 * View tag so it survives recycling. get either inflates a new row or recovers the holder from a
 * recycled one. getView memoizes findViewById results by id.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

    private SparseArray<View> mViews;

    private View mConvertView;

    private String tag;

    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position) {
        this.mViews = new SparseArray<View>();
        // attachToRoot is false, so the parent's layout params apply while the adapter, not the
        // inflater, adds the row to the list.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // Assumes convertView was produced by this class; a view with any other tag fails the
        // cast.
        return (ViewHolder) convertView.getTag();
    }


    /**
     * 通过控件的Id获取对应的控件，如果没有则加入views
     *
     * @return
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A view that is not found is stored as null, so later calls for that id search again.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 获取Item布局View
     *
     * @return
     */
    public View getConvertView() {
        return mConvertView;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
