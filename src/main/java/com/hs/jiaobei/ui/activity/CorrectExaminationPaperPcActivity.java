/*
 * Shows a fixed address for marking on a computer and, when the copy button is tapped, copies it
 * to the system clipboard and confirms with a toast.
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

/**
 * 电脑阅卷
 */
public class CorrectExaminationPaperPcActivity extends BaseActivity {
    /**
     * This one field is both displayed and copied, so changing it changes both.
     */
    String url = "http://teacher.example";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CorrectExaminationPaperPcActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_correct_examination_paper_pc;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("电脑阅卷",true);
        ((TextView) findViewById(R.id.txtUrl)).setText(url);

        // Copies the same url field that is shown, as plain text under the label "Label",
        // replacing the current clipboard content.
        findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", url);
// 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                mToast.showMessage("复制成功");
            }
        });
    }
}
