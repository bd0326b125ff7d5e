/*
 * Gates entry to MainActivity behind the external-storage write permission. On Android 6.0 and
 * later, onCreate shows an explanation dialog on a first launch without the permission, or
 * whenever a rationale is due; closing it requests the permission, and onRequestPermissionsResult
 * then starts MainActivity or, once, shows a deny dialog that asks again. A launched flag in this
 * activity's private preferences is set on each launch, so the first-launch case applies only
 * once. Older versions, and launches needing no dialog, go straight to MainActivity.
 */
package com.welmelin.fci;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.util.Arrays;

public class SplashActivity extends Activity {

	/**
	 * Request code that ties a permission result back to this activity; both request sites use it,
	 * and other codes are ignored.
	 */
	static final int REQUEST_PERMISSION_ID = 10000;
	static final String PREF_LAUNCHED = "PREF_LAUNCHED";
	/**
	 * Set once the deny dialog is shown, so the next result for this request code starts
	 * MainActivity whatever the user chose, and the deny dialog appears at most once per activity
	 * instance.
	 */
	boolean hasHandledPermission = false;

	@Override
	protected void onCreate(@NonNull Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setBackgroundResource(android.R.color.black);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			boolean shouldShowRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			boolean launched = hasLaunched();
			Log.d("UJOY", "shouldShow = " + shouldShowRequest + "，hasPermission=" + hasPermission + ", launched=" + launched);
			// && binds tighter than ||, so a first launch without the permission, or any launch
			// where a rationale is due, shows the dialog. Example: launched=true, not granted,
			// rationale=true gives false || true and the dialog shows; with rationale=false it is
			// false || false and MainActivity starts directly.
			if (hasPermission != PackageManager.PERMISSION_GRANTED && !launched || shouldShowRequest) {
				// Posting defers the dialog until the decor view runs its message queue after
				// onCreate.
				getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(SplashActivity.this)
								.setTitle(R.string.permissiondialog_title)
								.setMessage(R.string.permissiondialog_message)
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Log.d("UJOY", "Splash.setPositiveButton onClick");
									}
								}).setCancelable(false)
								.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										ActivityCompat.requestPermissions(SplashActivity.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_ID);
									}
								}).show();
						Log.d("UJOY", "Splash.onCreate show dialog");
					}
				});
				Log.d("UJOY", "Splash.onCreate post dialog");
				// Marked before returning so the next launch no longer counts as a first launch.
				markLaunched();
				return;
			}
		}
		markLaunched();
		startMainActivity();
		Log.d("UJOY", "Splash.onCreate end");
	}
	
	private void startMainActivity () {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		Log.d("UJOY", "Splash.startMainActivity end");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.d("UJOY", "SplashActivity.onRequestPermissionsResult:" + requestCode + " grantResults=" + Arrays.toString(grantResults));
		switch (requestCode) {
			case REQUEST_PERMISSION_ID:
				if (hasHandledPermission) {
					Log.d("UJOY", "onRequestPermissionsResult hasHandledPermission quick return");
					startMainActivity();
					return;
				}
				// An empty result array, as from an interrupted request, falls into the denial
				// branch.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startMainActivity();
				} else {
					// A rationale is due when the user denied without blocking further prompts, so
					// the deny dialog can ask again; otherwise MainActivity starts without the
					// permission.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						new AlertDialog.Builder(this)
								.setTitle(R.string.permission_deny_dialog_title)
								.setMessage(R.string.permission_deny_dialog_message)
								.setPositiveButton(R.string.permission_ask_again, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ActivityCompat.requestPermissions(SplashActivity.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_ID);
										Log.d("UJOY", "Splash.shouldShowRequestPermissionRationale.setPositiveButton onClick");
									}
								}).setCancelable(false).show();
						hasHandledPermission = true;
					} else {
						startMainActivity();
					}
				}
				break;
			default:
				break;
		}
	}

	private void markLaunched() {
		// Uses preferences private to this activity; hasLaunched reads the same key, and a missing
		// value defaults to 0, meaning not launched.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt(PREF_LAUNCHED, 1);
		edit.apply();
	}

	private boolean hasLaunched() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		int launched = preferences.getInt(PREF_LAUNCHED, 0);
		return launched == 1;
	}

}
