/*
 * A base Fragment with the same helpers and EventBus registration as the Activity base, plus
 * tracking of whether the user can see it. Three signals, the visible hint, the hidden state and
 * resume/pause, all lead to dispatchUserVisible and dispatchUserInvisible. mUserVisible makes each
 * change fire once, and mFirstVisible sends the first visible change to onFirstUserVisible instead
 * of onUserVisible. The default onEventComming does nothing.
 */
package com.lorbera.framework.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbera.framework.R;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.widgets.CustomToast;
import com.lorbera.framework.ui.widgets.TitleBarView;
import com.lorbera.framework.utils.DialogUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 懒加载 Fragment 基类。initViewsAndEvents 在 onViewCreated 中调用；之后第一次对用户可见时
 * onFirstUserVisible，以后每次可见/不可见 onUserVisible / onUserInvisible。
 * 可见性同时考虑 ViewPager（setUserVisibleHint）、show/hide 切换（onHiddenChanged）和 onResume/onPause。
 */
public abstract class BaseLazyFragment extends Fragment {

    /**
     * Static, so all fragments share it; each onAttach overwrites it.
     */
    protected static String TAG_LOG = null;

    protected Context mContext;
    protected DialogUtil mDialog;
    protected CustomToast mToast;
    protected Handler mHandler;
    protected TitleBarView mTitleBarView;

    /**
     * Never set back to true, so a fragment whose view is destroyed and rebuilt gets
     * onUserVisible, not a second onFirstUserVisible.
     */
    private boolean mFirstVisible = true;
    /**
     * True between a visible dispatch and the matching invisible one.
     */
    private boolean mUserVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses the host Activity when there is one, otherwise the context passed in.
        mContext = getActivity() != null ? getActivity() : context;
        mDialog = new DialogUtil(mContext);
        mToast = new CustomToast(mContext);
        mHandler = new Handler(Looper.getMainLooper());
        TAG_LOG = getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, so events can arrive while the view is
        // destroyed, and then $ returns null.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getContentViewLayoutID();
        // A layout id of 0 falls back to Fragment's own onCreateView.
        return layoutId != 0 ? inflater.inflate(layoutId, container, false) : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time a view is created, possibly more than once for one instance, while
        // onFirstUserVisible runs only once.
        initViewsAndEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resumed pager neighbor whose hint is false, or a hidden fragment, does not count as
        // visible.
        if (getUserVisibleHint() && !isHidden()) {
            dispatchUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always ends visibility; the call does nothing when the fragment was not visible.
        dispatchUserInvisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive while not resumed are only stored; onResume reads them later through
        // getUserVisibleHint.
        if (!isResumed()) {
            return;
        }
        // A true hint while hidden does nothing here; onHiddenChanged dispatches once the fragment
        // is shown.
        if (isVisibleToUser && !isHidden()) {
            dispatchUserVisible();
        } else if (!isVisibleToUser) {
            dispatchUserInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isResumed()) {
            return;
        }
        if (hidden) {
            dispatchUserInvisible();
        } else if (getUserVisibleHint()) {
            dispatchUserVisible();
        }
    }

    private void dispatchUserVisible() {
        // Without a view nothing is dispatched and mFirstVisible stays true, so the first visible
        // event waits until a view exists.
        if (mUserVisible || getView() == null) {
            return;
        }
        mUserVisible = true;
        if (mFirstVisible) {
            mFirstVisible = false;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    private void dispatchUserInvisible() {
        if (mUserVisible) {
            mUserVisible = false;
            onUserInvisible();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mDialog != null) {
            mDialog.closeDialog();
        }
        super.onDestroy();
    }

    protected abstract int getContentViewLayoutID();

    protected abstract void initViewsAndEvents();

    protected abstract void onFirstUserVisible();

    protected abstract void onUserVisible();

    protected abstract void onUserInvisible();

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            onEventComming(eventCenter);
        }
    }

    protected void onEventComming(EventCenter eventCenter) {
    }

    /**
     * 标题栏：布局中 id 为 titleBarView 的 TitleBarView，默认显示返回按钮（关闭所在界面）
     */
    protected void initTitleBar(String title) {
        // $ returns null when there is no view, and this call then does nothing.
        mTitleBarView = $(R.id.titleBarView);
        if (mTitleBarView != null) {
            mTitleBarView.setTitle(title);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        // Null before onCreateView or after the view is destroyed; otherwise an unchecked cast,
        // like the Activity version.
        return getView() == null ? null : (T) getView().findViewById(id);
    }

    protected <T extends View> T $(int id, View.OnClickListener listener) {
        T view = $(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }
}
