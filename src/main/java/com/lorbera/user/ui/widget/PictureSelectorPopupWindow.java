/*
 * Shows a full-screen bottom sheet offering camera, photo or cancel as soon as it is constructed,
 * and passes the chosen option to optional listeners. The window is displayed inside the
 * constructor, so the setters only have to run before the user taps. Each click handler reads its
 * listener field at tap time and dismisses the window before calling the listener.
 */
package com.lorbera.user.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbera.user.R;

public class PictureSelectorPopupWindow {

    /**
     * Both listeners may stay null; the matching option then only closes the window.
     */
    private OnCamaraClickListener onCamaraClickListener = null;
    private OnPhotoClickListener onPhotoClickListener = null;

    public PictureSelectorPopupWindow(final Context context, View anchorView) {

        View contentView = View.inflate(context, R.layout.popup_pictrue_selector, null);

        // Focusable and matching the window in both directions, so it covers the screen and the
        // area outside the options belongs to the popup's own layout.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        // Fully transparent background, leaving all visuals to the inflated layout.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //通过父控件进行定位
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

        View topView = contentView.findViewById(R.id.view_popup_top);

        TextView tvCamara = contentView.findViewById(R.id.tv_popup_camara);
        TextView tvPhoto = contentView.findViewById(R.id.tv_popup_photo);
        TextView tvCancel = contentView.findViewById(R.id.tv_popup_cancel);

        // Any touch on the area above the options closes the window; returning false leaves the
        // event unconsumed.
        topView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });
        tvCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (onCamaraClickListener != null) {
                    onCamaraClickListener.onClick();
                }
            }
        });
        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (onPhotoClickListener != null) {
                    onPhotoClickListener.onClick();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public interface OnCamaraClickListener {
        void onClick();
    }

    public void setOnCamaraClickListener(OnCamaraClickListener onCamaraClickListener) {
        this.onCamaraClickListener = onCamaraClickListener;
    }

    public interface OnPhotoClickListener {
        void onClick();
    }

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }
}
