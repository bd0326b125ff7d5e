/*
 * A vertical tab bar of social modules in which one item at a time is marked as checked. init and
 * update bind a caller-supplied list of item params to a new adapter. They keep that same list by
 * reference, so selectItem and hideItem change the caller's objects. A tap on an unchecked item
 * checks it, clears the others, and reports its position and tag to the registered callback.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.SocialItemListAdapter;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemViewParams;

import java.util.ArrayList;
import java.util.List;

public class SocialItemListView extends ListView implements AdapterView.OnItemClickListener {

    public static final String TAG = "SocialItemListView";

    /**
     * The list is shared with the adapter and with the caller after init; it is not copied.
     */
    private List<SocialItemViewParams> mViewParamsList = new ArrayList<>();
    private SocialItemListAdapter mAdapter;

    private OnItemClickCallback mOnItemClickCallback;

    public SocialItemListView(Context context) {
        super(context);
    }

    public SocialItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化数据项
     * @param socialViewParamsList
     */
    public void init(List<SocialItemViewParams> socialViewParamsList){
        // Must be called before any other method, since selectItem and hideItem use mAdapter.
        mViewParamsList = socialViewParamsList;
        mAdapter = new SocialItemListAdapter(getContext(),mViewParamsList);
        this.setAdapter(mAdapter);

        this.setOnItemClickListener(this);
    }

    public void setOnItemClickCallback(OnItemClickCallback onItemClickCallback) {
        mOnItemClickCallback = onItemClickCallback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing happens until a callback is set. Taps at positions past the list end are also
        // ignored.
        if (mViewParamsList != null && mViewParamsList.size( )> position && mOnItemClickCallback != null){
            SocialItemViewParams socialItemViewParams = mViewParamsList.get(position);
            // Tapping the tab that is already checked does nothing, so the callback fires only on
            // a real change.
            if (!socialItemViewParams.getItemCheckState()) {
                selectItem(socialItemViewParams.getViewTag());
                mOnItemClickCallback.onItemClick(position,socialItemViewParams.getViewTag());
            }
        }
    }

    /**
     * 设置红点显示或隐藏
     * @param viewTag
     */
    public void setRedPointState(String viewTag){
        if (StringVerifyUtil.isNotEmpty(viewTag)){
            // findViewWithTag searches this list and its visible children for the item whose tag
            // matches.
            View view = findViewWithTag(viewTag);
            if (view instanceof ViewGroup) {
                ImageView redPoint = view.findViewById(ResourceUtils.getResourceId(getContext(),
                        "iv_red_point"));
                // Only hides the dot, whatever the call is meant to do; INVISIBLE keeps its space
                // so the layout does not shift.
                redPoint.setVisibility(INVISIBLE);
            }
        }

    }

    /**
     * 更改选项卡选择状态（非用户触碰导致）
     * @param viewTag
     */
    public void selectItem(String viewTag){

        // Exactly one item ends up checked when tags are unique. If no tag matches, every item is
        // unchecked.
        for (int i=0;i<mViewParamsList.size();i++){
            SocialItemViewParams data = mViewParamsList.get(i);
            // viewTag is the receiver, so it must be non-null here.
            if (viewTag.equals(data.getViewTag())) {
                data.setItemCheckState(true);
            } else {
                data.setItemCheckState(false);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * 更新模块item size
     * @param socialItemViewParamsList
     */
    public void update(List<SocialItemViewParams> socialItemViewParamsList){

        mViewParamsList = socialItemViewParamsList;
        // A fresh adapter is built rather than notifying the old one, and each item keeps the
        // check state stored in its params.
        mAdapter = new SocialItemListAdapter(getContext(),mViewParamsList);
        this.setAdapter(mAdapter);
    }

    /**
     * 隐藏某一个item
     * @param itemTag
     */
    public void hideItem(String itemTag){

        if (StringVerifyUtil.isNotEmpty(itemTag)) {
            for (SocialItemViewParams item : mViewParamsList) {
                if (itemTag.equals(item.getViewTag())) {
                    // The break right after removal matters: continuing the for-each over a list
                    // just changed would throw ConcurrentModificationException.
                    mViewParamsList.remove(item);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    /**
     * 模块栏选择回调接口
     */
    public interface OnItemClickCallback{
        void onItemClick(int position,String viewTag);
    }
}
