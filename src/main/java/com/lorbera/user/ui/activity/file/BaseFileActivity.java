/*
 * Shared screen logic for listing a user's cloud files page by page and acting on a
 * multi-selection of them. initViewsAndEvents wires the bottom-bar buttons, the RecyclerView and a
 * PullRefreshAndLoadMoreHelper whose page requests go through loadData with the filter fields
 * mType, mName, mIfRecycle and mOrderBy. Ticking a row's check box toggles that file in
 * mFileSelectlist, and that list is the shared state read by download, rename, recycle, restore
 * and permanent delete. Each server action ends by clearing the selection, refreshing the adapter,
 * hiding the matching bottom bar and resetting the refresh gate through setCheckCanDoRefresh.
 */
package com.lorbera.user.ui.activity.file;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.model.FileModel;
import com.lorbera.framework.net.HttpComponent;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.KeyboardUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiFile;
import com.lorbera.user.model.FileListModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.ui.adapter.MyFileAdapter;
import com.lorbera.user.utils.DownloadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseFileActivity extends BaseActivity implements MyFileAdapter.OnItemClickListener, View.OnClickListener {
  /**
   * Origin codes for screens that reuse this list; ChooseFileActivity passes FROM_CHOOSE_FILE when
   * it opens the search screen.
   */
  public static final int FROM_RECYCLE = 1;
  public static final int FROM_MYFILE = 2;
  public static final int FROM_CHOOSE_FILE = 3;


  public MultiStateView multiStateView;
  public PullRefreshAndLoadMoreHelper<MyFileAdapter> mPLHelper;
  /**
   * Page size sent with each list request and also handed to the helper, together with the
   * server's total count, on every successful page.
   */
  public int PAGE_SIZE = 20;
  public MyFileAdapter mMyFileAdapter;
  /**
   * Files the user has ticked, in tick order; index 0 is the file that rename uses and that the
   * download chain fetches first.
   */
  public List<FileModel> mFileSelectlist = new ArrayList<>();
  public UserModel userModel;
  /**
   * Returned to the helper through its checkCanDoRefresh callback; setCheckCanDoRefresh sets it
   * false while any file is selected.
   */
  public boolean checkCanDoRefresh = true;
  public FileModel mFileModel;//当前选中文件
  public LinearLayout ll_bottom;
  public LinearLayout ll_delete;
  public LinearLayout ll_mingming;
  public ImageView iv_mingming;
  public LinearLayout ll_recycle_bottom;
  /**
   * Filter and sort values that the helper's loadListData callback forwards to every page request.
   */
  public String mType = "";
  public String mName = "";
  public int mIfRecycle = -1;
  public String mOrderBy = "2";
  private LinearLayout ll_recycle_delete;
  private LinearLayout ll_recycle;
  private LinearLayout ll_xiazai;

  @Override protected void getBundleExtras(Bundle extras) {
  }

  @Override protected int getContentViewLayoutID() {
    return R.layout.activity_my_file;
  }

  @Override protected void initViewsAndEvents() {
    ll_bottom = $(R.id.ll_bottom);
    ll_xiazai = $(R.id.ll_xiazai);
    ll_mingming = $(R.id.ll_mingming);
    ll_delete = $(R.id.ll_delete);

    iv_mingming = $(R.id.iv_mingming);

    ll_recycle_bottom = $(R.id.ll_recycle_bottom);
    ll_recycle = $(R.id.ll_recycle);
    ll_recycle_delete = $(R.id.ll_recycle_delete);

    ll_xiazai.setOnClickListener(this);
    ll_mingming.setOnClickListener(this);
    ll_delete.setOnClickListener(this);
    ll_recycle.setOnClickListener(this);
    ll_recycle_delete.setOnClickListener(this);

    multiStateView = $(R.id.multiStateView);

    PtrFrameLayout ptrFrameLayout = $(R.id.ptrFrame);
    RecyclerView recyclerView = $(R.id.recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(mContext));
    ptrFrameLayout.addUseLazyPapingTouchSlopView(recyclerView);
    userModel = UserPreferences.getUserInfo();
    mMyFileAdapter = new MyFileAdapter(getContext());
    mMyFileAdapter.setmOnItemClickListener(this);
    // The helper drives paging by calling loadListData with a page number, and the callback reads
    // the filter fields at call time, so changing mType or mName before the next load changes the
    // query.
    mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, recyclerView, mMyFileAdapter,
      new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
        @Override public void loadListData(int pageNo) {
          loadData(mType, mName, mIfRecycle, mOrderBy, pageNo);
        }

        @Override public boolean checkCanDoRefresh() {
          return checkCanDoRefresh;
        }
      });
    mPLHelper.addPullToRefrensh(ptrFrameLayout);
    multiStateView.setViewForState(R.layout.empty_data_view, 2);
    mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
    mPLHelper.addLoadMoreView();
  }

  /**
   * Requests one page of files; the parameters shadow the fields of the same names, so the
   * caller's values decide the query. On success the page and the server total go to the helper;
   * on failure the message goes to loadingFail.
   */
  public void loadData(String type, String mName, int mIfRecycle, String mOrderBy, int pageNo) {
    ApiFile.listSpaceLike(mContext, type, mName, mIfRecycle, mOrderBy, pageNo, PAGE_SIZE,
      new ApiBase.ResponseMoldel<FileListModel>() {
        @Override public void onFailure(int errorCode, String msg) {
          mPLHelper.loadingFail(msg);
        }

        @Override public void onSuccess(FileListModel fileListModel) {
          List<FileModel> fileModels = fileListModel.getDatas();
          mPLHelper.loadingSuccessByTotalCount(fileModels, fileListModel.getTotal(), PAGE_SIZE);
        }
      });
  }

  /**
   * Downloads the tapped file under the current user's id and opens it from the returned path on
   * success; progress is ignored and a failure only shows a toast.
   */
  @Override public void onItemClick(int position) {
    FileModel datasBean = mMyFileAdapter.getList().get(position);
    DownloadHelper.startDownload(mContext, userModel.getUserId(), datasBean.getName(), datasBean.getFilePath(),
      new HttpComponent.DownloadCallback() {
        @Override public void onProgress(int progress, long downloaded, long total) {
        }

        @Override public void onFail(String msg) {
          mToast.showMessage(msg);
        }

        @Override public void onSuccess(File file) {
          if (!TextUtils.isEmpty(file.getAbsolutePath())) {
            DownloadHelper.openFileByPath(mContext, file.getAbsolutePath());
          }
        }
      });
  }

  /**
   * Item被选中点击事件
   *
   * @param position
   */
  @Override public void onCheckClick(int position) {
    // mFileModel remembers the last toggled item. The rename success path and the suffix-rejection
    // dialog act on the selection list instead.
    mFileModel = mMyFileAdapter.getList().get(position);
    if (mFileModel.isSelected()) {
      mFileModel.setSelected(false);
      mFileSelectlist.remove(mFileModel);
    }
    else {
      mFileModel.setSelected(true);
      mFileSelectlist.add(mFileModel);
    }

    mMyFileAdapter.dataSetChange();
  }

  /**
   * Keeps checkCanDoRefresh as the inverse of isEditorStatus; call it after any change to
   * mFileSelectlist.
   */
  public void setCheckCanDoRefresh() {
    if (isEditorStatus()) {
      this.checkCanDoRefresh = false;
    }
    else {
      this.checkCanDoRefresh = true;
    }
  }

  /**
   * Editing mode means at least one file is selected; an empty selection list gives false.
   */
  public boolean isEditorStatus() {
    return (!ArrayUtil.isEmpty(mFileSelectlist) && mFileSelectlist.size() > 0);
  }

  /**
   * Every bottom-bar button acts on the whole selection, and the three destructive choices run
   * only after the user confirms the dialog.
   */
  @Override public void onClick(View view) {
    if (view.getId() == R.id.ll_xiazai) {
      //多文件下载
      downloadFile(mFileSelectlist);
    }
    else if (view.getId() == R.id.ll_mingming) {
      //重命名
      showReNameDialog();
    }
    else if (view.getId() == R.id.ll_delete) {
      //删除
      mDialog.showConfirmDialog("确定要删除此文件吗？", "删除后文件将会在回收站保存30天", new Runnable() {
        @Override public void run() {
          // Code "1" takes the delete branch in recycle's success handler; the "0" below takes the
          // restore branch.
          recycle("1");
        }
      });
    }
    else if (view.getId() == R.id.ll_recycle) {
      //放回原处
      mDialog.showConfirmDialog("确定要放回原处吗？", "文件放回我的文件中", new Runnable() {
        @Override public void run() {
          recycle("0");
        }
      });
    }
    else if (view.getId() == R.id.ll_recycle_delete) {
      //删除
      mDialog.showConfirmDialog("确定要删除此文件吗？", "文件删除后将无法恢复，您确定要彻底删除吗？", new Runnable() {
        @Override public void run() {
          delete();
        }
      });
    }
  }

  /**
   * 回收站操作
   *
   * @param recode
   */
  private void recycle(final String recode) {
    // Sends the ids of every selected file with one code. On success the selected objects are
    // removed from the adapter's list before the selection is cleared; clearing first would leave
    // nothing to remove.
    String idlist = getSelectSpaceIds();
    mDialog.showLoadingDialog();
    ApiFile.recycle(mContext, idlist, recode, new ApiBase.ResponseMoldel<Object>() {
      @Override public void onFailure(int errorCode, String msg) {
        mDialog.closeDialog();
        mToast.showMessage(msg);
      }

      @Override public void onSuccess(Object o) {
        mDialog.closeDialog();
        mMyFileAdapter.getList().removeAll(mFileSelectlist);
        mMyFileAdapter.dataSetChange();
        clearSelectFile();
        setCheckCanDoRefresh();
        // The selection was just cleared, so isEditorStatus is false here and the branch hides the
        // bar for the current mode: ll_bottom after the delete code, ll_recycle_bottom after the
        // restore code.
        if (recode.equals("1")) {
          mToast.showMessage("删除成功");
          if (isEditorStatus()) {
            ll_bottom.setVisibility(View.VISIBLE);
          }
          else {
            ll_bottom.setVisibility(View.GONE);
          }
        }
        else {
          mToast.showMessage("撤回成功");
          if (isEditorStatus()) {
            ll_recycle_bottom.setVisibility(View.VISIBLE);
          }
          else {
            ll_recycle_bottom.setVisibility(View.GONE);
          }
        }
      }
    });
  }

  /**
   * Permanently deletes the selected ids; on success it repeats recycle's cleanup and always hides
   * the recycle-bin bar.
   */
  private void delete() {
    String idlist = getSelectSpaceIds();
    mDialog.showLoadingDialog();
    ApiFile.delete(mContext, idlist, new ApiBase.ResponseMoldel<Object>() {
      @Override public void onFailure(int errorCode, String msg) {
        mDialog.closeDialog();
        mToast.showMessage(msg);
      }

      @Override public void onSuccess(Object o) {
        mMyFileAdapter.getList().removeAll(mFileSelectlist);
        mMyFileAdapter.dataSetChange();
        clearSelectFile();
        setCheckCanDoRefresh();
        ll_recycle_bottom.setVisibility(View.GONE);
        mDialog.closeDialog();
        mToast.showMessage("删除成功");
      }
    });
  }

  /**
   * Only empties the list; the selected flag on each FileModel is left as it is, so callers that
   * need the ticks cleared reset them first.
   */
  public void clearSelectFile() {
    //删除选中的file数据
    if (!ArrayUtil.isEmpty(mFileSelectlist)) {
      mFileSelectlist.clear();
    }
  }

  /**
   * Collects the space id of each selected file in selection order and joins them with
   * ArrayUtil.listToString; an empty selection gives the joined form of an empty list.
   */
  public String getSelectSpaceIds() {
    List<String> idlist = new ArrayList<>();
    //获取选中数据的id
    if (!ArrayUtil.isEmpty(mFileSelectlist)) {
      for (FileModel obj : mFileSelectlist) {
        String id = obj.getSpaceId();
        idlist.add(id);
      }
    }
    return ArrayUtil.listToString(idlist);
  }

  /*显示改名dialog*/
  private Dialog mRenameDialog;

  /**
   * Builds the rename dialog for the first selected file, pre-filling its name and placing the
   * cursor before the extension.
   */
  private void showReNameDialog() {
    // 自定义Dialog布局
    View view = LayoutInflater.from(this).inflate(R.layout.rename_dialog, null);
    final EditText edit = view.findViewById(R.id.et_content);
    Button cancelButton = view.findViewById(R.id.cancel_button);
    Button confirmButton = view.findViewById(R.id.confirm_button);

    //默认选择编辑文本到点之前的位置
    if (!ArrayUtil.isEmpty(mFileSelectlist) && mFileSelectlist.size() > 0) {
      edit.setText(mFileSelectlist.get(0).getName());
      int idx = mFileSelectlist.get(0).getName().substring(mFileSelectlist.get(0).getName().lastIndexOf(".") + 1).length();
      // The cursor goes just before the last dot: for "report.pdf" the extension length is 3, so
      // selection is 10 - 3 - 1 = 6. With no dot, lastIndexOf gives -1 and the whole name counts
      // as the extension, so "notes" gives 5 - 5 - 1 = -1, which falls back to the end.
      int selection = mFileSelectlist.get(0).getName().length() - idx - 1;
      //没有后缀名时光标放在末尾
      edit.setSelection(selection >= 0 ? selection : mFileSelectlist.get(0).getName().length());
      KeyboardUtil.showSoftKeyboard(mContext, edit);
    }

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mRenameDialog.dismiss();
      }
    });
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        //判断后缀名
        String oleName = mFileSelectlist.get(0).getName().
          substring(mFileSelectlist.get(0).getName().lastIndexOf(".") + 1).toLowerCase();
        String newName = edit.getText().toString().trim().
          substring(edit.getText().toString().trim().lastIndexOf(".") + 1).toLowerCase();

        // Extensions are compared in lower case after the last dot, so "A.PDF" renamed to "b.pdf"
        // passes; for a name without a dot the whole trimmed name is compared. A mismatch opens a
        // message dialog whose callback drops the whole selection instead of renaming.
        if (oleName.equals(newName)) {
          rename(edit.getText().toString().trim());
        }
        else {
          //提示无法更改文件后缀名
          mDialog.showMsgDialog("提示", "文件后缀名不可修改", new Runnable() {
            @Override public void run() {
              //取消命名则取消选中
              for (FileModel selected : mFileSelectlist) {
                selected.setSelected(false);
              }
              clearSelectFile();
              mMyFileAdapter.dataSetChange();
              if (isEditorStatus()) {
                ll_bottom.setVisibility(View.VISIBLE);
              }
              else {
                ll_bottom.setVisibility(View.GONE);
              }
              setCheckCanDoRefresh();
              mDialog.closeDialog();
            }
          });
        }
        // The input dialog closes in both branches; the message dialog, when shown, is a separate
        // dialog.
        mRenameDialog.dismiss();
      }
    });

    mRenameDialog = new Dialog(this, R.style.sweetaLert_alert_dialog);
    mRenameDialog.setContentView(view);
    mRenameDialog.show();
  }

  /**
   * Sends the id string of the whole selection with the new name. On success it writes the name
   * into the first selected FileModel, captured before the request, then unticks everything.
   */
  private void rename(final String name) {
    String id = getSelectSpaceIds();
    final FileModel fileModel = mFileSelectlist.get(0);
    ApiFile.rename(mContext, id, name, new ApiBase.ResponseMoldel<Object>() {
      @Override public void onFailure(int errorCode, String msg) {
        mToast.showMessage(msg);
      }

      @Override public void onSuccess(Object o) {
        fileModel.setName(name);
        for (FileModel selected : mFileSelectlist) {
          selected.setSelected(false);
        }
        clearSelectFile();
        mMyFileAdapter.dataSetChange();
        mToast.showMessage("命名成功");
        if (isEditorStatus()) {
          ll_bottom.setVisibility(View.VISIBLE);
        }
        else {
          ll_bottom.setVisibility(View.GONE);
        }
        setCheckCanDoRefresh();
      }
    });
  }

  //批量下载文件
  private int successNum = 0;
  /**
   * Counters shared across the chained download callbacks; they are reset only when the chain
   * reaches an empty list.
   */
  private int failNum = 0;

  /**
   * Downloads the files one at a time: each callback removes index 0 of the given list and calls
   * this method again, so the list shrinks to empty. The download button passes mFileSelectlist
   * itself, so the selection empties as files finish. For 3 files with one failure, the final
   * toast reports 3 tasks, 2 succeeded and 1 failed.
   */
  private void downloadFile(final List<FileModel> fileSelectlist) {
    if (!ArrayUtil.isEmpty(fileSelectlist)) {
      DownloadHelper.startDownload(this, userModel.getUserId(), fileSelectlist.get(0).getName(),
        fileSelectlist.get(0).getFilePath(), new HttpComponent.DownloadCallback() {
          @Override public void onProgress(int progress, long downloaded, long total) {
            Log.d("download", "onProgress progress: " + progress);
          }

          @Override public void onFail(String msg) {
            Log.d("download", "onFail msg: " + msg);
            mToast.showMessage("下载失败 URL == " + fileSelectlist.get(0).getFilePath());
            failNum++;
            fileSelectlist.remove(0);
            //再次调用下载方法
            downloadFile(fileSelectlist);
          }

          @Override public void onSuccess(File file) {
            Log.d("download", "onSuccess file: " + fileSelectlist.get(0).getFilePath());
            mToast.showMessage("下载成功 URL == " + fileSelectlist.get(0).getFilePath());
            successNum++;
            fileSelectlist.remove(0);
            //再次调用下载方法
            downloadFile(fileSelectlist);
          }
        });
    }
    else {
      // Final step: report the totals, reset the counters, untick every row in the adapter and
      // hide the bottom bar; a call that starts with an empty list reports 0 tasks.
      mToast.showMessage("下载完成:共有" + (successNum + failNum) + "个下载任务," + "成功" + successNum + "个," + "失败" + failNum + "个");
      successNum = 0;
      failNum = 0;
      for (int i = 0; i < mMyFileAdapter.getList().size(); i++) {
        mMyFileAdapter.getList().get(i).setSelected(false);
      }
      mMyFileAdapter.dataSetChange();
      clearSelectFile();
      //隐藏bottom
      if (isEditorStatus()) {
        ll_bottom.setVisibility(View.VISIBLE);
      }
      else {
        ll_bottom.setVisibility(View.GONE);
      }
    }
  }
}
