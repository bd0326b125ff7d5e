package com.lanrato.riversdk.core.callback;

/**
 * The two buttons of the SDK's confirm dialogs.
 */
public interface OnBtnClickListener {

    void onConfirm();

    void onCancel();
}
