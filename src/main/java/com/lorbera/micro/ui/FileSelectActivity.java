/*
 * Lists recorded or clipped video files grouped by day and sends the chosen one on to lesson
 * selection or to the clip editor. initView must run before initData, because it creates the
 * header row and the adapter that initData depends on. recordList is shared by the adapter and by
 * every handler here: index 0 is always the header that holds the load status, and positions
 * coming back from the adapter index straight into the list. In original mode, picking a file
 * checks its duration and pause count and may first show a dialog with server-supplied text.
 */
package com.lorbera.micro.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.micro.api.ApiRecord;
import com.lorbera.micro.api.ApiVideoClip;
import com.lorbera.micro.model.ClipText;
import com.lorbera.micro.model.RecordModel;
import com.lorbera.micro.record.R;
import com.lorbera.micro.ui.adapter.FileSelectAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileSelectActivity extends BaseActivity {


    private FileSelectAdapter mAdapter;
    private List<RecordModel> recordList;
    private RecyclerView mRecyclerView;
    /**
     * The first pattern must match the createdTime strings from the server; the second cuts them
     * down to the day used for grouping.
     */
    private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
    //剪辑的文案
    private ClipText clipText;
    //暂停次数、时长(分钟)
    private int number, min;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_file_select;
    }

    @Override
    protected void initViewsAndEvents() {
        initView();
        initData();
    }

    public void initData() {
        // The header is marked 3 before the request; the callbacks later set it to 1 on failure, 2
        // on a null or empty response and 0 on success.
        updateListStatus(3);
        getFileListByOriginal(mAdapter.isOriginal(), new ApiBase.ResponseMoldel<List<RecordModel>>() {
            @Override
            public void onFailure(int errorCode, String message) {
                updateListStatus(1);
            }

            @Override
            public void onSuccess(List<RecordModel> response) {
                if (response == null || response.size() == 0) {
                    updateListStatus(2);
                    return;
                }
                // The copy text is fetched again on every successful load and arrives later, so
                // clipText can still be null when a file is picked.
                getClipText();
                RecordModel model = recordList.get(0);
                model.setLoadStatus(0);
                // The list is trimmed back to the header row, so a reload does not stack old
                // entries under the new ones.
                if (recordList.size() > 1) {
                    recordList.clear();
                    recordList.add(model);
                }

                String str = null;
                // 按日期分组，每个新日期前插入一条日期标题
                for (RecordModel vo : response) {
                    String createTime = getCreatedTimeYMD(vo.getCreatedTime());
                    if (TextUtils.isEmpty(createTime)) {
                        continue;
                    }
                    if (str == null || !str.equals(createTime)) {
                        RecordModel recordModel = new RecordModel();
                        recordModel.setViewType(2);
                        recordModel.setCreatedTimeYMD(createTime);
                        recordList.add(recordModel);
                        str = createTime;
                    }
                    recordList.add(vo);
                }

                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取文案
     */
    private void getClipText() {
        ApiVideoClip.getVideoClipCopywriting(mContext, new ApiBase.ResponseMoldel<ClipText>() {
            @Override
            public void onFailure(int errorCode, String message) {
            }

            @Override
            public void onSuccess(ClipText clipText1) {
                clipText = clipText1;
            }
        });

    }

    /**
     * Returns null when the text does not match the first pattern, which the caller takes as a
     * record to skip.
     */
    private String getCreatedTimeYMD(String str) {
        try {
            Date date = simpleDateFormat1.parse(str);
            return simpleDateFormat2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The adapter's mode picks the endpoint, material list when original and clip list otherwise,
     * and both are filtered by the adapter's start and end times.
     */
    private void getFileListByOriginal(boolean isOriginal, ApiBase.ResponseMoldel<List<RecordModel>> callBack) {
        if (isOriginal) {
            ApiRecord.getListMaterial(mContext, mAdapter.getStartTime(), mAdapter.getEndTime(), callBack);
        } else {
            ApiVideoClip.getVideoClip(mContext, mAdapter.getStartTime(), mAdapter.getEndTime(), callBack);
        }

    }

    /**
     * Keeps only the header row, stores the new status on it and redraws, so every status change
     * also clears any records loaded before.
     */
    private void updateListStatus(int status) {
        RecordModel model = recordList.get(0);
        model.setLoadStatus(status);
        if (recordList.size() > 1) {
            recordList.clear();
            recordList.add(model);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initView() {
        initTitleBar("文件列表", true);
        mTitleBarView.setDivingLineVisibility(View.GONE);
        mRecyclerView = (RecyclerView) $(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recordList = new ArrayList<RecordModel>();
        recordList.add(getRecordModelHeader());
        mAdapter = new FileSelectAdapter(this, recordList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setmOnItemClickListener(new FileSelectAdapter.OnItemClickListener() {
            @Override
            public void onClickOption(View view, int position) {
                addToLesson(position);

            }
        });
    }

    /**
     * Only original files are checked. Duration divided by 60 truncates, so 1859 gives 30 and goes
     * straight on. Over 30 minutes shows the dialog with contentOne; 20 to 30 minutes with
     * suspendTime 0 or less shows it with contentTwo. For example 1500 with no pauses gives 25 and
     * the contentTwo dialog, while 1500 with 2 pauses opens lesson selection directly.
     */
    private void addToLesson(int position) {
        if (mAdapter.isOriginal()) {
            int median = recordList.get(position).getDuration();
            number = recordList.get(position).getSuspendTime();
            min = median / 60;
            if (min <= 30) {
                if (min >= 20) {
                    if (number <= 0) {
                        showFinPop(mContext, position, clipText == null ? null : clipText.getContentTwo());
                    } else {
                        toLessonSelestActivity(position);
                    }
                } else {
                    toLessonSelestActivity(position);
                }
            } else {
                showFinPop(mContext, position, clipText == null ? null : clipText.getContentOne());
            }
        } else {
            toLessonSelestActivity(position);
        }

    }

    /**
     * The dialog ignores touches outside it. tv_finish continues to lesson selection and
     * tv_continue opens the clip editor, and each one closes the dialog after starting the next
     * screen.
     */
    public void showFinPop(Context context, final int position, String string) {

        View view = View.inflate(context, R.layout.pop_cut_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(view).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(null);

        TextView tvLeft = (TextView) view.findViewById(R.id.tv_message);
        TextView tvCenter = (TextView) view.findViewById(R.id.tv_finish);
        TextView tvRight = (TextView) view.findViewById(R.id.tv_continue);
        tvLeft.setText(string);
        tvCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLessonSelestActivity(position);
                alertDialog.cancel();

            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVideoClipActivity(position);
                alertDialog.cancel();
            }
        });

    }

    /**
     * The target class comes from the library listener. The extras carry name, URL and duration,
     * whereas the clip editor below gets the class ID instead of the duration.
     */
    private void toLessonSelestActivity(int position) {
        Intent intent = new Intent(mContext, FrameworkLibManager.getLibListener().getLessonSelectActivity());
        intent.putExtra("file_name", recordList.get(position).getName());
        intent.putExtra("file_url", recordList.get(position).getFileUrl());
        intent.putExtra("file_time", recordList.get(position).getDuration());
        startActivity(intent);
    }

    private void toVideoClipActivity(int position) {
        Intent intent = new Intent(mContext, VideoClipActivity.class);
        intent.putExtra("file_name", recordList.get(position).getName());
        intent.putExtra("file_url", recordList.get(position).getFileUrl());
        intent.putExtra("class_id", recordList.get(position).getClazzId());
        startActivity(intent);
    }

    private RecordModel getRecordModelHeader() {
        RecordModel model = new RecordModel();
        model.setViewType(1);
        model.setLoadStatus(3);
        return model;
    }
}
