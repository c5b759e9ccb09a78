/*
 * Lists downloaded files, with an icon chosen from each file's type, and switches between an open
 * mode and a select mode through the public state field. In open mode, a tap asks DownloadHelper
 * to open the file for userId and posts refreshRun when that call reports -1. In select mode, a
 * tap toggles the file's URL in selectUrls and calls dataSetChange so the check marks follow.
 * After a tap in either mode, updateNum is posted. The owner sets state and reads selectUrls
 * directly.
 */
package com.lorbera.user.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.user.R;
import com.lorbera.user.model.DownloadModel;
import com.lorbera.user.utils.DownloadHelper;

import java.util.Map;

public class DownloadAdapter extends BaseAdapter<DownloadModel, DownloadAdapter.MyViewHolder> {
    private LayoutInflater mLayoutInflater;

    //打开文件失败时执行
    Runnable refreshRun;
    //改变选中数量
    Runnable updateNum;
    private String userId;

    /**
     * Binding shows the check images only when this is 1, and a tap opens the file only when it is
     * 0.
     */
    public int state = 0;//0.默认模式 ，1.选择模式
    /**
     * Both the key and the value are the file URL, so whether a URL is present as a key is the
     * whole selection test, and a repeated URL collapses into one entry.
     */
    public Map<String, String> selectUrls = new ArrayMap<>();//选中的

    public DownloadAdapter(Activity context, String userId, Runnable refreshRun, Runnable update) {
        super(context);
        this.userId = userId;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.refreshRun = refreshRun;
        this.updateNum = update;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_download, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final DownloadModel model = getList().get(position);

        holder.tv_name.setText(model.getName());
        // Matching is by substring and is checked in this order. A type such as docx gets the Word
        // icon, and anything that matches none of the four falls back to the generic icon.
        if (model.getFileType().contains("doc")) {
            holder.iv_icon.setImageResource(R.drawable.down_icon_word);
        } else if (model.getFileType().contains("ppt")) {
            holder.iv_icon.setImageResource(R.drawable.down_icon_ppt);
        } else if (model.getFileType().contains("pdf")) {
            holder.iv_icon.setImageResource(R.drawable.down_icon_pdf);
        } else if (model.getFileType().contains("xls")) {
            holder.iv_icon.setImageResource(R.drawable.down_icon_excel);
        } else {
            holder.iv_icon.setImageResource(R.drawable.down_icon_other);
        }

        if (state == 1) {
            holder.checkImg.setVisibility(View.VISIBLE);
            if (selectUrls.get(model.getUrl()) != null) {
                holder.checkImg.setImageResource(R.drawable.down_select_on);
            } else {
                holder.checkImg.setImageResource(R.drawable.down_select_off);
            }
        } else {
            holder.checkImg.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 0) {
                    // A Handler created on the click thread defers refreshRun until after this
                    // click returns, instead of running it inline.
                    if (DownloadHelper.openFile(mContext, userId, model.getUrl()) == -1) {
                        Handler handler = new Handler();
                        handler.post(refreshRun);
                    }
                } else {
                    if (selectUrls.get(model.getUrl()) != null) {
                        selectUrls.remove(model.getUrl());
                    } else {
                        selectUrls.put(model.getUrl(), model.getUrl());
                    }
                    dataSetChange();

                }
                {
                    // This block runs after both branches, so updateNum is posted on every tap, in
                    // open mode as well as select mode.
                    Handler handler = new Handler();
                    handler.post(updateNum);
                }


            }
        });

    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView tv_name;
        ImageView iv_icon;
        ImageView checkImg;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            tv_name = (TextView) this.itemView.findViewById(R.id.tv_name);
            iv_icon = (ImageView) this.itemView.findViewById(R.id.iv_icon);
            checkImg = (ImageView) this.itemView.findViewById(R.id.checkImg);

        }


    }
}
