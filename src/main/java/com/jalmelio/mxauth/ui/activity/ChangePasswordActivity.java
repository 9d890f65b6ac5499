/*
 * Lets a signed-in user change their password. The inputs are checked locally, then the network,
 * and then a spinner is shown through the managed-dialog API while AuthService.changePassword runs
 * with the stored token. The reply arrives on the main thread, where the spinner is dismissed and
 * a toast reports success for code 200 and failure for anything else. The back key closes the
 * first showing progress dialog before it finishes the screen.
 */
package com.jalmelio.mxauth.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalmelio.mxauth.AuthManager;
import com.jalmelio.mxauth.R;
import com.gartatia.videomanager.data.entity.ApiResultEntity;
import com.jalmelio.mxauth.srv.AuthService;
import com.jalmelio.mxauth.ui.CompatToolbar;
import com.gartatia.videomanager.util.NetworkUtils;

import rx.Subscriber;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private final static String TAG = ChangePasswordActivity.class.getName();
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private Button submitButton;
	private Toolbar toolbar;
	private ProgressDialog submitDialog;
	private ProgressDialog secondaryDialog;
	private ProgressDialog tertiaryDialog;
	/**
	 * Used as switch labels in onCreateDialog, so these must stay constant expressions.
	 */
	private final int submitDialogId = 3;
	private final int secondaryDialogId = 4;
	private final int tertiaryDialogId = 5;
	private String oldPassword;
	private String newPassword;

	private void bindViews() {
		oldPasswordInput = (EditText) findViewById(R.id.please_enter_old_password);
		newPasswordInput = (EditText) findViewById(R.id.please_enter_new_password);
		submitButton = (Button) findViewById(R.id.again_setpassword);
		submitButton.setOnClickListener(this);

	}

	private void initToolbar() {
		toolbar = (CompatToolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void submitChange() {
		// Only the old password is trimmed; spaces around the new one are kept, counted in its
		// length and sent.
		oldPassword = oldPasswordInput.getText().toString().trim();
		newPassword = newPasswordInput.getText().toString();
		StringBuilder sb = new StringBuilder();
		// The else-if chain reports just the first problem, e.g. an empty old password with new
		// "abc" shows only the old-password message; a new password of 1 to 5 characters gets the
		// length message.
		if (TextUtils.isEmpty(oldPassword)) {
			sb.append(getText(R.string.mxauth_old_password_null) + "\n");
		} else if (TextUtils.isEmpty(newPassword)) {
			sb.append(getText(R.string.mxauth_new_password_null) + "\n");
		} else {
			if (newPassword.length() > 0 && newPassword.length() < 6) {
				sb.append(getText(R.string.mxauth_new_password_lengh_less) + "\n");
			}
		}
		if (sb.length() > 0) {
			// Drops the newline appended after the message.
			Toast.makeText(this, sb.subSequence(0, sb.length() - 1),
					Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.mxauth_no_network),
					Toast.LENGTH_SHORT).show();
		} else {
			// onCreateDialog runs only the first time this id is shown, and later calls reuse the
			// same ProgressDialog.
			showDialog(submitDialogId);
			// This AuthManager is com.jalmelio.mxauth.AuthManager, and its token must be non-null
			// because it is trimmed.
			AuthService
					.getInstance(this)
					.changePassword(
							AuthManager.getUserAuthInfo(this).token
									.trim(), oldPassword, newPassword)
					.subscribe(new Subscriber() {
						@Override
						public void onCompleted() {
							Log.e(TAG, "onCompleted()");
						}

						@Override
						public void onError(Throwable e) {
							// Errors are only logged and the spinner closed; the user gets no
							// toast.
							e.printStackTrace();
							// submitDialog is set only in onCreateDialog, so non-null means
							// showDialog created the dialog and dismissDialog has an id to act on.
							if (submitDialog != null) {
								dismissDialog(submitDialogId);
							}
						}

						@Override
						public void onNext(Object o) {
							ApiResultEntity t = (ApiResultEntity) o;
							Log.e(TAG, "onNext():" + t.code);
							if (submitDialog != null) {
								dismissDialog(submitDialogId);
							}
							int code = t.code;
							// The result's code alone decides which toast is shown; the message
							// field is not used.
							if (code == 200) {
								Toast.makeText(ChangePasswordActivity.this,
										"修改成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ChangePasswordActivity.this,
										"修改失败,", Toast.LENGTH_SHORT).show();
							}

						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.again_setpassword) {
			submitChange();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mxauth_changepassword_activity);
		initToolbar();
		bindViews();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case submitDialogId:
			submitDialog = new ProgressDialog(ChangePasswordActivity.this);
			submitDialog.setOwnerActivity(ChangePasswordActivity.this);
			submitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			submitDialog.setMessage(getResources().getString(R.string.mxauth_loading));
			submitDialog.setIndeterminate(false);
			// Cancelable, so the user can close the spinner while the request keeps running, and
			// its result still shows a toast.
			submitDialog.setCancelable(true);
			dialog = submitDialog;
			break;
		case secondaryDialogId:
			secondaryDialog = new ProgressDialog(ChangePasswordActivity.this);
			secondaryDialog.setOwnerActivity(ChangePasswordActivity.this);
			secondaryDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			secondaryDialog.setMessage(getResources()
					.getString(R.string.mxauth_loading));
			secondaryDialog.setIndeterminate(false);
			secondaryDialog.setCancelable(true);
			dialog = secondaryDialog;
			break;
		case tertiaryDialogId:
			tertiaryDialog = new ProgressDialog(ChangePasswordActivity.this);
			tertiaryDialog.setOwnerActivity(ChangePasswordActivity.this);
			tertiaryDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			tertiaryDialog.setMessage(getResources()
					.getString(R.string.mxauth_loading));
			tertiaryDialog.setIndeterminate(false);
			tertiaryDialog.setCancelable(true);
			dialog = tertiaryDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// Back is always consumed: it closes one showing dialog, checked in field order, or
		// finishes the activity when none is up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != submitDialog && submitDialog.isShowing()) {
				submitDialog.dismiss();
			} else if (null != secondaryDialog && secondaryDialog.isShowing()) {
				secondaryDialog.dismiss();
			} else if (null != tertiaryDialog && tertiaryDialog.isShowing()) {
				tertiaryDialog.dismiss();
			} else {
				finish();
			}
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

}
