/*
 * Profile editor for avatar, nickname, gender and slogan, hosted in a ProfileActivity; it casts
 * its context to that activity to show dialogs and open the photo picker. setData stores the
 * loaded user and a snapshot profile. Each name, gender or slogan edit is compared with that
 * snapshot, the change listener is told whether the value differs, and differing values are
 * written into changedProfile, which getProfile returns. An avatar change is uploaded at once; on
 * success the profile is fetched again and saved to auth storage. The attribute constructor,
 * onFinishInflate and setData must all have run before any edit.
 */
package com.jalmelio.mxauth.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.jalmelio.mxauth.AuthManager;
import com.jalmelio.mxauth.R;
import com.gartatia.videomanager.data.entity.ApiResultEntity;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.entity.UserProInfo;
import com.jalmelio.mxauth.entity.UserProfile;
import com.jalmelio.mxauth.srv.AuthService;
import com.jalmelio.mxauth.ui.activity.ModifySloganActivity;
import com.jalmelio.mxauth.ui.activity.ProfileActivity;
import com.jalmelio.photopickerlib.PhotoPicker;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;

import java.io.File;
import java.util.ArrayList;

import rx.Subscriber;

public class ProfileMainView extends LinearLayout implements View.OnClickListener {

	public static final String TAG = ProfileMainView.class.getSimpleName();
	private SimpleDraweeView avatarView;
	private TextView sexView;
	private TextView sloganView;
	public RelativeLayout nameLayout;
	public RelativeLayout avatarLayout;
	public RelativeLayout sexLayout;
	public RelativeLayout sloganLayout;
	public EditText nameEdit;
	/**
	 * This is the server copy last passed to setData; updateView and the slogan intent both read
	 * from it.
	 */
	private UserProInfo userProInfo;
	/**
	 * This snapshot is built in setData and is assigned nowhere else, so every comparison is
	 * against the data as it was loaded.
	 */
	private UserProfile originalProfile;
	/**
	 * Created lazily on the first edit and null until then. A value, once recorded, stays even if
	 * a later edit matches the original again.
	 */
	public UserProfile changedProfile;
	private UserInfoChangeListener changeListener;
	private InputMethodManager inputMethodManager;
	public GenderPicker genderPicker;
	/**
	 * Picks the upload call: setAvatarImage sets it to true, which uses uploadAvatar, and
	 * setThumbImage sets it to false, which uses uploadThumb.
	 */
	private boolean isNetworkUpload = false;
	private Context context;
	/**
	 * Being static, this flag is shared by every instance; setData clears it and a successful
	 * profile refresh after an upload sets it.
	 */
	public static boolean avatarUpdated = false;

	/**
	 * Called after each name, gender or slogan edit, with true when the new value differs from the
	 * loaded one.
	 */
	public static interface UserInfoChangeListener {
		public void onInfoChanged(boolean changed);
	}

	/**
	 * Copies the fields that edits compare against, mapping id to uid.
	 */
	private UserProfile toProfile(UserProInfo userProInfo){
		UserProfile userProfile = new UserProfile();
		userProfile.uid = userProInfo.id ;
		userProfile.nickname = userProInfo.nickname ;
		userProfile.slogan =userProInfo.slogan ;
		userProfile.avatar = userProInfo.avatar ;
		userProfile.gender = userProInfo.gender ;
		return userProfile;
	}

	/**
	 * This constructor leaves context, genderPicker and inputMethodManager null, so the click
	 * handlers need the attribute constructor that layout inflation uses.
	 */
	public ProfileMainView(Context context) {
		super(context);
	}

	public ProfileMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		genderPicker = new GenderPicker(context);
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * The index follows the order of the three labels built in onClick: 0 gives female, 1 gives
	 * male and 2 gives secret. Any other index gives null.
	 */
	private String genderForIndex(int index) {
		String gender = null;
		switch (index) {
		case 0:
			gender = "female";
			break;
		case 1:
			gender = "male";
			break;
		case 2:
			gender = "secret";
			break;
		}
		return gender;
	}

