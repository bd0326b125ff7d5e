/*
 * Base for SDK login dialogs: each keeps the Context and a login presenter, closes on a touch
 * outside its window, and builds its views through the subclass's initView. Click and text-watcher
 * callbacks are empty defaults that subclasses override.
 */
package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanrato.riversdk.core.login.presenter.IloginPresenter;

public abstract class IDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
    protected Context mContext;
    protected IloginPresenter presenter;

    public IDialog(Context context, IloginPresenter presenter) {
        super(context);
        mContext = context;
        this.presenter = presenter;
        setCanceledOnTouchOutside(true);
        // Runs inside the superclass constructor, so a subclass's own field initializers have not
        // run yet when its initView executes.
        initView();
    }

    public abstract void initView();

    @Override
    public void onClick(View v) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void dismiss() {
        super.dismiss();
    }
}
