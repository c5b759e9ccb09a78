/*
 * Adapts a list of news items to rows showing title, like count, an optional publish time and an
 * optional cover image. Rows are bound from the base adapter's list, and clicks are forwarded
 * through a single listener with the row's layout position. Because holders are recycled, every
 * optional view is set visible or gone on each bind.
 */
package com.lorbera.news.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.news.model.NewsModel;

/**
 * 资讯列表适配器：标题、封面、点赞数（可选发布时间）
 */
public class NewsListAdapter extends BaseAdapter<NewsModel, NewsListAdapter.MyViewHolder> {

    /**
     * Fixed at construction; when false the time view is always hidden.
     */
    private boolean showTime;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Null until set; clicks are dropped while it is null.
     */
    private OnItemClickListener mOnItemClickListener = null;

    public NewsListAdapter(Context context) {
        // The one-argument form hides publish times.
        this(context, false);
    }

    /**
     * @param showTime 是否显示发布时间（首页、校园资讯列表显示；收藏列表不显示）
     */
    public NewsListAdapter(Context context, boolean showTime) {
        super(context);
        this.showTime = showTime;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_news_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NewsModel model = getList().get(position);
        holder.tv_news_title.setText(model.getTitle());
        Integer likeCount = model.getLikeCount();
        // A null like count is shown as 0.
        holder.tv_news_like.setText(String.valueOf(likeCount == null ? 0 : likeCount));
        // Time shows only when enabled and the item has a non-empty time; both branches set
        // visibility so a recycled row that showed a time does not keep it.
        if (showTime && !TextUtils.isEmpty(model.getCreatedOn())) {
            holder.tv_news_time.setVisibility(View.VISIBLE);
            holder.tv_news_time.setText(model.getCreatedOn());
        } else {
            holder.tv_news_time.setVisibility(View.GONE);
        }
        // 无封面时隐藏图片区域
        if (TextUtils.isEmpty(model.getImageUrl())) {
            holder.iv_news_image.setVisibility(View.GONE);
        } else {
            // Visibility is set back to visible because a recycled holder may have hidden the
            // image for a row without a cover.
            holder.iv_news_image.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(model.getImageUrl(), holder.iv_news_image, R.drawable.default_big_rect_image);
        }
    }

    /**
     * Inner rather than static, so its click handler reads the adapter's current listener at click
     * time.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_news_title;
        TextView tv_news_like;
        TextView tv_news_time;
        ImageView iv_news_image;

        public MyViewHolder(View view) {
            super(view);
            tv_news_title = (TextView) view.findViewById(R.id.tv_news_title);
            tv_news_like = (TextView) view.findViewById(R.id.tv_news_like);
            tv_news_time = (TextView) view.findViewById(R.id.tv_news_time);
            iv_news_image = (ImageView) view.findViewById(R.id.iv_news_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // getLayoutPosition is read at click time, so the index reflects the row's
                        // current place, which callers use to index the adapter list.
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }
}
