/*
 * Binds each circle post into an item_circle row: avatar, name, time, comment and like counts,
 * delete, collect and like state, text, media and the comment thread. Media takes one of three
 * forms: a video cover in a landscape or portrait frame, a single image whose frame is picked only
 * after Glide decodes it, or a grid of several images in a nested RecyclerView. The comment views
 * are rebuilt from scratch on each bind. Row actions go to the listener given to
 * setOnItemClickListener, which must be set before any click, while taps on grid photos open
 * PhotoPagerActivity directly.
 */
package com.lorbera.schoollife.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.ui.widgets.roundimage.RoundedImageView;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.schoollife.R;
import com.lorbera.schoollife.model.CircleDetailModel;
import com.lorbera.schoollife.model.CommentModal;
import com.lorbera.schoollife.model.CommentSecModal;
import com.lorbera.schoollife.utils.ArrayUtil;
import com.lorbera.schoollife.utils.DisplayUtil;

import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

public class SchoolCircleAdapter extends BaseAdapter<CircleDetailModel, SchoolCircleAdapter.MyViewHolder> {
    /**
     * Used to inflate rows and comment views, load images with Glide, build nested photo adapters
     * and start the photo pager.
     */
    private Context mContext;
    /**
     * Stays null until setOnItemClickListener is called, and every click handler below calls it
     * without a null check.
     */
    private OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public SchoolCircleAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets RecyclerView attach the row itself
        // while the parent's layout params still apply.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_circle, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Keeps this holder out of reuse, so the late Glide callback and the comment views added
        // below stay with the post they were built for.
        holder.setIsRecyclable(false);
        final CircleDetailModel circleDetailModel = getList().get(position);
        //头像
        ImageLoaderHelper.displayImage(circleDetailModel.getTeacherImage(), holder.iv_user_head, 0);
        //姓名
        holder.tv_cir_name.setText(circleDetailModel.getTeacherName());
        //时间
        holder.tv_cir_mes.setText(circleDetailModel.getCreatedOn());


        //评论数
        if (!ArrayUtil.isEmpty(circleDetailModel.getCommentFirstList())) {
            // Only first-level comments are counted: two comments carrying three replies between
            // them show "2".
            holder.tv_pinglun_num.setText(String.format("%d", circleDetailModel.getCommentFirstList().size()));
            // The filled icon marks a post that has comments, and c_with is used when it has none.
            holder.iv_pinglun.setImageResource(R.drawable.c_with2);
        } else {
            holder.tv_pinglun_num.setText("");
            holder.iv_pinglun.setImageResource(R.drawable.c_with);
        }

        //点赞数
        holder.tv_like_num.setText(circleDetailModel.getLikeCount() == 0 ? "" : String.valueOf(circleDetailModel.getLikeCount()));

        // Comparing from the literal side means a null canDelete hides the delete icon instead of
        // throwing; only "1" shows it.
        if ("1".equals(circleDetailModel.getCanDelete())) {
            holder.iv_delete.setVisibility(View.VISIBLE);
        } else {
            holder.iv_delete.setVisibility(View.GONE);
        }

        //收藏
        if (TextUtils.isEmpty(circleDetailModel.getIfCollected())) {
            // A null or empty ifCollected hides the whole collect area. Otherwise "1" shows the
            // filled icon and any other value shows the outline.
            holder.ll_collect.setVisibility(View.GONE);
        } else {
            if (circleDetailModel.getIfCollected().equals("1")) {
                holder.iv_collect.setImageResource(R.drawable.c_collection2);
            } else {
                holder.iv_collect.setImageResource(R.drawable.c_collection);
            }
            holder.ll_collect.setVisibility(View.VISIBLE);
        }

        //点赞
        if (circleDetailModel.getIfLike().equals("1")) {
            // Only "1" shows the filled like icon; every other value shows the outline.
            holder.iv_like.setImageResource(R.drawable.c_like2);
        } else {
            holder.iv_like.setImageResource(R.drawable.c_like);
        }
        //文本
        if (TextUtils.isEmpty(circleDetailModel.getText())) {
            // With no text, the whole content block is hidden, not just left blank.
            holder.ll_content.setVisibility(View.GONE);
        } else {
            holder.tv_content.setText(circleDetailModel.getText());
            holder.ll_content.setVisibility(View.VISIBLE);
        }

        //类型为"1"时不展示查看详情
        if ("1".equals(circleDetailModel.getType())) {
            holder.ll_see_detail.setVisibility(View.GONE);
        } else {
            holder.ll_see_detail.setVisibility(View.VISIBLE);
        }

