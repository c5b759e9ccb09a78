/*
 * RecyclerView adapter that shows file models as rows with a name, a size string and a type icon.
 * It reports two kinds of tap, on the row and on its upload button, to a single listener. The list
 * given to the constructor is kept by reference and handed back by getData, so edits made through
 * either appear only after the caller notifies the adapter. Click listeners are attached once per
 * inflated row in the holder and read the listener field at click time, so a listener set after
 * rows exist still receives taps.
 */
package com.lorbera.repository.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.utils.FileUtils;
import com.lorbera.repository.R;
import com.lorbera.repository.model.RepositoryFileModel;

import java.util.List;

/**
 *
 * Description：文件适配器
 */

public class RepositoryFileAdapter extends RecyclerView.Adapter<RepositoryFileAdapter.MyViewHolder> {
    private LayoutInflater mLayoutInflater;
    private List<RepositoryFileModel> listData;
    /**
     * Both callbacks receive the holder's layout position at tap time, which is an index into the
     * list this adapter shows.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onUpLoadClick(int position);
    }
    private OnItemClickListener mOnItemClickListener = null;

    public RepositoryFileAdapter(Context context, List<RepositoryFileModel> listData){
        this.mLayoutInflater= LayoutInflater.from(context);
        this.listData = listData;
    }
    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_repository_file, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RepositoryFileModel model = listData.get(position);
        holder.tv_title.setText(model.getFile_name());
        holder.tv_size.setText(FileUtils.getFileSizeStr(model.getFile_size()));
        holder.iv_icon.setImageResource(getIconResourceId(model));
    }

    public List<RepositoryFileModel> getData() {
        return listData;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never asked to read from it.
        return listData == null ? 0 : listData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        TextView tv_size;
        ImageView iv_icon;
        ImageView btn_upload;
        public MyViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_size = (TextView) view.findViewById(R.id.tv_size);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            btn_upload = (ImageView) view.findViewById(R.id.btn_upload);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener!=null){
                        // getLayoutPosition is read on each click rather than stored at bind, so
                        // the index matches where the row currently sits.
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
            btn_upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener!=null){
                        mOnItemClickListener.onUpLoadClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Maps file_type 1 to 4 to the pdf, word, ppt and excel download drawables. Any other value
     * returns 0, which is never a valid resource id.
     */
    private int getIconResourceId(RepositoryFileModel model){
        int resourceId = 0;
        int intValue = model.getFile_type();
        switch (intValue) {
            case 1:
                resourceId = R.drawable.repository_pdf_download;
                break;
            case 2:
                resourceId = R.drawable.repository_word_download;
                break;
            case 3:
                resourceId = R.drawable.repository_ppt_download;
                break;
            case 4:
                resourceId = R.drawable.repository_excel_download;
                break;
        }

        return resourceId;
    }


}
