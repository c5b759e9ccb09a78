/*
 * Personal information screen that loads the user's profile and a visibility state, and lets the
 * user change the avatar, phone, introduction and that visibility. Changing the avatar runs
 * through a picker popup, a runtime permission check, the camera or photo picker, an optional
 * rotation or compression, a crop, an OSS upload and finally updateImage. Each of those steps
 * resumes in onActivityResult or in a callback. userInfoChanged records any successful edit, so
 * both back paths return RESULT_OK to the caller. The camera and crop paths are kept in fields and
 * saved across recreation, because their results arrive only after other activities have run.
 */
package com.lorbera.user.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.api.ApiOther;
import com.lorbera.framework.config.BaseAppConstants;
import com.lorbera.framework.model.AliyunOssAuthModel;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.CompressImageUtil;
import com.lorbera.framework.utils.FileUtils;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.ImageSelectorUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiFamilySchool;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.UserDetailModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.model.UserWhiteModel;
import com.lorbera.user.ui.widget.PictureSelectorPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPickerActivity;

/**
 * 个人信息
 */
public class UserDetailActivity extends BaseActivity {
	
	/**
	 * One extra key serves both to send userDetail to the introduction editor and to read the
	 * edited model back from it.
	 */
	public static final String USER_DETAIL = "user_detail";
	public static final int REQUEST_CODE_PHONE_MODIFY = 100;
	public static final int REQUEST_CODE_INTRODUCE =	101;
	
	private String TAG = "UserDetailActivity_";
	LinearLayout ll_user_head;
	LinearLayout ll_user_phone;
	LinearLayout ll_user_subject;
	LinearLayout ll_user_introduce;
	LinearLayout ll_user_visible;
	ImageView  iv_user_visible;
	ImageView iv_user_head;
	TextView tv_user_name;
	TextView tv_user_phone;
	TextView tv_user_subject;
	TextView tv_user_introduce;
	View view_line_bottom;
	/*  修改头像  ****		****		****		***		****		****		****		****		****		****		****		****		****		*/
	
	/**
	 * 修改头像通过相机获取图片
	 */
	private String camaraImagePath;
	/** 修改头像通过选择相册获取图片 */
	private final int REQUEST_CODE_GET_PICTRUE_FROM_PHOTO = 2000;
	/** 图片保存的绝对路径 */
	private String imageAbsolutePath;
	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState for the two image paths.
	 */
	private static final String STATE_CAMARA_IMAGE_PATH = "camara_image_path";
	private static final String STATE_IMAGE_ABSOLUTE_PATH = "image_absolute_path";
	
	/**
	 * The last profile model loaded or edited. It stays null until getPersonalData succeeds, so
	 * the edit paths null-check it.
	 */
	private UserDetailModel userDetail;
	
