/*
 * Builds a modal dialog from the "r1_sdk_resupply_dialog" layout with a message area and up to two
 * buttons, set up through chained setters that return the dialog. setContent shows either text in
 * the TextView or a supplied view inside the FrameLayout. setClickListener sets the button labels,
 * hides any button whose label is empty and shows or hides the divider lines to match. Tapping a
 * button or pressing back closes the dialog and reports to the OnBtnClickListener, so set the
 * listener before showing if those events matter.
 */
package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.view.BaseDialog;

public class ResupplyDialog extends BaseDialog
        implements View.OnClickListener {
    public static final String TAG = "ResupplyDialog";
    private Activity mActivity;
    private FrameLayout mFlContent;
    private LinearLayout mLlBtn;
    private OnBtnClickListener mListener;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    private TextView mTvContent;
    private View horizontal_split;
    private View vertical_split;

    public ResupplyDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
        initView(activity);
    }

    /**
     * Views are found by resource name through ResourceUtils, so the layout must define
     * fl_content, tv_content, tv_confirm, tv_cancel, ll_btn, vertical_split and horizontal_split;
     * tv_confirm and tv_cancel are used below without a null check.
     */
    private void initView(Activity activity) {
        LogHelper.e(TAG, "initView");
        // Touches outside do not close the dialog by default; setCanceled can change this.
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_resupply_dialog"), null);
        setContentView(view);
        this.mFlContent = (FrameLayout) view.findViewById(ResourceUtils.getResourceId(activity, "fl_content"));
        this.mTvContent = ((TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_content")));
        this.mTvConfirm = ((TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm")));
        this.mTvCancel = ((TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_cancel")));
        this.mLlBtn = ((LinearLayout) view.findViewById(ResourceUtils.getResourceId(activity, "ll_btn")));
        this.vertical_split = view.findViewById(ResourceUtils.getResourceId(activity, "vertical_split"));
        this.horizontal_split = view.findViewById(ResourceUtils.getResourceId(activity, "horizontal_split"));
        this.mTvConfirm.setOnClickListener(this);
        this.mTvCancel.setOnClickListener(this);
    }

    /**
     * One flag controls both outside-touch and back-key cancelling.
     */
    public ResupplyDialog setCanceled(boolean flag) {
        LogHelper.e(TAG, "setCanceled flag=" + flag);
        setCanceledOnTouchOutside(flag);
        setCancelable(flag);
        return this;
    }

    public ResupplyDialog setContent(String content) {
        LogHelper.e(TAG, "setContent content=" + content);
        // Null or empty text leaves the content area as it was, so a failed lookup in
        // setContent(int) changes nothing.
        if (StringVerifyUtil.isEmpty(content)) {
            return this;
        }
        if (this.mFlContent != null) {
            this.mFlContent.setVisibility(View.VISIBLE);
        }
        if (this.mTvContent != null) {
            this.mTvContent.setVisibility(View.VISIBLE);
            this.mTvContent.setText(content);
        }
        return this;
    }

    public ResupplyDialog setContent(int resId) {
        LogHelper.d(TAG, "setContent resId = " + resId);
        String content = null;
        try {
            // A failed resource lookup is logged and becomes null, which the String overload
            // ignores.
            content = this.mActivity.getString(resId);
        } catch (Exception e) {
            LogHelper.w(TAG, "setContent error = " + e.getMessage());
        }
        return setContent(content);
    }

    /**
     * Hides the text and appends the view to the frame; repeated calls add more views instead of
     * replacing them.
     */
    public ResupplyDialog setContent(View view) {
        if ((view != null) && (this.mTvContent != null) && (this.mFlContent != null)) {
            this.mFlContent.setVisibility(View.VISIBLE);
            this.mTvContent.setVisibility(View.GONE);
            this.mFlContent.addView(view);
        }
        return this;
    }

    /**
     * The listener is stored even when both labels are empty; then only the back key can reach
     * onCancel.
     */
    public ResupplyDialog setClickListener(String confirm, String cancel, OnBtnClickListener listener) {
        this.mListener = listener;
        boolean hasConfirmBtn;
        if (StringVerifyUtil.isNotEmpty(confirm)) {
            this.mTvConfirm.setVisibility(View.VISIBLE);
            this.mTvConfirm.setText(confirm);
            hasConfirmBtn = true;
        } else {
            this.mTvConfirm.setVisibility(View.GONE);
            hasConfirmBtn = false;
        }

        boolean hasCancelBtn;
        if (StringVerifyUtil.isNotEmpty(cancel)) {
            this.mTvCancel.setVisibility(View.VISIBLE);
            this.mTvCancel.setText(cancel);
            hasCancelBtn = true;
        } else {
            this.mTvCancel.setVisibility(View.GONE);
            hasCancelBtn = false;
        }
        changeSplitStatus(hasConfirmBtn, hasCancelBtn);
        return this;
    }

    /**
     * -1 means no button, and an id that fails to resolve also becomes null, so that button is
     * hidden.
     */
    public ResupplyDialog setClickListener(int confirmTextId, int cancelTextId, OnBtnClickListener listener) {
        LogHelper.d(TAG, "setClickListener confirmTextResId = " + confirmTextId);
        LogHelper.d(TAG, "setClickListener cancelTextResId = " + cancelTextId);
        String confirm = null;
        String cancel = null;
        if (confirmTextId != -1) {
            try {
                confirm = this.mActivity.getString(confirmTextId);
            } catch (Exception confirmException) {
                LogHelper.w(TAG, "setClickListener confirmTextResId error = " + confirmException.getMessage());
            }
        }
        if (cancelTextId != -1) {
            try {
                cancel = this.mActivity.getString(cancelTextId);
            } catch (Exception cancelException) {
                LogHelper.w(TAG, "setClickListener cancelTextResId error = " + cancelException.getMessage());
            }
        }
        return setClickListener(confirm, cancel, listener);
    }

    /**
     * Neither button hides the button row and the horizontal line; one button shows both but hides
     * the vertical line; two buttons show all three. Nothing changes unless both dividers were
     * found.
     */
    private void changeSplitStatus(boolean hasConfirmBtn, boolean hasCancelBtn) {
        if ((this.horizontal_split != null) && (this.vertical_split != null)) {
            if ((!hasConfirmBtn) && (!hasCancelBtn)) {
                this.horizontal_split.setVisibility(View.GONE);
                this.mLlBtn.setVisibility(View.GONE);
            } else {
                this.horizontal_split.setVisibility(View.VISIBLE);
                this.mLlBtn.setVisibility(View.VISIBLE);
            }
            if ((hasConfirmBtn) && (hasCancelBtn)) {
                this.vertical_split.setVisibility(View.VISIBLE);
            } else {
                this.vertical_split.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The dialog is closed first and the listener notified after; clicks from any other view are
     * ignored.
     */
    public void onClick(View v) {
        if (v.equals(this.mTvConfirm)) {
            dismiss();
            if (this.mListener != null) {
                this.mListener.onConfirm();
            }
        } else if (v.equals(this.mTvCancel)) {
            dismiss();
            if (this.mListener != null) {
                this.mListener.onCancel();
            }
        }
    }

    /**
     * Reports onCancel after the default back handling, whether or not the dialog is cancelable,
     * even though no button was tapped.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (this.mListener != null) {
            this.mListener.onCancel();
        }
    }
}
