/*
 * Drives the "me" tab, which holds a user card filled partly from stored preferences and partly
 * from a profile request, a message badge, and two server-configured menus shown as a four-column
 * grid and a list. initViewsAndEvents binds the views, wires both adapters to onMenuClick and then
 * fills everything. onMenuClick dispatches on the jump type and passes native-page codes to
 * toNativePage, which the card's click listener also uses. Results from the profile and wallet
 * screens refresh the card. The role-switch screen is started from the host activity, so the
 * result goes there rather than to this fragment.
 */
package com.lorbera.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.activity.WebActivity;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.HomeMenuModel;
import com.lorbera.user.model.UserDetailModel;
import com.lorbera.user.model.UserMenuModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.model.UserRole;
import com.lorbera.user.ui.activity.AboutUsActivity;
import com.lorbera.user.ui.activity.DownloadActivity;
import com.lorbera.user.ui.activity.FeedBackActivity;
import com.lorbera.user.ui.activity.SettingActivity;
import com.lorbera.user.ui.activity.UserDetailActivity;
import com.lorbera.user.ui.activity.UserRoleSwichActivity;
import com.lorbera.user.ui.activity.file.MyFileActivity;
import com.lorbera.user.ui.activity.message.MainMsgActivity;
import com.lorbera.user.ui.activity.wallet.WalletActivity;
import com.lorbera.user.ui.adapter.UserMenuAdapter;
import com.lorbera.user.utils.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页"我的"标签：个人信息卡片、消息入口、设置，以及服务器配置的菜单（highList 宫格，lowList 列表）。
 * 菜单 jumpType：1 原生页面（按 code），2 微页面（jumpUrl 形如 page=xxx&k=v），3 H5 链接，4 提示语。
 */
public abstract class BaseMainUserFragment extends BaseLazyFragment {

    /**
     * 个人资料，与主页引导打开个人资料的请求码相同（MainActivity 转发该结果）
     */
    public static final int REQUEST_CODE_USER_DETAIL = 101;
    /**
     * 切换角色，由 MainActivity 接收并重建主页
     */
    public static final int REQUEST_CODE_ROLE_SWITCH = 100;
    /**
     * Used only inside this class: a successful return from the wallet re-reads the stored
     * balance.
     */
    private static final int REQUEST_CODE_WALLET = 102;

    private ImageView iv_user_head;
    private TextView tv_user_name;
    private TextView tv_user_role;
    private TextView tv_user_phone;
    private TextView tv_user_money;
    private TextView tv_role_switch;
    private TextView tv_user_message_count;

