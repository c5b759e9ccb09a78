/*
 * Settings screen that wires each row to its target and shows the app version. The rows lead to
 * logout, a developer page, password change through a native web page, about, feedback and the two
 * agreement pages. Logout first asks the IM layer to log out, and only when that succeeds does it
 * clear cached user data, post events and open the login screen. The developer row starts visible
 * or hidden depending on whether the online server is in use, and a long press on the title shows
 * it again.
 */
package com.lorbera.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.AppUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.UserModel;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initViewsAndEvents() {
		
		initTitleBar(R.string.setting, true);
		
		// 打开开发者页面
		mTitleBarView.getTxtTitle().setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				$(R.id.ll_dev).setVisibility(View.VISIBLE);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		
		// 退出登录
		$(R.id.btn_login_out).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// IM登出
				UserLibManager.getLibListener().onImLogOut(new ApiBase.ResponseMoldel<Boolean>() {
					
					// Local user state is cleared only after the IM logout succeeds. On failure
					// the user stays logged in and only sees the error toast.
					@Override
					public void onSuccess(Boolean result) {
						// 清除缓存（用户信息）
						UserPreferences.removeUserInfo();
						UserPreferences.removeCurrentUserRole();
						UserPreferences.removeClassList();
						UserPreferences.removeHomeMenuList();
						// Runs after the removals, so the shared request parameters are rebuilt
						// without the logged-out user's data.
						UserLibManager.updateUserCommonParams();
						FrameworkLibManager.getLibListener().clearJpushAliasAndTag();
						
						// 退出登录事件
						EventBus.getDefault().post(new EventCenter<Object>(103));
						// 高度复用首页（其他主页无需监听此事件）
						EventBus.getDefault().post(new EventCenter<Object>(-1));
						
						// 跳转到登录页面
						Intent intent = new Intent(mContext, LoginActivity.class);
						// This activity itself is not finished here.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					
					@Override
					public void onFailure(int errorCode, String errorMessage) {
						// 错误信息
						mToast.showMessage(errorMessage, 2000);
					}
				});
			}
		});
		
		boolean isOnline = FrameworkLibManager.getLibListener().useOnlineServer();
		if(isOnline) {
			// 在线服务器隐藏开发者特区处理
			$(R.id.ll_dev).setVisibility(View.GONE);
		} else {
			$(R.id.ll_dev).setVisibility(View.VISIBLE);
		}
		
		$(R.id.ll_dev, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The developer page class is supplied by the library listener, so this row opens
				// whatever page the host app provides.
				Class<?> devPage = UserLibManager.getLibListener().getDevPage();
				Intent intent = new Intent(mContext, devPage);
				startActivity(intent);
			}
		});
		
		// 修改密码
		$(R.id.ll_setting_modify_pwd, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cached user's account number is sent as phoneNumber to the native web page
				// named setting-update-password.
				UserModel userInfo = UserPreferences.getUserInfo();
				Map<String, String> params = new HashMap<String, String>();
				params.put("phoneNumber", userInfo.getAccountNo());
				FrameworkLibManager.getLibListener().startNativeWeb(mContext, "setting-update-password", params);
			}
		});
		
		$(R.id.ll_setting_modify_about_us, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关于我们
				Intent intent = new Intent(mContext, AboutUsActivity.class);
				startActivity(intent);
			}
		});
		
		$(R.id.ll_setting_feedback, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 意见反馈
				Intent intent = new Intent(mContext, FeedBackActivity.class);
				startActivity(intent);
			}
		});
		
		$(R.id.ll_setting_fuwu_xieyi, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 服务协议
				Intent intent = new Intent(mContext, RegistProtocolActivity.class);
				startActivity(intent);
			}
		});

		$(R.id.ll_setting_yinsi_xieyi, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐私政策
				Intent intent = new Intent(mContext, PrivatePolicyActivity.class);
				startActivity(intent);
			}
		});
		
		// 版本号
		TextView tv_setting_version = $(R.id.tv_setting_version);
		// Adds a "v" prefix, so a version name of 2.3.1 shows as v2.3.1.
		tv_setting_version.setText("v" + AppUtil.getAppVersionName(mContext));
		
	}
	
	@Override
	protected void getBundleExtras(Bundle extras) {

	}
	
}
