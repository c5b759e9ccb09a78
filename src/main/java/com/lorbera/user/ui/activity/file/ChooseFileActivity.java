/*
 * Reuses the file list as a picker that returns chosen files to the calling activity. A launcher
 * puts the type filter and either a single-choice flag or a maximum count into the intent. In
 * single-choice mode a tap returns that one file at once; otherwise taps build the inherited
 * selection, capped at mMaxNum, until the confirm button returns it as "fileList". Searching opens
 * SearchFileActivity, and whatever it returns is passed on unchanged to this activity's caller.
 */
package com.lorbera.user.ui.activity.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.model.FileModel;
import com.lorbera.user.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseFileActivity extends BaseFileActivity {
  public static final int DEFAULT_MAX_COUNT = Integer.MAX_VALUE;
  public static final int REQUEST_CODE = 100;
  public static final int REQUEST_CODE_SINGLE = 101;
  private ImageView iv_search;
  private TextView tv_title;
  private Button bt_confirm;

  public LinearLayout ll_choose_bottom;
  private boolean mSingleChoose;
  /**
   * Hides the base field of the same name; loadData sends this value, 0, for every page whatever
   * value it is given.
   */
  private int mIfRecycle = 0;
  private int mMaxNum = -1;

  public static void startActivityForResult(Activity context, String type, int requestCode) {
    startActivityForResult(context, type, requestCode, false);
  }

  public static void startActivityForResult(Activity context, String type, int requstCode, boolean singleChoose) {
    Intent intent = new Intent(context, ChooseFileActivity.class);
    intent.putExtra("type", type);
    intent.putExtra("singleChoose", singleChoose);
    context.startActivityForResult(intent, requstCode);
  }

  public static void startActivityForResult(Activity context, String type, int requstCode, int maxNum) {
    Intent intent = new Intent(context, ChooseFileActivity.class);
    intent.putExtra("type", type);
    intent.putExtra("maxNum", maxNum);
    context.startActivityForResult(intent, requstCode);
  }

  /**
   * Launches with no type, single-choice flag or maximum count in the intent.
   */
  public static void startActivityForResult(Activity context, int requstCode) {
    Intent intent = new Intent(context, ChooseFileActivity.class);
    context.startActivityForResult(intent, requstCode);
  }

  @Override protected void getBundleExtras(Bundle extras) {
    mType = (String) extras.get("type");
    mSingleChoose = getIntent().getBooleanExtra("singleChoose", false);
    // Without a maxNum extra the cap becomes Integer.MAX_VALUE, which replaces the field's initial
    // -1.
    mMaxNum = getIntent().getIntExtra("maxNum", DEFAULT_MAX_COUNT);
  }

  /**
   * The title bar is set up before super so its search icon gets wired, and the choose bar is
   * looked up after it; loadingStart(1) then requests the first page.
   */
  @Override protected void initViewsAndEvents() {
    initTitleBar(null, true);
    $(R.id.ll_recycle_titlebar).setVisibility(View.VISIBLE);
    iv_search = $(R.id.iv_search1);
    tv_title = $(R.id.tv_title);
    tv_title.setText("云文件");
    $(R.id.iv_paixu1).setVisibility(View.GONE);
    iv_search.setOnClickListener(this);

    super.initViewsAndEvents();

    ll_choose_bottom = $(R.id.ll_choose_bottom);
    bt_confirm = $(R.id.bt_confirm);
    bt_confirm.setOnClickListener(this);

    mPLHelper.loadingStart(1);
  }

  @Override public void loadData(String type, String mName, int mIfRecycle, String mOrderBy, final int pageNo) {
    super.loadData(type, mName, this.mIfRecycle, mOrderBy, pageNo);
  }

  /**
   * super.onClick runs first so the inherited bottom-bar ids still work; search and confirm are
   * handled here.
   */
  @Override public void onClick(View view) {
    super.onClick(view);
    if (view.getId() == R.id.iv_search1) {
      //搜索
      if (mSingleChoose) {
        SearchFileActivity.startActivityForResult(this, FROM_CHOOSE_FILE, mType, REQUEST_CODE_SINGLE, true);
      }
      else {
        SearchFileActivity.startActivityForResult(this, FROM_CHOOSE_FILE, mType, REQUEST_CODE, mMaxNum);
      }
    }
    else if (view.getId() == R.id.bt_confirm) {
      Intent intent = new Intent();
      intent.putParcelableArrayListExtra("fileList", (ArrayList<? extends Parcelable>) mFileSelectlist);
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  /**
   * In multi-choice mode a row tap toggles the selection instead of downloading as the base class
   * does.
   */
  @Override public void onItemClick(int position) {
    if (mSingleChoose) {
      FileModel mFileModel = mMyFileAdapter.getList().get(position);
      Intent intent = new Intent();
      intent.putExtra("fileModel", mFileModel);
      setResult(RESULT_OK, intent);
      finish();
    }
    else {
      onCheckClick(position);
    }
  }

  /**
   * When the selection is full, for example 3 with mMaxNum 3, a tap can only untick: a selected
   * file is removed by space id and the count drops to 2, while tapping an unselected file leaves
   * 3 and shows the limit toast. A mMaxNum of zero or less turns the cap off.
   */
  @Override public void onCheckClick(int position) {
    if (mSingleChoose) {
      FileModel mFileModel = mMyFileAdapter.getList().get(position);
      Intent intent = new Intent();
      intent.putExtra("fileModel", mFileModel);
      setResult(RESULT_OK, intent);
      finish();
    }
    else {
      if (mMaxNum > 0 && mFileSelectlist.size() == mMaxNum) {
        FileModel mFileModel = mMyFileAdapter.getList().get(position);
        for (int i = 0; i < mFileSelectlist.size(); i++) {
          if (TextUtils.equals(mFileModel.getSpaceId(), mFileSelectlist.get(i).getSpaceId())) {
            mFileModel.setSelected(false);
            mFileSelectlist.remove(i);
          }
        }
        mMyFileAdapter.dataSetChange();
        if (mFileSelectlist.size() == mMaxNum) {
          mToast.showMessage("您最多可以选择" + mMaxNum + "个文件");
        }
      }
      else {
        super.onCheckClick(position);
      }

      // Updates the confirm count and the pull-to-refresh gate directly, with the same effect as
      // setCheckCanDoRefresh.
      if (isEditorStatus()) {
        //显示bottom
        bt_confirm.setText(String.format("确定（%d）", mFileSelectlist.size()));
        checkCanDoRefresh = false;

        ll_choose_bottom.setVisibility(View.VISIBLE);
      }
      else {
        checkCanDoRefresh = true;

        ll_choose_bottom.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Passes a search result on to this activity's caller and finishes, so picking from search ends
   * the whole flow; the multi-choice branch does nothing if no data came back.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (requestCode == REQUEST_CODE) {
        if (data != null) {
          List<FileModel> fileList = data.getParcelableArrayListExtra("fileList");
          Intent intent = new Intent();
          intent.putParcelableArrayListExtra("fileList", (ArrayList<? extends Parcelable>) fileList);
          setResult(RESULT_OK, intent);
          finish();
        }
      }
      else if (requestCode == REQUEST_CODE_SINGLE) {
        FileModel fileModel = data.getParcelableExtra("fileModel");
        Intent intent = new Intent();
        intent.putExtra("fileModel", fileModel);
        setResult(RESULT_OK, intent);
        finish();
      }
    }
  }

}