        // A file with a non-empty path takes priority over imageList, so a post with both is shown
        // as a video. The file's path must not be null, since isEmpty is called on it.
        if (circleDetailModel.getFile() != null && !circleDetailModel.getFile().getFile_path().isEmpty()) {
            //视频：宽大于高时用横向区域，否则用竖向区域
            if (circleDetailModel.getFile().getFile_width() > circleDetailModel.getFile().getFile_height()) {
                // The cover is loaded from the file name. A 1280x720 file takes this landscape
                // branch, while a square or 720x1280 file falls to the portrait branch below.
                // Because the cover is disabled, its see-big-photo listener does not fire, so only
                // the play icon responds.
                ImageLoaderHelper.displayImage(circleDetailModel.getFile().getFile_name(), holder.iv_one_pic, 0);
                holder.fl_one_pic.setVisibility(View.VISIBLE);
                holder.iv_one_play.setVisibility(View.VISIBLE);
                holder.iv_one_pic.setEnabled(false);
                holder.fl_one_pic2.setVisibility(View.GONE);
            } else {
                ImageLoaderHelper.displayImage(circleDetailModel.getFile().getFile_name(), holder.iv_one_pic2, 0);
                holder.fl_one_pic.setVisibility(View.GONE);
                holder.iv_one_pic2.setEnabled(false);
                holder.iv_one_play2.setVisibility(View.VISIBLE);
                holder.fl_one_pic2.setVisibility(View.VISIBLE);
            }
        } else if (circleDetailModel.getImageList() != null && circleDetailModel.getImageList().size() > 0) {
            if (circleDetailModel.getImageList().size() == 1) {
                //单张图片：按图片宽高选择展示区域
                final String imageUrl = circleDetailModel.getImageList().get(0);
                // The frame depends on the image's shape, which is only known once Glide decodes
                // the bitmap, so the choice happens in the callback. Until then this bind makes
                // neither single-image frame visible. The image is fetched here to be measured and
                // again by ImageLoaderHelper to be shown.
                Glide.with(mContext).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // A 600x800 image goes to the portrait frame, while an 800x600 or square
                        // one goes to the landscape frame. In both cases the play icon is hidden
                        // because this is a still image.
                        if (resource.getWidth() < resource.getHeight()) {
                            holder.fl_one_pic2.setVisibility(View.VISIBLE);
                            holder.iv_one_play2.setVisibility(View.GONE);
                            holder.fl_one_pic.setVisibility(View.GONE);
                            ImageLoaderHelper.displayImage(imageUrl, holder.iv_one_pic2, 0);
                        } else {
                            holder.fl_one_pic2.setVisibility(View.GONE);
                            holder.iv_one_play.setVisibility(View.GONE);
                            holder.fl_one_pic.setVisibility(View.VISIBLE);
                            ImageLoaderHelper.displayImage(imageUrl, holder.iv_one_pic, 0);
                        }
                    }
                });
                // The multi-image grid is hidden for a single image; it is shown only in the
                // branch below.
                holder.ll_pic.setVisibility(View.GONE);
            } else {
                //展示照片
                holder.recyclerview.setNestedScrollingEnabled(false);
                // Each bind builds a new PhotoAdapter and layout manager for the nested grid.
                final PhotoAdapter adapter = new PhotoAdapter(mContext);
                adapter.setList(circleDetailModel.getImageList());
                // Four images get 2 columns, giving a 2x2 block. Any other count gets 3 columns,
                // so 5 images fill a row of 3 and then a row of 2.
                int size = circleDetailModel.getImageList().size() == 4 ? 2 : 3;
                GridLayoutManager layoutManager = new GridLayoutManager(mContext, size);
                // The previous decoration is removed first so that offsets from earlier binds do
                // not add up; spaceItem is kept on the holder for exactly this.
                if (holder.spaceItem != null) {
                    holder.recyclerview.removeItemDecoration(holder.spaceItem);
                }
                // The 8dp gap is converted to pixels for the current screen density.
                holder.spaceItem = new SpaceItem(DisplayUtil.dip2px(mContext, 8), circleDetailModel.getImageList().size());
                holder.recyclerview.addItemDecoration(holder.spaceItem);
                holder.recyclerview.setLayoutManager(layoutManager);
                holder.recyclerview.setAdapter(adapter);
                holder.fl_one_pic.setVisibility(View.GONE);
                holder.fl_one_pic2.setVisibility(View.GONE);
                holder.ll_pic.setVisibility(View.VISIBLE);
                adapter.setmOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int p) {
                        // Opens the pager at the tapped index with the full image list and
                        // deletion turned off. These extras keys are the ones the photo picker
                        // library reads.
                        Intent intent = new Intent(mContext, PhotoPagerActivity.class);
                        intent.putExtra("current_item", p);
                        intent.putStringArrayListExtra("photos", circleDetailModel.getImageList());
                        intent.putExtra("show_delete", false);
                        mContext.startActivity(intent);
                    }
                });
            }
        } else {
            // With no file and no images, all three media areas are hidden.
            holder.fl_one_pic.setVisibility(View.GONE);
            holder.fl_one_pic2.setVisibility(View.GONE);
            holder.ll_pic.setVisibility(View.GONE);
        }

        //评论
        if (circleDetailModel.getCommentFirstList() != null && circleDetailModel.getCommentFirstList().size() > 0) {
            // Previously added comment views are cleared so that a rebind does not duplicate the
            // thread.
            holder.ll_comment.removeAllViews();
            for (int i = 0; i < circleDetailModel.getCommentFirstList().size(); i++) {
                // Each first-level comment gets its own item_comment layout, and its replies are
                // appended inside that layout below the comment text.
                LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_comment, null);
                TextView tv_content_txt = (TextView) view.findViewById(R.id.tv_content_txt);
                // The name and text are HTML-escaped before being wrapped in the font tag, so user
                // input such as "a<b" shows literally and is not parsed as markup.
                tv_content_txt.setText(Html.fromHtml("<font color='#149EFF'>"
                        + htmlText(circleDetailModel.getCommentFirstList().get(i).getFirstName()) + ": </font>"
                        + htmlText(circleDetailModel.getCommentFirstList().get(i).getText())));
                // The loop index is copied into a final local because the anonymous click
                // listeners below must capture it.
                final int finalI = i;
                if (circleDetailModel.getCommentFirstList().get(i).getCommentSecondList() != null && circleDetailModel.getCommentFirstList().get(i).getCommentSecondList().size() > 0) {
                    for (int j = 0; j < circleDetailModel.getCommentFirstList().get(i).getCommentSecondList().size(); j++) {
                        View view1 = LayoutInflater.from(mContext).inflate(R.layout.item_sec_comment, null);
                        TextView tv_content_txt1 = (TextView) view1.findViewById(R.id.tv_content_txt);
                        // Each reply line shows the sender and recipient names in the highlight
                        // colour, joined by the fixed reply word, followed by the reply text.
                        tv_content_txt1.setText(Html.fromHtml("<font color='#149EFF'>"
                                + htmlText(circleDetailModel.getCommentFirstList().get(i).getCommentSecondList().get(j).getFromName()) + "</font> 回复 <font color='#149EFF'>"
                                + htmlText(circleDetailModel.getCommentFirstList().get(i).getCommentSecondList().get(j).getToName()) + ": </font>"
                                + htmlText(circleDetailModel.getCommentFirstList().get(i).getCommentSecondList().get(j).getText())));
                        view.addView(view1);

                        // Tapping a reply reports its parent first-level comment's id and author,
                        // the same as tapping that comment. The position passed is the comment's
                        // index in the list, not the row position.
                        view1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnItemClickListener.onAddSecCommentClick(circleDetailModel.getCommentFirstList(), circleDetailModel.getCommentFirstList().get(finalI).getId(), circleDetailModel.getCommentFirstList().get(finalI).getUserId(), finalI);
                            }
                        });
                    }
                }

                tv_content_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onAddSecCommentClick(circleDetailModel.getCommentFirstList(), circleDetailModel.getCommentFirstList().get(finalI).getId(), circleDetailModel.getCommentFirstList().get(finalI).getUserId(), finalI);
                    }
                });
                holder.ll_comment.addView(view);
            }
            // The comment header and list appear only when there is at least one first-level
            // comment.
            holder.tv_pinglun.setVisibility(View.VISIBLE);
            holder.ll_comment.setVisibility(View.VISIBLE);
        } else {
            holder.tv_pinglun.setVisibility(View.GONE);//评论
            holder.ll_comment.setVisibility(View.GONE);//评论
        }

    }

    /**
     * String.valueOf turns a null into the text "null", so a missing name shows as that word
     * instead of throwing. htmlEncode then escapes characters such as <, >, & and quotes.
     */
    private static String htmlText(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * Every callback receives the row's adapter position, except onAddSecCommentClick, which
     * receives the comment list, the first-level comment's id and author id, and that comment's
     * index.
     */
    public interface OnItemClickListener {
        //删除
        void onDeleteClick(int position);

        //查看大图
        void onSeeBigPhotoClick(int position);

        //点赞
        void onLikeClick(int position);

        //分享
        void onShareClick(int position);

        //评论
        void onPingLunClick(int position);

        //收藏
        void onCollectClick(int position);

        //视频
        void onVideoClick(int position);

        //回复
        void onAddSecCommentClick(List<CommentModal> commentModals, String commentId, String userId,int position);

        //查看详情
        void onSeeDetailClick(int position);
    }

    /**
     * Looks up all row views once and attaches fixed click listeners here. The listeners read
     * getAdapterPosition when clicked, so they report the row's current position, or -1 if the row
     * is no longer bound.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView iv_user_head;//头像
        TextView tv_cir_name;//名称
        TextView tv_cir_mes;//时间
        TextView tv_pinglun_num;//评论数量
        TextView tv_like_num;//点赞的数量
        ImageView iv_collect;//收藏
        LinearLayout ll_like;//点赞
        ImageView iv_like;//点赞
        LinearLayout ll_pinglun;//评论
        LinearLayout ll_share;//分享
        LinearLayout ll_see_detail;
        TextView tv_see_detail;
        LinearLayout ll_content;
        TextView tv_content;
        LinearLayout ll_comment;
        View tv_pinglun;
        ImageView iv_one_pic;//一张图片
        LinearLayout ll_pic;//展示图片
        RecyclerView recyclerview;
        FrameLayout fl_one_pic;//一张图片或视频（横向）
        FrameLayout fl_one_pic2;//一张图片或视频（竖向）
        ImageView iv_one_pic2;//一张图片（竖向）
        ImageView iv_one_play;//播放图标
        ImageView iv_one_play2;//播放图标
        ImageView iv_delete;//删除
        LinearLayout ll_collect;//收藏区域
        ImageView iv_pinglun;//评论
        /**
         * Holds the decoration last added to the nested grid so the next bind can remove it.
         */
        SpaceItem spaceItem;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_user_head = (RoundedImageView) itemView.findViewById(R.id.iv_user_head);
            tv_cir_name = (TextView) itemView.findViewById(R.id.tv_cir_name);
            tv_cir_mes = (TextView) itemView.findViewById(R.id.tv_cir_mes);
            tv_pinglun_num = (TextView) itemView.findViewById(R.id.tv_pinglun_num);
            tv_like_num = (TextView) itemView.findViewById(R.id.tv_like_num);
            iv_collect = (ImageView) itemView.findViewById(R.id.iv_collect);
            ll_like = (LinearLayout) itemView.findViewById(R.id.ll_like);
            iv_like = (ImageView) itemView.findViewById(R.id.iv_like);
            ll_pinglun = (LinearLayout) itemView.findViewById(R.id.ll_pinglun);
            ll_share = (LinearLayout) itemView.findViewById(R.id.ll_share);
            ll_see_detail = (LinearLayout) itemView.findViewById(R.id.ll_see_detail);
            tv_see_detail = (TextView) itemView.findViewById(R.id.tv_see_detail);
            ll_content = (LinearLayout) itemView.findViewById(R.id.ll_content);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            ll_comment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            tv_pinglun = itemView.findViewById(R.id.tv_pinglun);
            iv_one_pic = (ImageView) itemView.findViewById(R.id.iv_one_pic);
            ll_pic = (LinearLayout) itemView.findViewById(R.id.ll_pic);
            recyclerview = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            fl_one_pic = (FrameLayout) itemView.findViewById(R.id.fl_one_pic);
            fl_one_pic2 = (FrameLayout) itemView.findViewById(R.id.fl_one_pic2);
            iv_one_pic2 = (ImageView) itemView.findViewById(R.id.iv_one_pic2);
            iv_one_play = (ImageView) itemView.findViewById(R.id.iv_one_play);
            iv_one_play2 = (ImageView) itemView.findViewById(R.id.iv_one_play2);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            ll_collect = (LinearLayout) itemView.findViewById(R.id.ll_collect);
            iv_pinglun = (ImageView) itemView.findViewById(R.id.iv_pinglun);

            ll_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onCollectClick(getAdapterPosition());
                }
            });
            ll_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onLikeClick(getAdapterPosition());
                }
            });
            ll_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onPingLunClick(getAdapterPosition());
                }
            });
            ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onShareClick(getAdapterPosition());
                }
            });
            // Both play icons report onVideoClick, and both single-image views report
            // onSeeBigPhotoClick.
            iv_one_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onVideoClick(getAdapterPosition());
                }
            });
            iv_one_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onVideoClick(getAdapterPosition());
                }
            });
            iv_one_play2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onVideoClick(getAdapterPosition());
                }
            });
            iv_one_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onSeeBigPhotoClick(getAdapterPosition());

                }
            });
            iv_one_pic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onSeeBigPhotoClick(getAdapterPosition());
                }
            });
            tv_see_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onSeeDetailClick(getAdapterPosition());
                }
            });
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onDeleteClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Gives every grid cell the same left and bottom gap and no top or right gap, so the first
     * column is also inset from the left edge.
     */
    public class SpaceItem extends RecyclerView.ItemDecoration {
        private int space;
        private int size;

        public SpaceItem(int space, int size) {
            this.space = space;
            this.size = size;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // With the 8dp gap at a density of 3, each cell gets 24px on the left and 24px below.
            outRect.left = space;
            outRect.bottom = space;
        }
    }


}
