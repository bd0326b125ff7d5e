/*
 * Two-button confirmation dialog built on MaterialDialog. The constructor creates the dialog and
 * wires the title, message and buttons once. Each button closes the dialog before reporting
 * onConfirm or onCancel to the listener, which may be null. show displays the dialog only while
 * CommonUtils.isValidActivity accepts the stored Activity.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;

public class ResupplyDialog {

    public static final String TAG = "ResupplyDialog";
    private Activity mActivity;
    private String mTitle,mContent,mConfirmText,mCancelText;
    private OnBtnClickListener mListener;
    private MaterialDialog mDialog;

    public ResupplyDialog(Activity activity,String title, String content, String confirmText, String cancelText, OnBtnClickListener listener) {

        mActivity = activity;
        mTitle = title;
        mContent = content;
        mConfirmText = confirmText;
        mCancelText = cancelText;
        mListener = listener;

        mDialog = new MaterialDialog(activity);
        initView(activity,mTitle,mContent,mConfirmText,mCancelText,mListener);

    }

    private void initView(Activity activity,String title, String content, String confirmText, String cancelText,final OnBtnClickListener listener) {
       if(mDialog == null){
           mDialog = new MaterialDialog(activity);
       }
       // The setters return the dialog, so title, message and both buttons are chained on the same
       // mDialog.
       mDialog.setTitle(title).setMessage(content).setPositiveButton(confirmText, new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Dismissing first means the listener callback runs after the dialog is already
               // closed.
               mDialog.dismiss();
               if(listener!=null)
               listener.onConfirm();
           }
       }).setNegativeButton(cancelText, new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               mDialog.dismiss();
               if(listener!=null)
               listener.onCancel();
           }
       });
    }

    public void setCanceledOnTouchOutside(boolean cancel){
        if(mDialog!=null){
            mDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void show() {
        if(mDialog!=null){
            // When the check fails, showing is skipped rather than deferred, so a later show call
            // is needed.
            if (CommonUtils.isValidActivity(mActivity)) {
                mDialog.show();
            }
        }
    }

    public void dismiss() {
        if(mDialog!=null){
            mDialog.dismiss();
        }
    }
}
