/*
 * Builds its whole layout in code in onCreate: an optional icon or spinner chosen by type, a
 * title, content text, and a row with cancel and confirm buttons. Setters store values in fields
 * and call refreshViews, which does nothing until onCreate has created the views; onCreate then
 * applies whatever was stored, so setters work before or after show. Button clicks go through
 * onClick to the matching listener, or dismiss the dialog when none is set.
 */
package com.lorbera.framework.ui.widgets.sweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorbera.framework.R;

/**
 * 提示对话框：普通、错误（带警示图标）、加载中（进度圈，无确定按钮）。
 * 设置方法在显示后调用也会立即刷新界面（如上传进度文字）。
 * 确定/取消按钮没有设置监听时点击即关闭；设置了取消文字才显示取消按钮。
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Any type other than ERROR_TYPE or PROGRESS_TYPE lays out like NORMAL_TYPE, with no icon.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    /**
     * Shows a spinner above the title and hides the confirm button.
     */
    public static final int PROGRESS_TYPE = 5;

    private final int mAlertType;
    private String mTitleText;
    private String mContentText;
    private boolean mShowContent;
    private String mConfirmText;
    private String mCancelText;
    private boolean mShowCancel;
    private OnSweetClickListener mConfirmClickListener;
    private OnSweetClickListener mCancelClickListener;

    private TextView mTitleTextView;
    private TextView mContentTextView;
    private Button mConfirmButton;
    private Button mCancelButton;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /**
     * The confirm text defaults to a string resource. Touches outside the dialog do not close it.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context, R.style.sweetaLert_alert_dialog);
        mAlertType = alertType;
        mConfirmText = context.getString(R.string.confirm);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Converts dp to px, rounded to the nearest pixel: 20dp at density 2.625 is 52.5, and adding
     * 0.5 before truncation gives 53.
     */
    private int dp(float v) {
        return (int) (v * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setMinimumWidth(dp(280));
        root.setPadding(dp(20), dp(20), dp(20), dp(16));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        // The type is final and is read only here, so the icon or spinner is fixed when the dialog
        // is created.
        if (mAlertType == ERROR_TYPE) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(android.R.drawable.ic_dialog_alert);
            root.addView(icon);
        } else if (mAlertType == PROGRESS_TYPE) {
            root.addView(new ProgressBar(context));
        }
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleTextView.setTextColor(0xFF333333);
        mTitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setPadding(0, dp(8), 0, 0);
        root.addView(mTitleTextView);
        mContentTextView = new TextView(context);
        mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mContentTextView.setTextColor(0xFF666666);
        mContentTextView.setGravity(Gravity.CENTER);
        mContentTextView.setPadding(0, dp(10), 0, 0);
        root.addView(mContentTextView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        buttons.setPadding(0, dp(16), 0, 0);
        mCancelButton = new Button(context);
        mConfirmButton = new Button(context);
        // Both buttons use weight 1 and width 0, so they split the row evenly; when cancel is
        // GONE, confirm takes the whole row.
        buttons.addView(mCancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mConfirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mCancelButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        setContentView(root);
        refreshViews();
    }

    private void refreshViews() {
        // Views do not exist before onCreate; the stored values are applied there instead.
        if (mTitleTextView == null) {
            return;
        }
        mTitleTextView.setText(mTitleText);
        // The title is hidden when it is null or empty. Content visibility follows mShowContent
        // instead, so an empty content string still shows a blank line.
        mTitleTextView.setVisibility(TextUtils.isEmpty(mTitleText) ? View.GONE : View.VISIBLE);
        mContentTextView.setText(mContentText);
        mContentTextView.setVisibility(mShowContent ? View.VISIBLE : View.GONE);
        mConfirmButton.setText(mConfirmText);
        mConfirmButton.setVisibility(mAlertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        mCancelButton.setText(mCancelText);
        // The cancel button shows only by mShowCancel. The row holding both buttons, with its top
        // padding, is hidden when confirm is gone and cancel is not shown, as in the progress type
        // without a cancel text.
        mCancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
        ((View) mConfirmButton.getParent()).setVisibility(mConfirmButton.getVisibility() == View.GONE && !mShowCancel ? View.GONE : View.VISIBLE);
    }

    public void setTitleText(String text) {
        mTitleText = text;
        refreshViews();
    }

    public void setContentText(String text) {
        mContentText = text;
        // Null hides the content; any non-null text, even empty, shows it.
        mShowContent = text != null;
        refreshViews();
    }

    public void showContentText(boolean show) {
        mShowContent = show;
        refreshViews();
    }

    public void setConfirmText(String text) {
        mConfirmText = text;
        refreshViews();
    }

    public void setCancelText(String text) {
        mCancelText = text;
        // Null leaves mShowCancel unchanged instead of hiding the button; showCancelButton(false)
        // hides it.
        if (text != null) {
            mShowCancel = true;
        }
        refreshViews();
    }

    public void showCancelButton(boolean show) {
        mShowCancel = show;
        refreshViews();
    }

    /**
     * Setting a listener replaces the default dismiss, so the listener must close the dialog
     * itself.
     */
    public void setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
    }

    public void setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
    }

    public void dismissWithAnimation() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the confirm button is treated as cancel; only the two buttons
        // register this listener.
        OnSweetClickListener listener = v == mConfirmButton ? mConfirmClickListener : mCancelClickListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismissWithAnimation();
        }
    }
}
