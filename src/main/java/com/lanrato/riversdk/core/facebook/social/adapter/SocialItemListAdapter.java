/*
 * Binds a list of SocialItemViewParams to list rows, one row per entry in the supplied list. Each
 * row shows an icon and a label. When the item's check state is true, the row also gets a
 * highlighted background, text color and selector mark, and a red dot is shown when the item asks
 * for it. The layout, views, drawables, strings and colors are all fetched through ResourceUtils
 * using string names.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemViewParams;

import java.util.List;

public class SocialItemListAdapter extends BaseAdapter {

    public static final String TAG = "SocialItemListAdapter";
    private Context mContext;
    /**
     * The constructor keeps this reference as given, so later changes to the caller's list show up
     * once the adapter is told to refresh.
     */
    private List<SocialItemViewParams> mItemViewParamsList;

    public SocialItemListAdapter(Context context, List<SocialItemViewParams> itemParamsList) {
        mContext = context;
        mItemViewParamsList = itemParamsList;
    }


    @Override
    public int getCount() {
        return mItemViewParamsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemViewParamsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they do not stay stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SocialItemViewParams itemViewParams = mItemViewParamsList.get(position);
        // A recycled row is reused as is. Every property below is set in both branches of each
        // check, so nothing from the item previously shown in that row carries over.
        if (convertView == null) {
            convertView = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_item_view"), null);
        }

        // These lookups run on every call, with no cached view holder.
        FrameLayout itemLayout = convertView.findViewById(ResourceUtils.getResourceId(mContext, "fl_item"));
        ImageView iconView = convertView.findViewById(ResourceUtils.getResourceId(mContext, "iv_icon"));
        TextView textView = convertView.findViewById(ResourceUtils.getResourceId(mContext, "tv_item_text"));
        ImageView selectorView = convertView.findViewById(ResourceUtils.getResourceId(mContext, "iv_item_selector"));
        ImageView redPointView = convertView.findViewById(ResourceUtils.getResourceId(mContext, "iv_red_point"));

        iconView.setImageResource(ResourceUtils.getDrawableId(mContext, itemViewParams.getItemIconRes()));
        textView.setText(ResourceUtils.getStringId(mContext, itemViewParams.getItemNameRes()));

        boolean isChecked = itemViewParams.getItemCheckState();

        if (isChecked) {
            itemLayout.setBackgroundColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_fl_fb_content_area_bg")));
            textView.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_item_text_checked")));
            selectorView.setVisibility(View.VISIBLE);
        } else {
            itemLayout.setBackgroundColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_white")));
            textView.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_item_text_normal")));
            // INVISIBLE rather than GONE keeps the selector's space, so the label does not shift
            // when the check state changes.
            selectorView.setVisibility(View.INVISIBLE);
        }

        if (itemViewParams.isShowRedpoint()) {
            redPointView.setVisibility(View.VISIBLE);
        } else {
            redPointView.setVisibility(View.INVISIBLE);
        }

        // This replaces the row view's tag with the item's own view tag, so code holding the row
        // view can tell which item it shows.
        convertView.setTag(itemViewParams.getViewTag());

        return convertView;
    }
}
