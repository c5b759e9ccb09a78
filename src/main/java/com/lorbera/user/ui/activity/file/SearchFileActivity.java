/*
 * Runs a keyword search over the file space, reused in three modes chosen by the from extra. With
 * 1 it searches recycled files, with 2 it searches normal files with the same editing as the file
 * list, and with 3 another screen picks files and gets them back as a result. The launchers put
 * from, type, singleChoose and maxNum into the Intent, getBundleExtras reads them, and
 * initViewsAndEvents derives mIfRecycle from from. A search key press stores the keyword in mName
 * and starts loading; loadData then calls ApiFile.listSpaceLike with mType, mName and mIfRecycle.
 * Row taps either return one FileModel at once or build a selection, capped by mMaxNum, that the
 * confirm button returns.
 */
package com.lorbera.user.ui.activity.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.model.FileModel;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.KeyboardUtil;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiFile;
import com.lorbera.user.model.FileListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索功能
 */
public class SearchFileActivity extends BaseFileActivity {
    /**
     * Used as maxNum when no limit is passed, so with the default no realistic selection reaches
     * the cap in onCheckClick.
     */
    public static final int DEFAULT_MAX_COUNT = Integer.MAX_VALUE;//默认最大可选择文件数量
    private int from;//1 搜索回收站 2 文件搜索 3 选择文件
    private EditText et_search;
    private ImageView iv_search_delete;
    private LinearLayout ll_result;
    private TextView tv_result;

    public LinearLayout ll_choose_bottom;
    private Button bt_confirm;

    private boolean mSingleChoose;//是否只允许单选
    /**
     * getBundleExtras overwrites this with maxNum, or with DEFAULT_MAX_COUNT when that extra is
     * absent.
     */
    private int mMaxNum = -1;//可以选择的最大数量

    /**
     * from is unboxed from the extras, so every launch must put it. mType stays null after
     * startActivity, which puts only from.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        from = (int) extras.get("from");
        mType = (String) extras.get("type");
        mSingleChoose = getIntent().getBooleanExtra("singleChoose",false);
        mMaxNum = getIntent().getIntExtra("maxNum", DEFAULT_MAX_COUNT);
    }

    /**
     * Plain launch used by the file and recycle screens; no result is expected, and singleChoose
     * and maxNum take their defaults.
     */
    public static void startActivity(Context mContext,int form) {
        Intent intent = new Intent(mContext,SearchFileActivity.class);
        intent.putExtra("from",form);
        mContext.startActivity(intent);
    }

