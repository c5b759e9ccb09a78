/*
 * Builds and shows an alert dialog with an optional message, icon, and positive and negative
 * buttons. The nested Builder writes settings straight into one CustomDialog's private fields.
 * onCreate inflates the layout and binds the views, and show() then copies the stored settings
 * onto those views. Both buttons cancel the dialog on click unless a listener replaces that
 * default, and the negative button can be hidden.
 */
package com.lorbera.framework.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.R;

/**
 * 自定义的alert dialog
 */
public class CustomDialog extends Dialog {

  private TextView tvMsg;
  private Button btnPositive;
  private Button btnNegative;
  private ImageView ivIcon;

  private String mMessage;
  private int iconResId;

  private String positiveText;
  private String negativeText;
  /**
   * Both buttons share this listener until the Builder replaces it. cancel() closes the dialog and
   * also fires any OnCancelListener, which a plain dismiss would not.
   */
  private View.OnClickListener onDefaultClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // 默认监听，点击后取消
      cancel();
    }
  };

  /**
   * Must stay declared after onDefaultClickListener, because fields initialize in order. Moving
   * these above it would leave both buttons with a null listener.
   */
  private View.OnClickListener onPositiveListener = onDefaultClickListener;
  private View.OnClickListener onNegativeListener = onDefaultClickListener;
  private boolean isNegativeBtnShow = true;

  public CustomDialog(Context context) {
    super(context);
  }

  public CustomDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  protected CustomDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.custom_dialog);
    // A transparent window background lets only the custom layout's own drawing show, instead of
    // the default dialog frame.
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    tvMsg = (TextView) findViewById(R.id.tv_dialog_msg);
    btnPositive = (Button) findViewById(R.id.btn_dialog_positive);
    btnNegative = (Button) findViewById(R.id.btn_dialog_negative);
    ivIcon = (ImageView) findViewById(R.id.iv_dialog_icon);
  }

  @Override
  public void show() {
    // super.show() must come first, because it runs onCreate on first display. Without it,
    // show(this) would reach views that are still null.
    super.show();
    show(this);
  }

  /**
   * Only non-empty values overwrite the layout's defaults. An empty message or button text leaves
   * the layout's own text and visibility, and an icon id of 0 leaves the layout's image.
   */
  private void show(CustomDialog dialog) {

    // 1.content
    if (!TextUtils.isEmpty(dialog.mMessage)) {
      dialog.tvMsg.setText(dialog.mMessage);
      dialog.tvMsg.setVisibility(View.VISIBLE);
    }

    // 2.icon
    if (iconResId != 0) {
      dialog.ivIcon.setImageResource(iconResId);
    }

    /**
     * 判断是否属于让取消按钮不见的。
     */
    if (!dialog.isNegativeBtnShow) {
      // A hidden negative button gets no listener or text; only its visibility changes.
      dialog.btnNegative.setVisibility(View.GONE);
    } else {
      dialog.btnNegative.setOnClickListener(dialog.onNegativeListener);
      if (!TextUtils.isEmpty(dialog.negativeText)) {
        dialog.btnNegative.setText(dialog.negativeText);
      }
    }

    dialog.btnPositive.setOnClickListener(dialog.onPositiveListener);
    if (!TextUtils.isEmpty(dialog.positiveText)) {
      dialog.btnPositive.setText(dialog.positiveText);
    }

  }

  /**
   * Each Builder wraps one CustomDialog made in its constructor. Setters change that dialog
   * directly, and create() returns the same instance, so repeated create() calls and setters used
   * after create() all act on one dialog.
   */
  public static class Builder {

    private CustomDialog mDialog;

    public Builder(Context context) {
      mDialog = new CustomDialog(context);
    }

    public Builder setMessage(String message) {
      mDialog.mMessage = message;
      return this;
    }

    /**
     * @param iconRes 你需要传的icon的resource id
     */
    public Builder setIcon(int iconRes) {
      mDialog.iconResId = iconRes;
      return this;
    }

    /**
     * @param listener 点击后默认动作是cancel，当然你可以覆盖。
     */
    public Builder setPositiveButton(View.OnClickListener listener) {
      // This replaces the cancel default, so the dialog then stays open on click unless the
      // listener closes it.
      mDialog.onPositiveListener = listener;
      return this;
    }

    public Builder setPositiveButton(String text, View.OnClickListener listener) {
      mDialog.positiveText = text;
      mDialog.onPositiveListener = listener;
      return this;
    }

    /**
     * @param listener 点击后默认动作是cancel，当然你可以覆盖。
     */
    public Builder setNegativeButton(View.OnClickListener listener) {

      mDialog.onNegativeListener = listener;
      return this;
    }

    public Builder setNegativeButton(String text, View.OnClickListener listener) {
      mDialog.negativeText = text;
      mDialog.onNegativeListener = listener;
      return this;
    }

    /**
     * @param isShow 是否显示取消按钮
     *               显示: true
     *               不显示: false
     */
    public Builder setNegativeBtnShow(boolean isShow) {
      mDialog.isNegativeBtnShow = isShow;
      return this;
    }

    public Builder setCancelable(boolean cancelable) {
      mDialog.setCancelable(cancelable);
      return this;
    }

    public CustomDialog create() {
      return mDialog;
    }

  }
}
