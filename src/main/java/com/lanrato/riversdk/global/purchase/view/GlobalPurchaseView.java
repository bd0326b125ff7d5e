/*
 * Shows the global SDK's payment screen. The constructor installs a GlobalPurchasePresenterImpl as
 * the presenter, and onCreate runs the base setup, inflates the layout with its loading animation,
 * and then starts the purchase.
 */
package com.lanrato.riversdk.global.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.global.purchase.presenter.GlobalPurchasePresenterImpl;

/**
 * Payment view of the global SDK
 */

public class GlobalPurchaseView extends PurchaseView {
    public static final String TAG = "GlobalPurchaseView";


    public GlobalPurchaseView(Activity activity, Bundle params) {
        super(activity, params);
        presenter = new GlobalPurchasePresenterImpl();
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // initView runs before purchase so the loading image is already animating while the
        // purchase is in progress.
        initView(activity);
        purchase(activity);
    }

    /**
     * Inflates the payment layout and starts the loading animation
     *
     * @param activity
     */
    private void initView(final Activity activity) {

        // The layout and image ids are looked up by name through ResourceUtils, so these resource
        // names must exist in the packaged resources.
        inflate(activity, ResourceUtils.getLayoutId(activity, "g1_sdk_activity_googlepay"),
                this);

        ImageView imagview = (ImageView) this.findViewById(ResourceUtils.getResourceId(activity
                , "iv_pay_loading"));
        showAnim(imagview);
    }
}
