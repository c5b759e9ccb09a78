/*
 * Shows SweetAlertDialog message, confirm, retry and loading dialogs for one Context, plus a plain
 * list chooser. Every SweetAlertDialog method, directly or through an overload, returns early if
 * the context is not a live Activity. It then dismisses any dialog still showing and builds and
 * shows a new one in the shared dialog field, so at most one of these is visible per instance.
 * Button callbacks dismiss the dialog and post the caller's Runnable to a Handler. closeDialog,
 * isShowing and setCancelable act only on the latest dialog.
 */
package com.lorbera.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.lorbera.framework.R;
import com.lorbera.framework.ui.widgets.sweetAlert.SweetAlertDialog;

public class DialogUtil {

  /**
   * Used both for string resources and as the dialog owner; it must be an Activity for any
   * SweetAlertDialog to appear.
   */
  Context mContext;

  // 错误dialog，确定框
  SweetAlertDialog dialog;

  public DialogUtil(Context context) {
    mContext = context;
  }

  /**
   * 判断传入的context是否有效，有效：false, 无效：true
   *
   * @return
   */
  public boolean isFinishActivity() {
    // A context that is not an Activity makes the cast throw. The catch swallows that and falls
    // through to true, so such contexts count as finished and no dialog is shown.
    try {
      if (((Activity) mContext).isFinishing()) {
        return true;
      }
      return false;
    } catch (Exception e) {
    }
    return true;
  }

  public void showMsgDialog(String title, String content) {
    if (isFinishActivity()) {
      return;
    }
    // Dismissing before reassigning keeps an earlier dialog from staying on screen with no
    // reference left to close it.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }

    dialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
    if (title != null) {
      dialog.setTitleText(title);
    }
    if (content == null) {
      // A null content hides the content area, while an empty string still shows it, empty.
      dialog.showContentText(false);
    } else {
      dialog.setContentText(content);
    }
    dialog.setCancelable(true);
    dialog.showCancelButton(false);
    dialog.show();
  }

  public void showMsgDialog(String title, String content, String txt) {

    if (isFinishActivity()) {
      return;
    }
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }

    dialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
    if (title != null) {
      dialog.setTitleText(title);
    }
    if (content == null) {
      dialog.showContentText(false);
    } else {
      dialog.setContentText(content);
    }
    if (!TextUtils.isEmpty(txt)) {
      dialog.setConfirmText(txt);
    }
    dialog.setCancelable(true);
    dialog.showCancelButton(false);
    dialog.show();
  }

  public void showMsgDialog(String title, String content, final Runnable confirmRun) {

    if (isFinishActivity()) {
      return;
    }
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }

    String confirm = mContext.getString(R.string.confirm);
    dialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
    if (title != null) {
      dialog.setTitleText(title);
    }
    if (content == null) {
      dialog.showContentText(false);
    } else {
      dialog.setContentText(content);
    }
    if (confirmRun != null) {
      // With a callback, back press and outside touches cannot cancel the dialog, so confirm is
      // the way out and the Runnable runs.
      dialog.setCancelable(false);
    } else {
      dialog.setCancelable(true);
    }
    dialog.setConfirmText(confirm);
    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog sDialog) {
        sDialog.dismiss();
        // The Handler is made on the clicking thread's looper, so the Runnable runs on a later
        // loop pass, after this click handler has returned.
        new Handler().post(confirmRun);
      }
    });
    dialog.showCancelButton(false);
    dialog.show();
  }

  public void showRetryDialog(String title, String content, final Runnable retry) {
    if (isFinishActivity()) {
      return;
    }
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }

    String confirm = mContext.getString(R.string.retry);
    String cancel = mContext.getString(R.string.cancel);
    dialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
    if (title != null) {
      dialog.setTitleText(title);
    }
    if (content == null) {
      dialog.showContentText(false);
    } else {
      dialog.setContentText(content);
    }
    dialog.setCancelable(true);
    dialog.setConfirmText(confirm);
    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog sDialog) {
        sDialog.dismiss();
        new Handler().post(retry);
      }
    });
    dialog.setCancelText(cancel);
    dialog.show();
  }

  public void showNetErrorRetryDialog(final Runnable retry) {
    if (isFinishActivity()) {
      return;
    }
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }

    String confirm = mContext.getString(R.string.retry);
    String cancel = mContext.getString(R.string.cancel);
    dialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
    // Title and message come from fixed net-error strings; only the retry action comes from the
    // caller.
    dialog.setTitleText(mContext.getString(R.string.net_error_title));
    dialog.setContentText(mContext.getString(R.string.net_error));

    dialog.setConfirmText(confirm);
    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog sDialog) {
        sDialog.dismiss();
        new Handler().post(retry);
      }
    });
    dialog.setCancelText(cancel);
    dialog.setCancelable(true);
    dialog.show();
  }

  public void showConfirmDialog(String title, String content, final Runnable confirmRun) {
    // Fills in the default confirm and cancel labels and goes through the five-argument overload,
    // which passes a null cancel action.
    showConfirmDialog(title, content, mContext.getString(R.string.confirm),
        mContext.getString(R.string.cancel), confirmRun);
  }

  public void showConfirmDialog(String title, String content, String confirmButtonText,
      final Runnable confirmRun) {
    if (isFinishActivity()) {
      return;
    }
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }

    String confirm = confirmButtonText;
    // Unlike the six-argument overload, a null or empty label falls back to the confirm string
    // here, and the cancel button is hidden.
    if (TextUtils.isEmpty(confirmButtonText)) {
      confirm = mContext.getString(R.string.confirm);
    }
    dialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
    if (title != null) {
      dialog.setTitleText(title);
    }
    if (content == null) {
      dialog.showContentText(false);
    } else {
      dialog.setContentText(content);
    }
    if (confirmRun != null) {
      dialog.setCancelable(false);
    } else {
      dialog.setCancelable(true);
    }
    dialog.setConfirmText(confirm);
    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog sDialog) {
        sDialog.dismiss();
        new Handler().post(confirmRun);
      }
    });
    dialog.showCancelButton(false);
    dialog.show();
  }

  public void showConfirmDialog(String title, String content, String confirmButtonText,
      String cancelButtonText, final Runnable confirmRun) {
    showConfirmDialog(title, content, confirmButtonText, cancelButtonText, confirmRun, null);
  }

  public void showConfirmDialog(String title, String content, String confirmButtonText,
      String cancelButtonText, final Runnable confirmRun, final Runnable cancelRun) {
    if (isFinishActivity()) {
      return;
    }
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }

    dialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
    if (title != null) {
      dialog.setTitleText(title);
    }
    if (content == null) {
      dialog.showContentText(false);
    } else {
      dialog.setContentText(content);
    }
    if (confirmRun != null) {
      dialog.setCancelable(false);
    } else {
      dialog.setCancelable(true);
    }
    // Labels are passed through as given, with no fallback for null or empty text.
    dialog.setConfirmText(confirmButtonText);
    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        new Handler().post(confirmRun);
      }
    });
    dialog.setCancelText(cancelButtonText);
    // Without cancelRun, no cancel listener is attached here.
    if (cancelRun != null) {
      dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
          sweetAlertDialog.dismiss();
          new Handler().post(cancelRun);
        }
      });
    }
    dialog.show();
  }

  public void showLoadingDialog() {
    showLoadingDialog(mContext.getString(R.string.sweetaLert_dialog_loading));
  }

  public void showLoadingDialog(String title) {
    if (isFinishActivity()) {
      return;
    }
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }

    // PROGRESS_TYPE replaces any message dialog that is showing; call closeDialog to remove it.
    dialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
    dialog.setTitleText(title);
    dialog.show();
  }

  /**
   * 列表选择对话框
   */
  public void showChooseDialog(Context context, String[] items, DialogInterface.OnClickListener clickListener) {
    // Built from the passed context and kept out of the dialog field, so closeDialog and isShowing
    // do not see it. It also skips the finishing-Activity check.
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setItems(items, clickListener).create().show();
  }

  public void closeDialog() {
    // The reference is kept after dismissing; isShowing then reports false, and the next show call
    // replaces it.
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public boolean isShowing() {
    return dialog != null && dialog.isShowing();
  }

  public void setCancelable(boolean bFlag) {
    // This affects only the current dialog. A later show call builds a new dialog, so the flag
    // does not carry over.
    if (dialog != null) {
      dialog.setCancelable(bFlag);
    }
  }

  public void showTokenFailDialog() {
  }
}
