/*
 * Hosts a pluggable IView inside an untitled activity. The view class is named by the
 * IVIEW_CLASS_PATH intent extra and is built by reflection with this activity and a copy of the
 * extras. Each lifecycle callback, each activity result and the back key are then forwarded to
 * that view. When the extra is empty the activity finishes without content, and every forward is
 * skipped because the view stays null.
 */
package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.view.IView;

public class GooglePlayV3Activity extends BaseActivity {
    public static final String TAG = "GooglePlayV3Activity";
    private IView iView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
        // Guards both the empty-class-path case, where finish() has already been called, and a
        // reflective creation that yields null.
        if (iView == null) {
            return;
        }
        setContentView(iView);
        iView.onCreate(this);
    }

    private void init() {
        String classPath = getIntent().getStringExtra("IVIEW_CLASS_PATH");
        if (StringVerifyUtil.isNotEmpty(classPath)) {
            Bundle params = new Bundle();
            // Copies all extras, including the class path itself, into a new Bundle for the view.
            params.putAll(getIntent().getExtras());
            // The class array and argument array select a constructor taking an Activity and a
            // Bundle, in that order.
            iView = (IView) ReflectUtil.getObject(classPath, new Class[]{Activity.class, Bundle.class}, new Object[]{this, params});
        } else {
            LogHelper.w(TAG, "the class path is empty!");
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iView != null) {
            iView.onActivityResult(this, requestCode, resultCode, data);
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
        // super is not called, so the default back behaviour of finishing the activity never runs
        // here; closing is left to the view.
        if (iView != null) {
            iView.onBackPressed();
        }
    }
}