    /**
     * 查询已上传的文件
     * @param from 表示类型(1 回收站，2 管理文件)
     * @param type 文件类型
     * @param requestCode startForResult的requestCode,onActivityResult通过此值接收返回值
     */
    public static void startActivityForResult(Activity activity, int from, String type, int requestCode) {
        // Delegates with singleChoose false, giving multi-selection with the default cap.
        startActivityForResult(activity, from, type, requestCode,false);
    }
    /**
     * 选择文件
     * @param from 表示类型(1 回收站，2 管理文件,3 选择文件)
     * @param type 文件类型
     * @param requestCode startForResult的requestCode,onActivityResult通过此值接收返回值
     * @param singleChoose 是否只允许单选
     */
    public static void startActivityForResult(Activity activity, int from, String type, int requestCode,boolean singleChoose) {
        Intent it = new Intent(activity, SearchFileActivity.class);
        it.putExtra("from",from);
        it.putExtra("type",type);
        it.putExtra("singleChoose",singleChoose);
        activity.startActivityForResult(it, requestCode);
    }
    /**
     * @param maxNum 允许最大选择文件数量
     */
    public static void startActivityForResult(Activity activity, int from, String type, int requestCode,int maxNum) {
        // Puts no singleChoose extra, so the picker runs in multi-select mode capped at maxNum.
        // For example, maxNum 3 allows three files, after which taps on other rows only show the
        // limit message.
        Intent it = new Intent(activity, SearchFileActivity.class);
        it.putExtra("from",from);
        it.putExtra("type",type);
        it.putExtra("maxNum",maxNum);
        activity.startActivityForResult(it, requestCode);
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(null,false);
        $(R.id.rl_search_titlebar).setVisibility(View.VISIBLE);

        iv_search_delete = $(R.id.iv_search_delete);
        et_search = $(R.id.et_search);
        // Cancel finishes without setResult, so a caller waiting for a result gets
        // RESULT_CANCELED.
        mTitleBarView.setRightText("取消", R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_result = $(R.id.ll_result);
        tv_result = $(R.id.tv_result);
        // Cleared before super.initViewsAndEvents() runs; ll_choose_bottom and bt_confirm are
        // looked up only after it.
        checkCanDoRefresh = false;
        super.initViewsAndEvents();

        ll_choose_bottom = $(R.id.ll_choose_bottom);
        bt_confirm = $(R.id.bt_confirm);
        // from 2 or 3 searches normal files (0); from 1 or any other value searches recycled files
        // (1).
        if(2 == from || 3 == from) {
            mIfRecycle = 0;
        }else {
            mIfRecycle = 1;
        }
        // 显示内容状态
        multiStateView.setViewState(0);
        initEvent();
    }

    private void initEvent() {
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard hides even for blank input. Blank input keeps mName, sends no
                // request, and returning false leaves the key to default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtil.hideSoftKeyboard(SearchFileActivity.this);
                    if(TextUtils.isEmpty(et_search.getText().toString().trim())) {
                        return false;
                    }
                    mName = et_search.getText().toString().trim();
                    mPLHelper.loadingStart(1);
                    return true;
                }
                return false;
            }
        });
        iv_search_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text does not reload; the current results and their keyword stay.
                et_search.setText("");
            }
        });
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns every selected file under fileList. The cast requires mFileSelectlist to
                // be an ArrayList at run time.
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("fileList", (ArrayList<? extends Parcelable>) mFileSelectlist);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void loadData(String id,String type,int ifRecycle,String orderBy,int currentPage) {
        // Ignores the id, type and ifRecycle arguments and sends the fields mType, mName and
        // mIfRecycle instead. orderBy and currentPage pass through, with PAGE_SIZE rows per page.
        ApiFile.listSpaceLike(mContext, mType, mName, mIfRecycle, orderBy,currentPage ,PAGE_SIZE, new ApiBase.ResponseMoldel<FileListModel>(){
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                mPLHelper.loadingFail(errorMsg);
            }

            @Override
            public void onSuccess(FileListModel m) {
                List<FileModel> list = m.getDatas();
                // Whether the result header shows depends only on whether this page has rows; an
                // empty page hides it.
                if(!ArrayUtil.isEmpty(list)) {
                    // Shows the total number of matches from the response.
                    tv_result.setText(String.format("搜索结果（%s）",m.getTotal()));
                    ll_result.setVisibility(View.VISIBLE);
                }else {
                    ll_result.setVisibility(View.GONE);
                }
                // Paging state goes to mPLHelper with the page rows, the response total and
                // PAGE_SIZE.
                mPLHelper.loadingSuccessByTotalCount(list,m.getTotal(),PAGE_SIZE);
            }
        });
    }

    /**
     * Keeps checkCanDoRefresh off each time this hook runs, whatever the selection.
     */
    @Override
    public void setCheckCanDoRefresh() {
        checkCanDoRefresh = false;
    }
    @Override
    public void onItemClick(int position) {
        // from 2 behaves like the file list: a tap toggles selection only in edit state. from 1
        // and 3 never use the base item handling. In single-choose mode the tapped FileModel is
        // returned at once under fileModel; otherwise the tap toggles its selection.
        if(2 == from) {
            if(isEditorStatus()) {
                onCheckClick(position);
            }else {
                super.onItemClick(position);
            }
        }else {//1 或 3
            if(mSingleChoose) {
                FileModel model = (FileModel) mMyFileAdapter.getList().get(position);
                Intent intent = new Intent();
                intent.putExtra("fileModel", model);
                setResult(RESULT_OK,intent);
                finish();
            }else {
                onCheckClick(position);
            }
        }
    }

    @Override
    public void onCheckClick(int position) {
        // Single choose also applies to check-box taps, so any tap returns one file and closes the
        // screen.
        if(mSingleChoose) {
            FileModel model = (FileModel) mMyFileAdapter.getList().get(position);
            Intent intent = new Intent();
            intent.putExtra("fileModel", model);
            setResult(RESULT_OK,intent);
            finish();
        }else {
            // A limit of 0 or less disables the check. With maxNum 3 and 3 selected, a tap on a row
            // not selected only shows the message; a selected row is deselected.
            if(mMaxNum > 0 && mFileSelectlist.size() == mMaxNum && !mMyFileAdapter.getList().get(position).isSelected()) {
                mToast.showMessage("您最多可以选择"+mMaxNum+"个文件");
            }else {
                // The bottom bar is redrawn from the new selection size only after the base has
                // updated the selection.
                super.onCheckClick(position);
                setBottomView();
            }
        }
    }

    /**
     * While editing, the bar is picked by from. 2 uses ll_bottom with the same ll_mingming rule as
     * the file list, 1 uses ll_recycle_bottom, and 3 or any other value uses the confirm bar. The
     * confirm label carries the count, so two selected shows 确定（2）. Outside edit state all three
     * bars are hidden.
     */
    private void setBottomView() {
        if(isEditorStatus()) {
            if(2 == from) {
                ll_bottom.setVisibility(View.VISIBLE);
                if(mFileSelectlist.size() > 1) {
                    iv_mingming.setImageResource(R.drawable.ic_chong_2);
                    ll_mingming.setEnabled(false);
                }else {
                    iv_mingming.setImageResource(R.drawable.ic_chong_nol);
                    ll_mingming.setEnabled(true);
                }
            }else if(1 == from) {
                ll_recycle_bottom.setVisibility(View.VISIBLE);
            }else {
                bt_confirm.setText(String.format("确定（%d）",mFileSelectlist.size()));
                ll_choose_bottom.setVisibility(View.VISIBLE);
            }

        }else {
            ll_bottom.setVisibility(View.GONE);
            ll_recycle_bottom.setVisibility(View.GONE);
            ll_choose_bottom.setVisibility(View.GONE);
        }
    }
}