	// 信息是否修改（是否需要刷新界面）
	private boolean userInfoChanged;
	
	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_user_detail;
	}

	@Override
	protected void initViewsAndEvents() {
		initTitleBar(R.string.user_info_edit, true);
		
		// The title-bar back is overridden to behave like onBackPressed, so both report RESULT_OK
		// when something changed.
		mTitleBarView.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userInfoChanged) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		
		ll_user_head = $(R.id.ll_user_head);
		iv_user_head = $(R.id.iv_user_head);
		tv_user_name = $(R.id.tv_user_name);
		ll_user_phone = $(R.id.ll_user_phone);
		tv_user_phone = $(R.id.tv_user_phone);
		ll_user_subject = $(R.id.ll_user_subject);
		tv_user_subject = $(R.id.tv_user_subject);
		ll_user_introduce = $(R.id.ll_user_desc);
		tv_user_introduce = $(R.id.tv_user_desc);
		ll_user_visible = $(R.id.ll_user_visible);
		iv_user_visible = $(R.id.iv_user_visible);
		view_line_bottom = $(R.id.view_line_bottom);
		
		// initEvent runs before the loads so the listeners exist first. The two requests are
		// started without waiting on each other, and each updates only its own views.
		initEvent();
		loadData();
		loadStatus();
		
	}
	
	private void loadStatus() {
		// The row stays hidden until the state arrives, so iv_user_visible already holds an
		// Integer tag before changeStatus can be clicked. If the request fails, the row simply
		// stays hidden.
		ll_user_visible.setVisibility(View.GONE);
		ApiFamilySchool.getUserWhite(mContext, new ApiBase.ResponseMoldel<UserWhiteModel>() {

			@Override
			public void onSuccess(UserWhiteModel result) {

				ll_user_visible.setVisibility(View.VISIBLE);
				iv_user_visible.setTag(result.getState());
				changeStatusImage(result.getState());
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				
			}
		});
	}
	
	/**
	 * State 1 shows the "on" image. Any other value, including 0, shows the "off" image.
	 */
	private void changeStatusImage(int status) {
		 if(status == 1) { 
			  iv_user_visible.setImageResource(R.drawable.user_detail_visible_on); 
		  } else {
			  iv_user_visible.setImageResource(R.drawable.user_detail_visible_off);
		  }
	}

	private void loadData() {
		mDialog.showLoadingDialog();
		ApiUser.getPersonalData(mContext, new ApiBase.ResponseMoldel<UserDetailModel>() {
			
			@Override
			public void onSuccess(UserDetailModel result) {
				mDialog.closeDialog();
				
				setData(result);
			}
			
			@Override
			public void onFailure(int errorCode, String errorMessage) {
				mDialog.closeDialog();
				mDialog.showMsgDialog(null, errorMessage);
			}
		});
	}
	
	private void setData(UserDetailModel userDetail) {
		// A null model shows the network error toast and leaves the field and the views unchanged.
		if(userDetail == null) {
			mToast.showMessage(R.string.net_service_error);
			return;
		}
		this.userDetail = userDetail;
		ImageLoaderHelper.displayImage(userDetail.getImageUrl(), iv_user_head, R.drawable.default_user_head);
		tv_user_name.setText(userDetail.getName() == null ? "" : userDetail.getName());
		tv_user_phone.setText(userDetail.getPhone() == null ? "" : userDetail.getPhone());
		tv_user_introduce.setText(userDetail.getIntroduce() == null ? "" : userDetail.getIntroduce());
		String subject = userDetail.getSubject();
		// A null or empty subject hides both the subject row and the bottom divider. Otherwise
		// both are shown with the subject text.
		if(TextUtils.isEmpty(subject)) {
			ll_user_subject.setVisibility(View.GONE);
			view_line_bottom.setVisibility(View.GONE);
		} else {
			ll_user_subject.setVisibility(View.VISIBLE);
			view_line_bottom.setVisibility(View.VISIBLE);
			tv_user_subject.setText(subject);
		}
	}

	private void initEvent() {
		// 修改个人头像
		ll_user_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopwindow();
			}
		});
		// 修改手机号码
		ll_user_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserDetailPhoneModifyActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PHONE_MODIFY);
			}
		});
		// 个人简介
		ll_user_introduce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserDetailIntroduceActivity.class);
				// Passes the current model, which is still null if loading failed. The edited
				// model comes back in onActivityResult under REQUEST_CODE_INTRODUCE.
				intent.putExtra(UserDetailActivity.USER_DETAIL, userDetail);
				startActivityForResult(intent, REQUEST_CODE_INTRODUCE);
			}
		});
		// 可见状态
		ll_user_visible.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeStatus();
			}
		});
	}
	
	private void changeStatus() {
		
		// A "loading" tag on the row marks a request in flight and blocks a second toggle until a
		// callback clears it.
		if(ll_user_visible.getTag()!=null&&ll_user_visible.getTag().equals("loading")) {
			mToast.showMessage("正在修改中，请稍后");
			return;
		}
		
		// Toggles the state: 1 becomes 0, and anything else becomes 1. For example, a tag of 0
		// gives toStatus 1, and the "on" image is shown at once.
		int status = (int) iv_user_visible.getTag();
		int toStatus = 1;
		if(status == 1) {
			toStatus = 0;
		}
		ll_user_visible.setTag("loading");
		
		// The image changes before the server answers. t keeps the old state so a failure can
		// restore it.
		changeStatusImage(toStatus);
		final int t = status;
		final int s = toStatus;
		ApiFamilySchool.updateUserWhite(mContext, s, new ApiBase.ResponseMoldel<Object>() {

			@Override
			public void onSuccess(Object result) {
				ll_user_visible.setTag(null);
				// The tag is updated only on success, so the next toggle starts from the confirmed
				// state.
				iv_user_visible.setTag(s);
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				//恢复原状态
				changeStatusImage(t);
				ll_user_visible.setTag(null);
				mToast.showMessage(errorMessage);
			}
		});
	}
	
	private void showPopwindow() {
		PictureSelectorPopupWindow myPopupWindow = new PictureSelectorPopupWindow(mContext, $(R.id.ll_root));
		myPopupWindow.setOnCamaraClickListener(new PictureSelectorPopupWindow.OnCamaraClickListener() {
			
			@Override
			public void onClick() {
				// 相机
				String[] permissions2 = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				// The camera path needs both camera and storage-write permission. A denial does
				// nothing.
				PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(UserDetailActivity.this, permissions2, new PermissionsResultAction() {
					
					@Override
					public void onGranted() {
						// Keeps the path of the photo about to be taken, for the camera result
						// handler.
						camaraImagePath = ImageSelectorUtil.modifyFromCamara(UserDetailActivity.this);
					}
					
					@Override
					public void onDenied(String permission) {
						
					}
				});
				
			}
		});
		myPopupWindow.setOnPhotoClickListener(new PictureSelectorPopupWindow.OnPhotoClickListener() {
			
			@Override
			public void onClick() {
				// 相册
				String[] permissions1 = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
				PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(UserDetailActivity.this, permissions1, new PermissionsResultAction() {
					
					@Override
					public void onGranted() {
						Intent intent = new Intent(UserDetailActivity.this, PhotoPickerActivity.class);
						// The picker is limited to one image and has no camera tile of its own.
						// Its result returns under REQUEST_CODE_GET_PICTRUE_FROM_PHOTO.
						intent.putExtra("MAX_COUNT", 1);
						intent.putExtra("SHOW_CAMERA", false);
						startActivityForResult(intent, REQUEST_CODE_GET_PICTRUE_FROM_PHOTO);
					}
					
					@Override
					public void onDenied(String permission) {
						
					}
				});
			}
		});
	}
	
	private void uploadUserHeadToOss(final String imagePath) {
		// An empty crop path stops here with a retry toast, before any dialog or request starts.
		if(TextUtils.isEmpty(imagePath)) {
			mToast.showMessage("图片获取失败，请重试");
			return;
		}
		mDialog.showLoadingDialog();
		// The upload chain fetches an OSS authorization, uploads the file with it, and then passes
		// the returned string to updateUserHead as the new URL. The loading dialog stays open
		// across all three steps and is closed by whichever step ends the chain.
		ApiOther.getAliyunOSSAuthorization(mContext, new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {

			@Override
			public void onSuccess(AliyunOssAuthModel result) {
				ApiOther.uploadFile(result, new File(imagePath), new ApiBase.ResponseMoldel<String>() {
					
					@Override
					public void onSuccess(String result) {

						updateUserHead(result);
					}
					
					@Override
					public void onFailure(int errorCode, String errorMessage) {
						mDialog.closeDialog();
						mToast.showMessage(errorMessage);
					}
				});
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				
				mDialog.closeDialog();
				mToast.showMessage(errorMessage);
			}
		});
	}
	
	private void updateUserHead(final String url) {
		ApiUser.updateImage(mContext, url, new ApiBase.ResponseMoldel<Object>() {
			
			@Override
			public void onSuccess(Object result) {
				mDialog.closeDialog();
				// Updates the model, the view and the cached user info, so code reading
				// UserPreferences sees the new avatar.
				if(userDetail != null) userDetail.setImageUrl(url);
				ImageLoaderHelper.displayImage(url, iv_user_head, 0);
				UserModel userInfo = UserPreferences.getUserInfo();
				userInfo.setImageUrl(url);
				UserPreferences.setUserInfo(userInfo); // 保存新头像到缓存的用户信息
				// 是否刷新头像信息
				userInfoChanged = true;
				
				mToast.showMessage("头像修改成功");
			}
			
			@Override
			public void onFailure(int errorCode, String errorMessage) {
				mDialog.closeDialog();
				mDialog.showMsgDialog(null, errorMessage);
				// Replaces the locally previewed crop with the previous URL, or with the default
				// image when no model exists.
				ImageLoaderHelper.displayImage(userDetail == null ? null : userDetail.getImageUrl(), iv_user_head, R.drawable.default_user_head);
			}
		});
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result to PermissionsManager so the pending PermissionsResultAction gets
		// onGranted or onDenied.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored for every request code.
		if(resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_PHONE_MODIFY:
			// phone modify
			UserModel userInfo = UserPreferences.getUserInfo();
			// Reads the new number back from the cached user info rather than from the returned
			// Intent.
			tv_user_phone.setText(userInfo.getAccountNo());
			if(userDetail != null) userDetail.setPhone(userInfo.getAccountNo());
			userInfoChanged = true;
			break;
		case REQUEST_CODE_INTRODUCE:
			// introduce modify
			if(data != null) {
				UserDetailModel user = (UserDetailModel) data.getSerializableExtra(USER_DETAIL);
				if(user != null) {
					userDetail = user;
					setData(userDetail);
				}
			}
			break;
		// Works on camaraImagePath as set when the camera was launched. With a rotation degree of
		// 0 the photo is cropped at once. Otherwise it is rotated on a worker thread first, and
		// the rotated file's path replaces camaraImagePath before cropping.
		case 1112:
			// 相机拍照返回结果
			if(!TextUtils.isEmpty(camaraImagePath)) {
				int degree = CompressImageUtil.getDegree(camaraImagePath);
				if(degree == 0) {
					imageAbsolutePath = ImageSelectorUtil.crop(this, Uri.fromFile(new File(camaraImagePath)));
				} else {
					mDialog.showLoadingDialog();
					CompressImageUtil.rotateBitmapInSubThread(new File(camaraImagePath), degree, new CompressImageUtil.Callback() {
						
						@Override
						public void onSuccess(Object object) {
							mDialog.closeDialog();
							camaraImagePath = (String) object;
							imageAbsolutePath = ImageSelectorUtil.crop(UserDetailActivity.this, Uri.fromFile(new File(camaraImagePath)));
						}
						
						@Override
						public void onFailure() {
							mDialog.closeDialog();
							mToast.showMessage("图片处理失败，请稍后再试");
						}
					});
				}
			}
			break;

			// 相册选择图片返回结果
		case REQUEST_CODE_GET_PICTRUE_FROM_PHOTO:
			// Only the first selected path is used. It is compressed asynchronously, and the
			// compressed file is then cropped.
			ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
			if(!ArrayUtil.isEmpty(selectedPhotos)) {
				// 进行压缩
				mDialog.showLoadingDialog("图片处理中，请稍后");
				CompressImageUtil.compressImageAsync(this, selectedPhotos.get(0), new CompressImageUtil.Callback() {

					@Override
					public void onSuccess(Object object) {

						mDialog.closeDialog();
						File file = (File) object;
						String compressImagePath = file.getAbsolutePath();
						// crop returns the output path, which is kept in imageAbsolutePath for
						// case 1113 to read.
						imageAbsolutePath = ImageSelectorUtil.crop(UserDetailActivity.this, Uri.parse("file://" + compressImagePath));
					}

					@Override
					public void onFailure() {
						mDialog.closeDialog();
						mDialog.showMsgDialog("提示", "图片处理失败，请稍后重试");
					}
				});
			}
			break;

			// 裁剪界面返回结果
		case 1113:
			if(data != null) {
				// Shows the cropped file at once as a preview, then uploads it.
				ImageLoader.getInstance().displayImage("file://" + imageAbsolutePath, iv_user_head);
				uploadUserHeadToOss(imageAbsolutePath);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The paths are saved so that, if the activity is recreated while another screen is open,
		// it still finds the files when the result arrives.
		outState.putString(STATE_CAMARA_IMAGE_PATH, camaraImagePath);
		outState.putString(STATE_IMAGE_ABSOLUTE_PATH, imageAbsolutePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		camaraImagePath = savedInstanceState.getString(STATE_CAMARA_IMAGE_PATH);
		imageAbsolutePath = savedInstanceState.getString(STATE_IMAGE_ABSOLUTE_PATH);
	}

	@Override
	public void onBackPressed() {
		// Bypasses the default handling so that RESULT_OK is set before finishing.
		if(userInfoChanged) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removes the temporary cache path when the screen is destroyed.
		FileUtils.delete(new File(BaseAppConstants.getTempCachePath()));
	}

	@Override
	protected void getBundleExtras(Bundle extras) {

	}

}