    /**
     * These lists are handed to the adapters at construction, and the failure path of
     * updateUserMenus checks them to decide whether to show a toast.
     */
    private final List<HomeMenuModel> mHighList = new ArrayList<>();
    private final List<HomeMenuModel> mLowList = new ArrayList<>();
    private UserMenuAdapter mHighAdapter;
    private UserMenuAdapter mLowAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_main_tab_user;
    }

    /**
     * 领导角色显示领导标识
     */
    protected boolean isLeader() {
        // The default false selects the teacher role icon; a subclass returns true to get the
        // leader icon.
        return false;
    }

    @Override
    protected void initViewsAndEvents() {
        $(R.id.ll_user_info, clickListener);
        $(R.id.ll_user_msg, clickListener);
        $(R.id.tv_user_setting, clickListener);
        iv_user_head = $(R.id.iv_user_head);
        tv_user_name = $(R.id.tv_user_name);
        tv_user_role = $(R.id.tv_user_role);
        tv_user_phone = $(R.id.tv_user_phone);
        tv_user_money = $(R.id.tv_user_money);
        tv_role_switch = $(R.id.tv_role_switch, clickListener);
        tv_user_message_count = $(R.id.tv_user_message_count);
        ((ImageView) $(R.id.iv_user_role)).setImageResource(isLeader() ? R.drawable.home_role_leader : R.drawable.home_role_teacher);

        RecyclerView rv_menu_high = $(R.id.rv_menu_high);
        // The high menu is a grid of four columns, and nested scrolling is disabled on both menu
        // lists.
        rv_menu_high.setLayoutManager(new GridLayoutManager(mContext, 4));
        rv_menu_high.setNestedScrollingEnabled(false);
        mHighAdapter = new UserMenuAdapter(mContext, mHighList);
        // Each listener passes its own adapter, so onMenuClick reads the item from the list that
        // was tapped.
        mHighAdapter.setmOnItemClickListener(new UserMenuAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                onMenuClick(mHighAdapter, position);
            }
        });
        rv_menu_high.setAdapter(mHighAdapter);

        RecyclerView rv_menu_low = $(R.id.rv_menu_low);
        rv_menu_low.setLayoutManager(new LinearLayoutManager(mContext));
        rv_menu_low.setNestedScrollingEnabled(false);
        mLowAdapter = new UserMenuAdapter(mContext, mLowList);
        mLowAdapter.setmOnItemClickListener(new UserMenuAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                onMenuClick(mLowAdapter, position);
            }
        });
        rv_menu_low.setAdapter(mLowAdapter);

        // Stored info appears at once, while the name, avatar and menus fill in when their
        // requests return.
        showUserInfo();
        updateUnreadMessge();
        loadUserDetail();
        updateUserMenus();
    }

    /**
     * 本地保存的信息：角色、手机号、余额，多个角色时可切换
     */
    private void showUserInfo() {
        UserModel userInfo = UserPreferences.getUserInfo();
        UserRole role = UserPreferences.getCurrentUserRole();
        tv_user_role.setText(role == null ? "" : role.getRoleName());
        tv_user_phone.setText(userInfo == null ? "" : userInfo.getAccountNo());
        // The switch entry appears only when the user has two or more roles; a null user or a null
        // role list hides it.
        boolean canSwitch = userInfo != null && userInfo.getRoles() != null && userInfo.getRoles().size() > 1;
        tv_role_switch.setVisibility(canSwitch ? View.VISIBLE : View.GONE);
        String money = UserPreferences.getUserBalance();
        // An empty or missing balance hides the line. The text is still set, so a balance of 12.5
        // reads "余额：12.5元".
        tv_user_money.setVisibility(TextUtils.isEmpty(money) ? View.GONE : View.VISIBLE);
        tv_user_money.setText("余额：" + money + "元");
    }

    /**
     * 姓名和头像来自个人资料
     */
    private void loadUserDetail() {
        // Failures are ignored, which leaves the previous name and avatar in place.
        ApiUser.getPersonalData(mContext, new ApiBase.ResponseMoldel<UserDetailModel>() {
            @Override
            public void onSuccess(UserDetailModel data) {
                if (data == null) {
                    return;
                }
                tv_user_name.setText(data.getName());
                ImageLoaderHelper.displayImage(data.getImageUrl(), iv_user_head, R.drawable.default_user_head);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * 重新加载菜单（学段在幼儿园与其他学段之间切换时由 MainActivity 调用）
     */
    public void updateUserMenus() {
        ApiUser.getUserMenus(mContext, new ApiBase.ResponseMoldel<UserMenuModel>() {
            @Override
            public void onSuccess(UserMenuModel data) {
                // A null response or a null list becomes an empty list, which clears that menu;
                // both adapters are then redrawn.
                mHighAdapter.setList(data == null || data.getHighList() == null ? new ArrayList<HomeMenuModel>() : data.getHighList());
                mLowAdapter.setList(data == null || data.getLowList() == null ? new ArrayList<HomeMenuModel>() : data.getLowList());
                mHighAdapter.notifyDataSetChanged();
                mLowAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                // The error toast appears only when mHighList and mLowList are both empty;
                // otherwise the failure passes silently.
                if (mHighList.isEmpty() && mLowList.isEmpty()) {
                    mToast.showMessage(msg);
                }
            }
        });
    }

    /**
     * 按 MessageHelper 中的未读数刷新消息角标
     */
    public void updateUnreadMessge() {
        MessageHelper.updateUnreadMessge(mContext, tv_user_message_count, false);
    }

    private void onMenuClick(UserMenuAdapter adapter, int position) {
        // Out-of-range positions and items with no jump type are ignored; jump types outside 1 to
        // 4 also do nothing.
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        HomeMenuModel menu = adapter.getItem(position);
        if (menu == null || menu.getJumpType() == null) {
            return;
        }
        String jumpUrl = menu.getJumpUrl();
        switch (menu.getJumpType()) {
            case 1: //原生功能
                toNativePage(menu.getCode());
                break;
            case 2: //微页面：page=xxx&key=value
                if (TextUtils.isEmpty(jumpUrl)) {
                    break;
                }
                String page = null;
                Map<String, String> params = new HashMap<>();
                // Each pair is split at its first '='. For "page=home&id=7&a=b=c&x&=v", page is
                // "home" and params are {id: 7, a: "b=c"}. "x" has no '=', and "=v" has an empty
                // key, so both are skipped. A repeated key keeps its last value.
                for (String group : jumpUrl.split("&")) {
                    int index = group.indexOf("=");
                    if (index > 0) {
                        if (group.substring(0, index).equals("page")) {
                            page = group.substring(index + 1);
                        } else {
                            params.put(group.substring(0, index), group.substring(index + 1));
                        }
                    }
                }
                // Without a page key nothing opens, even if other parameters were parsed.
                if (page != null) {
                    FrameworkLibManager.getLibListener().startNativeWeb(mContext, page, params);
                }
                break;
            case 3: //H5跳转
                if (!TextUtils.isEmpty(jumpUrl)) {
                    WebActivity.actionStart(mContext, jumpUrl);
                }
                break;
            case 4: //自定义提示语
                // Whitespace-only text counts as not configured, and the fallback prompt is shown
                // instead.
                mToast.showMessage(TextUtils.isEmpty(jumpUrl) || jumpUrl.trim().isEmpty() ? "自定义提示语未配置" : jumpUrl);
                break;
        }
    }

    /**
     * 菜单 code 对应的原生页面，未知的 code 不处理
     */
    private void toNativePage(String code) {
        // Returns early on null because a switch on a null String throws NullPointerException;
        // codes not listed below do nothing.
        if (code == null) {
            return;
        }
        switch (code) {
            case "userInfo": //个人资料
                // Profile and wallet are opened for a result so that onActivityResult can refresh
                // the card when they return.
                startActivityForResult(new Intent(mContext, UserDetailActivity.class), REQUEST_CODE_USER_DETAIL);
                break;
            case "roleSwitch": //切换角色
                switchRole();
                break;
            case "wallet": //钱包
                startActivityForResult(new Intent(mContext, WalletActivity.class), REQUEST_CODE_WALLET);
                break;
            case "myFile": //我的文件
                startActivity(new Intent(mContext, MyFileActivity.class));
                break;
            case "myDownload": //我的下载
                DownloadActivity.startActivity(mContext);
                break;
            case "myCollect": //我的收藏
                startActivity(new Intent(mContext, FrameworkLibManager.getLibListener().getUserCollectedActivity()));
                break;
            case "myUpload": //我的上传（资源库）
                UserLibManager.getLibListener().satrtRepositoryUploadActivity(mContext);
                break;
            case "message": //消息
                MainMsgActivity.startActivity(mContext, MessageHelper.getMsgTabIndex());
                break;
            case "feedback": //意见反馈
                startActivity(new Intent(mContext, FeedBackActivity.class));
                break;
            case "aboutUs": //关于我们
                startActivity(new Intent(mContext, AboutUsActivity.class));
                break;
            case "setting": //设置
                startActivity(new Intent(mContext, SettingActivity.class));
                break;
        }
    }

    /**
     * 由 Activity 发起，使 MainActivity 收到请求码 100 的结果
     */
    private void switchRole() {
        getActivity().startActivityForResult(new Intent(mContext, UserRoleSwichActivity.class), REQUEST_CODE_ROLE_SWITCH);
    }

    /**
     * Card taps reuse the same codes as the menus, so both paths open the same screens, while the
     * role-switch text calls switchRole directly.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_user_info) {
                toNativePage("userInfo");
            } else if (id == R.id.ll_user_msg) {
                toNativePage("message");
            } else if (id == R.id.tv_user_setting) {
                toNativePage("setting");
            } else if (id == R.id.tv_role_switch) {
                switchRole();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MainActivity 也会转发引导页的结果，此时界面可能还未创建
        if (resultCode != Activity.RESULT_OK || getView() == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_USER_DETAIL) {
            loadUserDetail();
        } else if (requestCode == REQUEST_CODE_WALLET) {
            showUserInfo();
        }
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        // Event code 105 refreshes the badge; all other events go only to the base class.
        if (eventCenter.getEventCode() == 105) {
            updateUnreadMessge();
        }
    }

    @Override
    protected void onFirstUserVisible() {
    }

    /**
     * Re-reads the stored info and the badge, but does not fetch the profile or the menus again.
     */
    @Override
    protected void onUserVisible() {
        showUserInfo();
        updateUnreadMessge();
    }

    @Override
    protected void onUserInvisible() {
    }
}
