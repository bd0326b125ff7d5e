/*
 * Runs the Unity game activity and fans each lifecycle event out to an optional delegate, the
 * multi-window helper and the purchase library. onCreate sets up crash reporting, registers the
 * purchase listener, loads the delegate by reflection, installs the keyboard cursor fix and starts
 * the multi-window helper; the later callbacks only forward. forceResumeUnity and forcePauseUnity
 * let MultiWindowCompat drive the Unity player directly, outside the normal lifecycle.
 */
package com.welmelin.fci;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.welmelin.fci.notification.NotificationHelper;
import com.welmelin.fci.util.KeyboardUtils;
import com.welmelin.fci.util.SimulatorUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayerActivity;

import iap.iapbase.IAPBase;

import java.lang.reflect.Field;

public class MainActivity extends UnityPlayerActivity {
    private IAppDelegater m_delegater;
    private MultiWindowCompat multiWindowCompat = new MultiWindowCompat();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        disableShowWhenLocked();

        // The version comes from NativeInterface, which reads UnityPlayer.currentActivity and
        // yields null when that is unset.
        CrashReport.setAppVersion(getApplicationContext(), NativeInterface.External_GetAppVersion());
        CrashReport.initCrashReport(getApplicationContext());

        // On emulators, both native and Java crash reporting are switched off right after being
        // started.
        if (SimulatorUtils.isSimulator(getApplicationContext())) {
            CrashReport.closeNativeReport();
            CrashReport.closeCrashReport();
            Log.d("CrashReport", "Bugly has been disabled in this device");
        }

        IAPBase.Instance().SetCurrentActivity(this);
        IAPBase.Instance().SetListener(new IAPHelper());

        // The delegate class is looked up as this package name plus .AppDelegater; any failure is
        // swallowed and leaves m_delegater null, so every forward below is skipped.
        if (m_delegater == null) {
            try {
                String pkg = getClass().getPackage().getName();
                Class<?> delegaterClass = Class.forName(pkg+".AppDelegater");
                if (delegaterClass != null) {
                    m_delegater = (IAppDelegater)delegaterClass.newInstance();
                    if (m_delegater != null) {
                        m_delegater.onCreate(this);
                    }
                }
            }
            catch (Exception e) {
            }
        }

        fixEditTextCursor();

        multiWindowCompat.onCreate(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (m_delegater != null) {
            m_delegater.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_delegater != null) {
            m_delegater.onResume();
        }

        multiWindowCompat.onResume();

        NotificationHelper.clearCurrentNotification(this);
    }

    @Override
    protected void onPause() {
        // Catching here lets the delegate and multi-window pause still run if the base pause
        // throws.
        try {
            super.onPause();
        } catch (Exception e) {
            Log.e("Exception", "MainActivity.onPause", e);
        }
        if (m_delegater != null) {
            m_delegater.onPause();
        }

        multiWindowCompat.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (m_delegater != null) {
            m_delegater.onStart();
        }

        multiWindowCompat.onStart();

    }

    @Override
    protected void onStop() {

        // The helper acts before super.onStop here, and before super.onDestroy in onDestroy, where
        // it unregisters its receiver.
        multiWindowCompat.onStop();

        super.onStop();
        if (m_delegater != null) {
            m_delegater.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        multiWindowCompat.onDestroy();
        super.onDestroy();
        if (m_delegater != null) {
            m_delegater.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (m_delegater != null) {
            m_delegater.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (m_delegater != null) {
            m_delegater.onActivityResult(requestCode, resultCode, data);
        }
        IAPBase.Instance().OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A delegate that returns true consumes the key; AppDelegater returns false, so the
        // default handling runs.
        if (m_delegater == null || !m_delegater.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void fixEditTextCursor() {
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible)
            {
                // Acts only when the keyboard is shown: it reads UnityPlayer's private field b by
                // reflection, treats it as a Dialog and moves the caret of every EditText in that
                // dialog's window to the end; any reflection or cast failure is ignored.
                if (!isVisible) return;
                try {
                    Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
                    Field inputDialogField = cls.getDeclaredField("b");
                    inputDialogField.setAccessible(true);
                    Dialog dialog = (Dialog)inputDialogField.get(mUnityPlayer);
                    travelFixEditText(dialog.getWindow().getDecorView());
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Depth-first walk: each ViewGroup recurses into its children, and each EditText gets
     * setSelection(length), so the text "abc" leaves the caret at index 3.
     */
    private void travelFixEditText(View root)
    {
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                travelFixEditText(((ViewGroup) root).getChildAt(i));
            }
        }
        else if (root instanceof EditText) {
            ((EditText)root).setSelection(((EditText)root).getText().length());
        }
    }

    public void forceResumeUnity() {
      // Reports focus gained, then resumes the player directly without running this class's
      // onResume.
      onWindowFocusChanged(true);
      mUnityPlayer.resume();
    }

    public void forcePauseUnity() {
      // Calls UnityPlayerActivity's pause directly, so the delegate and multi-window onPause in
      // this class are bypassed.
      super.onPause();
    }

    private void disableShowWhenLocked() {
        // API 26 and below clear the window flag; newer levels call setShowWhenLocked(false) on
        // the activity.
        if (Build.VERSION.SDK_INT <= 26) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            this.setShowWhenLocked(false);
        }
    }
}
