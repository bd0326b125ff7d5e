/*
 * Modal loading dialog. onCreate makes it non-cancelable and inflates a layout looked up by name.
 * showDialog shows it only while CommonUtils.isValidActivity accepts the Activity. hideDialog
 * dismisses only a showing dialog, so extra hide calls do nothing.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * 加载等待提示窗口
 */
public class SDKProgressDialog extends BaseDialog {
    private static final String TAG = "SDKProgressDialog";
    private Activity mActivity;

    public SDKProgressDialog(Activity mActivity) {
        super(mActivity);
        this.mActivity = mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the back key nor an outside touch closes it; only hideDialog or dismiss ends it.
        setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        int layoutId = ResourceUtils.getLayoutId(mActivity, "r1_sdk_dialog_progress");
        View layout = inflater.inflate(layoutId, null);
        setContentView(layout);
    }

    /**
     * 手动关闭对话框
     */
    public void hideDialog() {
        if(isShowing()) {
            dismiss();
        }
    }

    /**
     * 显示加载框
     */
    public void showDialog() {
        if(CommonUtils.isValidActivity(mActivity)) {
            show();
        }
    }
}
