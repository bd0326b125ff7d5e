/*
 * Adds per-row checkbox state to a Friend list adapter whose row binding is left to subclasses.
 * Selection lives in a map keyed by row position, so it follows positions, not Friend objects, if
 * the list changes.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;

import com.lanrato.riversdk.core.facebook.social.model.Friend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FriendsListAdapter extends CommonAdapter<Friend> {

    private Map<Integer, Boolean> isSelectedData = null;

    public FriendsListAdapter(Context context, List<Friend> list, int layoutId) {
        super(context, list, layoutId);
        isSelectedData = new HashMap<>();
    }

    /**
     * 获取复选框选择状态
     *
     * @param position
     * @return false未被选择，否则为选中
     */
    public boolean getIsSelected(int position) {
        // A position that was never set has no entry and reads as unselected.
        Object selected = isSelectedData.get(position);
        if (selected != null) {
            return (boolean) selected;
        } else {
            return false;
        }
    }

    /**
     * 设置选择状态
     */
    public void setIsSelected(int position, boolean flag) {
        isSelectedData.put(position, flag);
    }

    /**
     * 清空所有选中状态
     */
    public void clearAllSelectedState() {
        // Entries are set to false rather than removed, so the map keeps its size. The redraw
        // request afterwards lets visible rows show the cleared state.
        for (Map.Entry<Integer, Boolean> entry : isSelectedData.entrySet()) {
            entry.setValue(false);
        }

        notifyDataSetChanged();
    }

}
