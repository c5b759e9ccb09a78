/*
 * Shows a fixed address string on screen and lets the user copy it to the clipboard with one
 * button. Other screens open it through the static startActivity helper, which passes no extras,
 * so getBundleExtras has nothing to read.
 */
package com.hs.jiaobei.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.lorbera.framework.ui.BaseActivity;

public class ViewScoreActivity extends BaseActivity {

    String url = "http://office.example";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ViewScoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_view_score;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("成绩", true);

        TextView txtUrl = findViewById(R.id.txtUrl);
        txtUrl.setText(url);
        findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Puts url into the primary clip as plain text under a generic label, then
                // confirms with a toast.
                cmb.setPrimaryClip(ClipData.newPlainText("Label", url));
                mToast.showMessage("复制成功");
            }
        });
    }
}