	/**
	 * Does the reverse of genderForIndex for display. Null shows the same label as "secret", and
	 * any unrecognised value gives a null label.
	 */
	private String genderLabel(String value) {
		String label = null;
		if (value == null) {
			return "保密";
		}
		if (value.equals("male")){
			label = "帅哥";
		}else if (value.equals("female")) {
			label = "美女";
		}else if (value.equals("secret")) {
			label = "保密";
		}
		return label;
	}

	/**
	 * Needs userProInfo from setData and the views from onFinishInflate; the avatar string is
	 * handed to the drawee view as a URI.
	 */
	private void updateView() {
		nameEdit.setText(userProInfo.nickname);
		sexView.setText(genderLabel(userProInfo.gender));
		sloganView.setText(userProInfo.slogan);
		Log.i("info","===>>>updateView: mUserProInfo.avatar:"+userProInfo.avatar);
		avatarView.setImageURI(userProInfo.avatar);
	}

		
	
	/**
	 * Only code 200 counts as success; the progress dialog is then dismissed by refreshAvatar once
	 * the new profile arrives, otherwise here.
	 */
	private void handleResult(ApiResultEntity result) {
		Log.e(TAG, "onCompleted()");
		if (result.code==200) {
			Log.v("mxauth","设置返回值");
			refreshAvatar();
		}else{
			((ProfileActivity)context).dismissDialog(100);
			Toast.makeText(context,"图片上传失败,"+result.code+" " , Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Empties the memory and disk caches of the Fresco pipeline so that a file URI shown before is
	 * decoded afresh.
	 */
	private void clearImageCaches() {
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		imagePipeline.clearCaches();
		imagePipeline.clearDiskCaches();
		imagePipeline.clearMemoryCaches();
	}

	/**
	 * context must be a ProfileActivity. Dialog 100 is shown once the file is found and dismissed
	 * when the upload or the profile refresh ends.
	 */
	private void uploadImage(String path) {
		File picFile = new File(path);
		// Only existence is checked; after that the path goes to the service unchanged.
		if (picFile == null || !picFile.exists()) {
			Toast.makeText(context, "图片不存在，上传失败", Toast.LENGTH_SHORT).show();
			return;
		}
        ((ProfileActivity)context).showDialog(100);

		Log.e(TAG, "picture size: " + picFile.length());
		Log.i("info", "uploadPic: "+ picFile.length() +":::"+ path);


		// Both branches send the trimmed auth token and the path, and pass any result to
		// handleResult. They differ only in which service call they make and in their logging.
		if (isNetworkUpload) {
			AuthService.getInstance(context)
					.uploadAvatar(AuthManager.getUserAuthInfo(context).token.trim(), path)
					.subscribe(new Subscriber<ApiResultEntity>() {

						@Override
						public void onNext(ApiResultEntity result) {
							Log.i("info", "onNext: result--------------"+result.data +"message    "+result.message+
									"  code  " +result.code );
							handleResult(result);
						}

						@Override
						public void onCompleted() {
							Log.e(TAG, "onCompleted()");
						}

						@Override
						public void onError(Throwable e) {
							e.printStackTrace();
							Log.e(TAG, "onError() "+ e.getMessage());
							Log.i("info", "onError: " + e.getMessage());
							// On an error the dialog is dismissed only if the activity has created
							// its progress dialog, and then the error message is shown.
							if(((ProfileActivity)context).progressDialog !=null){
                                ((ProfileActivity)context).dismissDialog(100);
                            }
							Toast.makeText(context,"图片上传失败："+e.getMessage(),Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			AuthService.getInstance(context)
					.uploadThumb(AuthManager.getUserAuthInfo(context).token.trim(), path)
					.subscribe(new Subscriber<ApiResultEntity>() {
						@Override
						public void onNext(ApiResultEntity result) {
							handleResult(result);
						}

						@Override
						public void onCompleted() {
							Log.e(TAG, "onCompleted()");
						}

						@Override
						public void onError(Throwable e) {
							e.printStackTrace();
							Log.e(TAG, "onError() "+ e.getMessage());
							if(((ProfileActivity)context).progressDialog !=null) {
                                ((ProfileActivity) context).dismissDialog(100);
                            }
							Toast.makeText(context,"图片上传失败："+e.getMessage(),Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Adds another watcher on every call. Each watcher keeps the latest text and, after every
	 * change, reports it and records the nickname if it differs.
	 */
	private void bindNameWatcher() {
		nameEdit.addTextChangedListener(new TextWatcher() {
			private CharSequence lastText;

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				lastText = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (changedProfile == null) {
					changedProfile = new UserProfile();
				}
				// changedProfile only takes the nickname when it differs from the one originally
				// loaded, which may be null.
				changeListener.onInfoChanged(!TextUtils.equals(originalProfile.nickname,
						lastText.toString()));
				if (!TextUtils.equals(originalProfile.nickname, lastText.toString()))
					changedProfile.nickname = lastText.toString();
			}
		});
	}

	/**
	 * Runs only after an upload returns code 200, fetching the profile again so that the new
	 * avatar URL reaches the stored auth info.
	 */
	private void refreshAvatar() {

		AuthService.getInstance(context)
				.fetchProfile(AuthManager.getUserAuthInfo(context).token.trim())
				.subscribe(new Subscriber<UserAuthInfo>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						((ProfileActivity) context).dismissDialog(100);
						Toast.makeText(context, "图片上传失败:" + e.getMessage(),
								Toast.LENGTH_SHORT).show();


					}

					@Override
					public void onNext(UserAuthInfo result) {
						Log.i("info", "onNext: "+"图片更新地址  "+result.user.avatar);
						// This AuthManager is the srv class, which differs from the imported
						// com.jalmelio.mxauth.AuthManager that supplies the token.
						com.jalmelio.mxauth.srv.AuthManager.getInstance(context).saveAuthInfo(result);
                        if(((ProfileActivity)context).progressDialog != null) {
                            ((ProfileActivity) context).dismissDialog(100);
                        }
						((Activity)getContext()).setResult(Activity.RESULT_OK);
						Log.i("info", "onNext: "+"本地存储的额图片地址   "+
								com.jalmelio.mxauth.srv.AuthManager.getInstance(context).getAuthInfo().user.avatar);
						avatarUpdated =true;
						Toast.makeText(context, "图片上传成功", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Returns null until the first name, gender or slogan edit; after that it holds only the
	 * fields that differed when they were recorded.
	 */
	public UserProfile getProfile() {
		return changedProfile;
	}

	@Override
	public void onClick(View v) {
		// Avatar row: opens the picker on the hosting activity with request code 103 for a single
		// cropped image, with camera and preview enabled.
		if (v.getId() == R.id.rl_avatar) {
            /***********************************第三方图片选择器*****************************************/
            PickerPhotoPOJO photoPOJO = new PickerPhotoPOJO();
            photoPOJO.enableCrop = true;
            photoPOJO.requestCode = 103;
            photoPOJO.enablePreview = true;
            photoPOJO.isMultiMode = false;
            photoPOJO.isShowCamera = true;
            photoPOJO.compressRatio = 30;
            PhotoPicker.open((ProfileActivity) context, photoPOJO);
		}else if (v.getId() == R.id.rl_name) {
			inputMethodManager
					.toggleSoftInput(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE,InputMethodManager.HIDE_NOT_ALWAYS);
			nameEdit.setCursorVisible(true);
			nameEdit.setSelection(nameEdit.getText().toString().length());
			bindNameWatcher();
		} else if (v.getId() == R.id.edt_name) {
			nameEdit.setCursorVisible(true);
			bindNameWatcher();
		} else if (v.getId() == R.id.rl_sex) {

			// Hides any keyboard left open from name editing before the gender popup appears.
			inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
			// The order of these labels must match genderForIndex. For example, picking position 1
			// yields "male", which is recorded when the original gender is null or different.
			final ArrayList<String> values = new ArrayList<>();
			values.add("美女");
			values.add("帅哥");
			values.add("保密");

			genderPicker.show(context, values,
					new GenderPicker.OnPickListener() {

						@Override
						public void onPick(View view, int position) {
							if (changedProfile == null) {
								changedProfile = new UserProfile();
							}
							// The listener is told about a change only when the pick differs from
							// the original gender, which may be null (no gender set).
							changeListener.onInfoChanged(!TextUtils.equals(originalProfile.gender,
									genderForIndex(position)));
							if (!TextUtils.equals(originalProfile.gender, genderForIndex(position)))
								changedProfile.gender = genderForIndex(position);
							Log.i("info", "onClick: "+"gender :"+changedProfile.gender+"   position:"+position);
							// The label follows the pick even when it matches the original gender.
							sexView.setText(values.get(position));
						}
					});
		}else if(v.getId() == R.id.rl_slogan){
			// The slogan is edited in ModifySloganActivity under request code 105, and the intent
			// is prefilled with the loaded slogan only when that slogan is non-empty.
			Intent intent = new Intent(context, ModifySloganActivity.class);
			if(userProInfo !=null &&!TextUtils.isEmpty(userProInfo.slogan)){
                intent.putExtra("slogan",userProInfo.slogan);

            }

			((Activity)context).startActivityForResult(intent, 105);
		}
	}

	/**
	 * Finds every child by id and sends their clicks to onClick; the name field starts with its
	 * cursor hidden until it is tapped.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		nameEdit = (EditText) findViewById(R.id.edt_name);
		avatarView = (SimpleDraweeView) findViewById(R.id.iv_avatar);
		avatarLayout = (RelativeLayout) findViewById(R.id.rl_avatar);
		nameLayout = (RelativeLayout) findViewById(R.id.rl_name);
		sexView = (TextView) findViewById(R.id.edt_sex);
		sloganView = (TextView) findViewById(R.id.edt_slogan);
		sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
		sloganLayout = (RelativeLayout) findViewById(R.id.rl_slogan);
		nameEdit.setCursorVisible(false);
		avatarLayout.setOnClickListener(this);
		nameEdit.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		sloganLayout.setOnClickListener(this);
	}

	public void setAvatarImage(String picturePath) {
		isNetworkUpload = true;
		Log.i(TAG, "setAvatarImage: path===>>>"+picturePath);
		clearImageCaches();
		avatarView.setImageURI("file://"+picturePath);
		uploadImage(picturePath);
	}

	/**
	 * Clears the shared avatarUpdated flag and replaces the comparison snapshot. changedProfile is
	 * left unchanged, so edits recorded earlier survive a reload.
	 */
	public void setData(UserProInfo userProInfo) {
		avatarUpdated =false;
		this.userProInfo = userProInfo;
		originalProfile = toProfile(userProInfo);
		Log.i(TAG, "setData: mUserProInfo:"+this.userProInfo.toString());
		updateView();
	}

	public void setOnUserInfoChangeListener(UserInfoChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public void setSlogan(String slogan){
		if (changedProfile == null) {
			changedProfile = new UserProfile();
		}
		// Compares against the loaded slogan, which may be null; changedProfile only takes the
		// slogan when it differs.
		changeListener.onInfoChanged(!TextUtils.equals(originalProfile.slogan,
				slogan));
		if (!TextUtils.equals(originalProfile.slogan, slogan))
			changedProfile.slogan = slogan;
		sloganView.setText(slogan);
	}

	/**
	 * Decodes the file only to log its size, then uploads it through uploadThumb without changing
	 * the avatar view.
	 */
	public void setThumbImage(String picturePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(picturePath);

		Log.e(TAG, "图片宽高:"+bitmap.getWidth()+"--"+bitmap.getHeight());
		isNetworkUpload = false;
		Drawable.createFromPath(picturePath);

		uploadImage(picturePath);
	}
}
