/*
 * Hosts a login screen whose view class is named at runtime by the IVIEW_CLASS_PATH intent extra
 * and built by reflection in init. onCreate builds the view, sets it as content and calls its
 * onCreate. After that, each lifecycle callback, the back key and activity results are passed on
 * to the view, and each is skipped while the view is null. The login-close flag read from app
 * metadata is handed to the view in its constructor bundle under IS_CLOSE, and is also used here
 * to block the back key.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.view.IView;

public class SDKLoginActivity extends BaseActivity {
    public static final String TAG = "SDKLoginActivity";

    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";

    public static final String IS_CLOSE = "IS_CLOSE";

    private IView iView = null;

    // 是否能关闭界面
    private boolean mIsClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // With an empty class path, init has already called finish(), so the activity ends without
        // content; the same early return covers any case where no view was built.
        if (iView == null) {
            return;
        }
        setContentView(iView);
        iView.onCreate(this);
    }

    private void init() {
        // 初始化信息
        mIsClose = SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.LoginClose", false);
        String IViewClassPath = getIntent().getStringExtra(IVIEW_CLASS_PATH);
        if (StringVerifyUtil.isNotEmpty(IViewClassPath)) {
            // the view is built by reflection with (Activity, Bundle)
            Class<?>[] classTypes = new Class<?>[] { Activity.class, Bundle.class };
            Bundle parms = new Bundle();
            parms.putBoolean(IS_CLOSE, mIsClose);
            // The named class must have a constructor taking (Activity, Bundle) in this order; the
            // bundle passed carries only the IS_CLOSE flag.
            iView = (IView) ReflectUtil.getObject(IViewClassPath, classTypes, new Object[] { this, parms });
        } else {
            LogHelper.w(TAG, "init the class path is empty!");
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (iView != null) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (iView != null) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (iView != null) {
            iView.onStop(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (iView != null) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (iView != null) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iView != null) {
            iView.onDestroy(this);
        }
    }

    @Override
    public void onBackPressed() {
        // When the login-close flag is set, the back key is swallowed and neither the view nor the
        // default handler sees it. Otherwise the view gets it, and the default behaviour, which
        // finishes the activity, runs only when there is no view.
        if (mIsClose) {
            return;
        }

        if (iView != null) {
            iView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iView != null) {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

}
