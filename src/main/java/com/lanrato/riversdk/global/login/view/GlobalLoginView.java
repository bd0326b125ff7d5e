/*
 * A login form view that fills in the last saved account and password, sends clicks to the shared
 * GlobalLoginPresenter, and acts as the ResultCallback that receives login results. Saved accounts
 * are read into mAccountList on a background executor thread, and the more-accounts button is
 * hidden on the main thread when fewer than two are saved. Otherwise that button opens a drop-down
 * PopupWindow of accounts; picking one fills the fields, and the adapter's delete and empty
 * callbacks change the stored data. On success the view shows the welcome dialog through the
 * presenter and passes the result data to the game's LOGIN callback; failures and errors only
 * toast a non-empty message.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.executors.SDKExecutorService;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.global.login.adapter.AccountListAdapter;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter;

import java.util.ArrayList;
import java.util.Map;

public class GlobalLoginView extends IView implements ResultCallback<Map<String, String>>, AdapterView.OnItemClickListener, AccountListAdapter.OnDeleteCallback {

    public static final String TAG = "GlobalLoginView";

    /**
     * 控件
     */
    private ImageView ivFbLogin;
    private ImageView ivGuestLogin;
    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private Button btnRegister;
    private ImageView ivForgetPwd;
    private ImageView ivMoreAccount;

    /**
     * 弹出框中的控件
     */
    private PopupWindow accountListView;

    /**
     * Assigned from the executor thread in initLocalData and read on the main thread; it stays
     * null until that read finishes.
     */
    private ArrayList<UserInfo> mAccountList;
    /**
     * Set after construction by newInstance; while it is null, onClick ignores every click.
     */
    private GlobalLoginPresenter presenter;

    /**
     * The factory the container uses: it sets the tag that showView and findChild look up and
     * attaches the shared presenter.
     */
    public static GlobalLoginView newInstance(Activity activity, GlobalLoginPresenter presenter) {
        GlobalLoginView loginView = new GlobalLoginView(activity);
        loginView.setTag(TAG);
        loginView.setLoginPresenter(presenter);
        return loginView;
    }

    public GlobalLoginView(Activity activity) {
        super(activity);
        initView();
        initLocalData();
    }

    public GlobalLoginView(Activity activity, Bundle args) {
        super(activity, args);
        initView();
        initLocalData();
    }

    private void initView() {
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_view_layout"), this);

        ivFbLogin = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_fb_login"));
        ivGuestLogin = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_guest_login"));
        etAccount = (EditText) findViewById(ResourceUtils.getResourceId(getContext(), "et_account"));
        etPassword = (EditText) findViewById(ResourceUtils.getResourceId(getContext(), "et_password"));
        setEditTextPwdInputType(etPassword);
        btnLogin = (Button) findViewById(ResourceUtils.getResourceId(getContext(), "btn_login"));
        btnRegister = (Button) findViewById(ResourceUtils.getResourceId(getContext(), "btn_register"));
        ivForgetPwd = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_forget_pwd"));
        ivMoreAccount = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_more_account"));

        ivFbLogin.setOnClickListener(this);
        ivGuestLogin.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        ivForgetPwd.setOnClickListener(this);
        ivMoreAccount.setOnClickListener(this);

        String username = GlobalLoginDao.getInstance().getLastLoginAccount(getActivity());
        String password = GlobalLoginDao.getInstance().getLastLoginPwd(getActivity());
        // The fields are filled when either stored value is non-empty; when both are empty they
        // keep whatever the layout gave them.
        if (StringVerifyUtil.isNotEmpty(username) || StringVerifyUtil.isNotEmpty(password)) {
            etAccount.setText(username);
            etPassword.setText(password);
        }
        this.setTag(TAG);
    }

    public void setLoginPresenter(GlobalLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if(presenter != null) {
            if (v.equals(btnLogin)) {
                // Both inputs are trimmed before the presenter validates them, so an entry of only
                // spaces reaches normalLogin as an empty string.
                String account = etAccount.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                presenter.normalLogin(getActivity(), account, password, this);
            } else if (v.equals(ivFbLogin)) {
                presenter.facebookLogin(getActivity(), this);
            } else if (v.equals(ivGuestLogin)) {
                presenter.guestLogin(getActivity(), this);
            } else if (v.equals(btnRegister)) {
                presenter.showRegisterView();
            } else if (v.equals(ivForgetPwd)) {
                presenter.openFindPwd(getActivity());
            } else if (v.equals(ivMoreAccount)) {
                showAccountList();
            }
        }
    }

    private void showAccountList() {
        // Clicks do nothing until the background read has set the list.
        if (mAccountList == null) {
            return;
        }
        // The popup is built once, on first use, and reused after that.
        if (accountListView == null) {
            initPopWindow();
        }
        accountListView.showAsDropDown(etAccount, 0, 0);
    }

    private void initPopWindow() {
        // The width comes from the account field's parent when the popup is first built, and the
        // height is fixed at 300 pixels. The true flag makes the popup focusable. The content view
        // given here is replaced by setContentView below.
        accountListView = new PopupWindow(etAccount, ((View) etAccount.getParent()).getWidth(), 300, true);
        // 弹窗关闭时更新账号列表
        accountListView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Re-checks the button after each dismissal, because delete or empty in the list
                // may have changed the saved accounts.
                updateAccountList();
            }
        });
        // 设置popupwindow弹出窗体布局
        View contentView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_pop_account_list"), null);
        ListView lvAccountList = (ListView) contentView.findViewById(ResourceUtils.getResourceId(mActivity, "lvAccountList"));
        // The adapter receives the mAccountList reference, with this view as its OnDeleteCallback
        // for delete and empty.
        AccountListAdapter accountListAdapter = new AccountListAdapter(mActivity, mAccountList, this);
        lvAccountList.setAdapter(accountListAdapter);
        lvAccountList.setOnItemClickListener(this);

        accountListView.setContentView(contentView);
        accountListView.setTouchable(true);

        // A non-null background is set; on older platform versions a PopupWindow needs one before
        // outside touches or back will dismiss it.
        accountListView.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initLocalData() {
        //在后台线程读取本地保存的账号列表
        SDKExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, so updateAccountList posts its view change to the main
                // thread, where views may be touched.
                mAccountList = GlobalLoginDao.getInstance().getAllAccountInfo(mActivity.getApplicationContext());
                updateAccountList();
            }
        });
    }

    private void updateAccountList() {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                //本地保存的账号数小于2时隐藏更多账号按钮
                if (mAccountList == null || mAccountList.size() < 2) {
                    ivMoreAccount.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        accountListView.dismiss();
        // The clicked row's position is used directly as an index into mAccountList.
        UserInfo userInfo = mAccountList.get(position);
        etAccount.setText(userInfo.getUsername());
        etPassword.setText(userInfo.getPwd());
    }

    @Override
    public void delete(UserInfo userInfo) {
        GlobalLoginDao.getInstance().deleteAccountInfo(mActivity, userInfo.getUsername());
        // Compares with the trimmed field text. If the deleted user was the one filled in, the
        // fields are refilled from the first list entry when the list is non-empty; otherwise they
        // are left unchanged.
        if (userInfo.getUsername().equals(etAccount.getText().toString().trim())) { //删除的是填充框中的用户，则需要重新填充
            if (mAccountList.size() > 0) {
                UserInfo firstUser = mAccountList.get(0);
                etAccount.setText(firstUser.getUsername());
                etPassword.setText(firstUser.getPwd());
            }
        }
    }

    @Override
    public void empty() {
        etAccount.setText("");
        etPassword.setText("");
        ivMoreAccount.setVisibility(GONE);
        // Blanking both stored last-login values makes both empty, so initView will not fill in
        // the fields next time.
        GlobalLoginDao.getInstance().setLastLoginAccount(mActivity.getApplicationContext(), "");
        GlobalLoginDao.getInstance().setLastLoginPwd(mActivity.getApplicationContext(), "");
        accountListView.dismiss();
    }

    @Override
    public void onSuccess(int resultCode, Map<String, String> data) {
        //登录成功，显示Welcome弹窗
        presenter.showWelcomeToast(mActivity);
        // The same result data also goes to the callback the game registered for the LOGIN type.
        BaseCallback loginCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        GlobalLoginManager.getInstance().callback2Game(data, loginCallback);
    }

    @Override
    public void onFailure(int resultCode, String msg) {
        if (StringVerifyUtil.isNotEmpty(msg)) {
            ToastUtil.toastByData(getActivity(), msg);
        }
    }

    @Override
    public void onError(int resultCode, String msg) {
        if (StringVerifyUtil.isNotEmpty(msg)) {
            ToastUtil.toastByData(getActivity(), msg);
        }
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The other hooks are empty. The container forwards this call only while this view is the
        // one showing.
        GlobalLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

}
