/*
 * A single tab of the social module bar, built from one params object. The constructor inflates
 * the item layout into this FrameLayout. It resolves the icon and label from resource names held
 * in the params and sets the initial selector and red-dot visibility from the params' flags. The
 * two public setters change the look afterwards without writing back to the params.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemViewParams;

/**
 * 模块切换栏界面元素
 */

public class SocialItemView extends FrameLayout {

    /**
     * Read only once, while the view is built; later display changes do not update it.
     */
    private SocialItemViewParams mParams;

    //元素
    private ImageView mIvItemIcon;
    private ImageView mIvItemSelectedIcon;
    private ImageView mIvRedPoint;
    private TextView mtvItemName;


    public SocialItemView(Context context, SocialItemViewParams params) {
        super(context);
        mParams = params;

        initViewElement(context);
    }

    private void initViewElement(Context context){
        // Inflating with this as the root attaches the layout directly under this FrameLayout.
        LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(context, "i1_sdk_fb_social_item_view"),this);

        mIvItemIcon = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_social_item"));
        // The label is read as a RadioButton but only used through its TextView methods.
        mtvItemName = (RadioButton) findViewById(ResourceUtils.getResourceId(context, "tv_item_text"));

        mIvItemSelectedIcon = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_item_selector"));
        mIvRedPoint = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_red_point"));

        mIvItemIcon.setImageResource(ResourceUtils.getDrawableId(context,mParams.getItemIconRes()));
        // The params carry resource names, which are resolved here into drawable and string ids.
        mtvItemName.setText(ResourceUtils.getStringId(context,mParams.getItemNameRes()));

        // The initial build sets only the selector mark, not the text color; the color changes
        // first in changeDisplayItemView.
        if (mParams.getItemCheckState()){
            mIvItemSelectedIcon.setVisibility(VISIBLE);
        } else {
            mIvItemSelectedIcon.setVisibility(INVISIBLE);
        }

        if (mParams.isShowRedpoint()) {
            mIvRedPoint.setVisibility(VISIBLE);
        } else {
            mIvRedPoint.setVisibility(INVISIBLE);
        }

    }


    /**
     * 设置当前item 显示状态改变
     */
    public void changeDisplayItemView(boolean selected){

        if (selected){
            // Text color and selector mark change together, so the two never show opposite states.
            mtvItemName.setTextColor(getResources().getColor(ResourceUtils.getColorId(getContext(), "i1_sdk_fb_social_item_text_checked")));
            mIvItemSelectedIcon.setVisibility(VISIBLE);

        } else {
            mtvItemName.setTextColor(getResources().getColor(ResourceUtils.getColorId(getContext(), "i1_sdk_fb_social_item_text_normal")));
            mIvItemSelectedIcon.setVisibility(INVISIBLE);
        }
    }


    /**
     * 设置红色提示点
     */
    public void setRedPointState(boolean isShow){

        // Guards calls made before the dot was found, or when the layout has no such view.
        if (mIvRedPoint == null) {
            return;
        }

        if (isShow) {
            mIvRedPoint.setVisibility(VISIBLE);
        } else {
            mIvRedPoint.setVisibility(INVISIBLE);
        }
    }


}
