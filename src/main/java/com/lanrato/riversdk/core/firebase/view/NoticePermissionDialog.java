/*
 * Shows a dialog asking the user to turn on notifications. The Builder fills a DialogParams object
 * and passes it to the constructor, which inflates a layout and finds its views by resource name,
 * then applies any params that are set. Closing, confirming and pressing back each dismiss the
 * dialog and report to the optional OnBtnClickListener. Touching outside the dialog does not close
 * it.
 */
package com.lanrato.riversdk.core.firebase.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.view.BaseDialog;

public class NoticePermissionDialog extends BaseDialog implements View.OnClickListener {


    /**
     * This is the same object the Builder filled, not a copy, so later Builder setters also change
     * it.
     */
    private DialogParams mParams;

    private ImageView ivNoticeIcon;

    private Button btnCommit;

    private ImageView ivCancel;
    private Context mContext;
    private TextView tvContent;
    private TextView tvTitle;

    public NoticePermissionDialog(Context context, DialogParams params) {
        super(context);
        // With this off, every close goes through onClick or onBackPressed, and both notify the
        // listener.
        setCanceledOnTouchOutside(false);

        mParams = params;
        mContext = context;
        initView();
        initData();

    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, for both buttons.
        if (v.equals(ivCancel)) {
            dismiss();
            if (mParams.onBtnClickListener != null) {
                mParams.onBtnClickListener.onCancel();
            }
        } else if (v.equals(btnCommit)) {
            dismiss();
            if (mParams.onBtnClickListener != null) {
                mParams.onBtnClickListener.onConfirm();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back is reported as onCancel, the same as the close icon.
        if (mParams.onBtnClickListener != null) {
            mParams.onBtnClickListener.onCancel();
        }
    }

    protected void initView() {

        // The layout and view ids are resolved by name at run time. The view is inflated with no
        // parent before being set as the content.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_notice_permission_dialog"), null);

        setContentView(view);

        tvContent = (TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
        tvTitle = (TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_title"));
        btnCommit = (Button) view.findViewById(ResourceUtils.getResourceId(mContext, "btn_commit"));
        ivCancel = (ImageView) view.findViewById(ResourceUtils.getResourceId(mContext, "iv_close_btn"));
        ivNoticeIcon = (ImageView) view.findViewById(ResourceUtils.getResourceId(mContext, "iv_notice_icon"));


        // Only the close icon and the confirm button get this click handler.
        ivCancel.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

    }

    protected void initData() {
        // Any field left unset keeps the value from the layout.
        if (StringVerifyUtil.isNotEmpty(mParams.content)) {
            tvContent.setText(mParams.content);
        }
        // A value of -1 keeps the layout's size. Any other value is applied in sp, the unit
        // setTextSize(float) uses.
        if (mParams.contentSize != -1) {

            tvContent.setTextSize(mParams.contentSize);
        }
        // The Builder has no title setter, so a title appears only when DialogParams is filled
        // directly.
        if (StringVerifyUtil.isNotEmpty(mParams.title)) {
            tvTitle.setText(mParams.title);
        }

        if (StringVerifyUtil.isNotEmpty(mParams.comfirmText)) {
            btnCommit.setText(mParams.comfirmText);
        }

        // A value of 0 keeps the layout background, so an all-zero color cannot be applied through
        // this field.
        if (mParams.btnColor != 0) {
            btnCommit.setBackgroundColor(mParams.btnColor);
        }

        if (mParams.iconRes != null) {
            ivNoticeIcon.setImageDrawable(mParams.iconRes);
        }

    }

    public static final class Builder {

        private DialogParams mParams;

        public Builder() {
            mParams = new DialogParams();
        }

        public Builder setContent(String content) {
            mParams.content = content;
            return this;
        }

        public Builder setContentSize(int size) {
            mParams.contentSize = size;
            return this;
        }

        public Builder setComfirmText(String comfirmText) {
            mParams.comfirmText = comfirmText;
            return this;
        }

        /**
         * Despite its name, this setter takes a Drawable, not a resource id.
         */
        public Builder setIconResId(Drawable drawable) {
            mParams.iconRes = drawable;
            return this;
        }

        public Builder setBtnColor(int color) {
            mParams.btnColor = color;
            return this;
        }

        public Builder setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
            mParams.onBtnClickListener = onBtnClickListener;
            return this;
        }


        /**
         * Each call creates a new dialog, but every dialog built from one Builder shares its
         * params object.
         */
        public NoticePermissionDialog build(Context context) {
            return new NoticePermissionDialog(context, mParams);
        }

    }

    /**
     * The defaults are contentSize -1, btnColor 0, and null for every other field. initData treats
     * each of these as "leave the layout as is".
     */
    public static class DialogParams {

        public String title;
        public String content;
        public int contentSize = -1;
        public String comfirmText;
        public Drawable iconRes;
        public OnBtnClickListener onBtnClickListener;
        public int btnColor;
    }
}
