/*
 * Lets the user write a note for a chapter and send it with the chapter's ids and a playback
 * position. getBundleExtras stores the ids, the chapter name and the played seconds from the
 * launching intent. initViewsAndEvents finds the views, prefills the chapter name and wires the
 * cancel, save and top-area touch handlers. save checks both fields and calls
 * ApiLesson.addMicroNote behind a loading dialog. On success it returns RESULT_OK to the caller
 * and closes; on failure it shows the server message and stays open.
 */
package com.lorbera.micro.lesson.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.KeyboardUtil;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;

public class AddNoteActivity extends BaseActivity {

    private String TAG = "AddNoteActivity_";

    private View view_popup_top;

    private TextView tv_cancel;

    private TextView tv_save;

    private TextView et_chapter_name;

    private EditText et_content;

    private String chapterName;
    private String chapterId;
    private String microId;
    private long playedSecond;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Missing extras leave the string fields null and playedSecond at 0, and save forwards all
        // four values to addMicroNote unchanged.
        microId = extras.getString("micro_id");
        chapterId = extras.getString("chapter_id");
        chapterName = extras.getString("chapter_name");
        playedSecond = extras.getLong("played_second");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_add_note;
    }

    @Override
    protected void initViewsAndEvents() {
        view_popup_top = findViewById(R.id.view_popup_top);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_save = findViewById(R.id.tv_save);

        et_chapter_name = findViewById(R.id.et_chapter_name);
        et_content = findViewById(R.id.et_content);

        // A missing chapter name is shown as an empty field, which save then rejects unless the
        // user types one.
        et_chapter_name.setText(chapterName == null ? "" : chapterName);
        initEvent();

    }

    private void initEvent(){
        // Any touch on view_popup_top closes the screen without saving. Returning false leaves the
        // event unconsumed.
        view_popup_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                finish();
                return false;
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save(){
        // Trimming means input of only spaces or newlines counts as empty. Content is checked
        // before the keyboard is hidden, so an empty note leaves the keyboard up for typing.
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            mToast.showMessage("请输入笔记内容");
            return;
        }

        KeyboardUtil.hideSoftKeyboard(mContext, et_content);

        // The name is read back from the field rather than taken from the extra, so any edit by
        // the user is what gets sent. This local shadows the field of the same name.
        String chapterName = et_chapter_name.getText().toString().trim();
        if (TextUtils.isEmpty(chapterName)) {
            mToast.showMessage("请输入课节名称");
            return;
        }
        mDialog.showLoadingDialog();
        ApiLesson.addMicroNote(mContext, microId, chapterId, chapterName, content, playedSecond, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object o) {
                // The loading dialog is closed in both callbacks, so it never stays up after the
                // request ends.
                mDialog.closeDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int i, String s) {
                mDialog.closeDialog();
                // The screen stays open with the typed content so the user can tap save again.
                mDialog.showMsgDialog(null, s);
            }
        });
    }
}
