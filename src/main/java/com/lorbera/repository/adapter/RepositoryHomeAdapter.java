/*
 * Binds items from BaseAdapter's list into two row layouts, a one-picture row and a multi-picture
 * row, and sends row taps to one listener with the layout position. getItemViewType chooses the
 * layout from the item's type and its image URL count. onBindViewHolder repeats the same choice to
 * cast the holder, so the two must keep agreeing. Titles of file items get a small type icon drawn
 * in front of the name through an image span, and view and collection counts are shortened with
 * getNumStr. The icon size and the shared thumbnail width are computed once in the constructor.
 */
package com.lorbera.repository.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.repository.R;
import com.lorbera.repository.model.RepositoryModel;
import com.lorbera.repository.ui.widget.CenterAlignImageSpan;

import java.util.List;

public class RepositoryHomeAdapter extends BaseAdapter<RepositoryModel, RecyclerView.ViewHolder> {
    private String TAG = "RepositoryHomeAdapter";
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Edge length in pixels of the title icon, taken from 17 dp; getTitleTxt uses it as the
     * drawable's bounds.
     */
    private int iconSize;
    private int imageViewWidth;

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder.
     */
    public final int ITEM_TYPE_MORE_PIC = 1;
    public final int ITEM_TYPE_OTHER = 2;

    public interface OnItemClickListener {
        void onItemClick(int position);

    }

    private OnItemClickListener mOnItemClickListener = null;

    public RepositoryHomeAdapter(Context context) {
        super(context);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        iconSize = DensityUtil.dip2px(mContext, 17);
        // Three thumbnails share the display width left after 48 dp is taken off. For example, on
        // a 1080 px display where 48 dp comes to 144 px, each gets (1080 - 144) / 3 = 312 px,
        // rounded down by integer division.
        imageViewWidth = (DensityUtil.getDisplayWidth(mContext) - DensityUtil.dip2px(mContext, 48)) / 3;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than ITEM_TYPE_MORE_PIC gets the one-picture layout, so
        // ITEM_TYPE_OTHER is handled by this default branch.
        if (viewType != ITEM_TYPE_MORE_PIC) {
            View view = mLayoutInflater.inflate(R.layout.item_repository_other, parent, false);
            return new ItemOnePicViewHolder(view);

        } else {
            View view = mLayoutInflater.inflate(R.layout.item_repository_more_pic, parent, false);
            return new ItemMorePicViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RepositoryModel model = getList().get(position);
        if (getItemViewType(position) != ITEM_TYPE_MORE_PIC) {
            ItemOnePicViewHolder viewHolder = (ItemOnePicViewHolder) holder;
            viewHolder.tv_title.setText(getTitleTxt(model));
            viewHolder.tv_view_num.setText(getNumStr(model.getViewNum()));
            viewHolder.tv_collection_num.setText(getNumStr(model.getCollectionNum()));
            // Type 6 items always show the picture area and the play overlay. With no URL, null is
            // passed to the loader together with the background color resource, and the title
            // keeps at least two lines.
            if ((model.getType() == 6)) {
                viewHolder.rl_pic_container.setVisibility(View.VISIBLE);
                viewHolder.iv_video_play.setVisibility(View.VISIBLE);
                List<String> urls = model.getImageURLs();
                if (urls != null && urls.size() > 0) {
                    ImageLoaderHelper.displayImage(model.getImageURLs().get(0), viewHolder.iv_pic, R.color.repository_image_bg);
                } else {
                    ImageLoaderHelper.displayImage(null, viewHolder.iv_pic, R.color.repository_image_bg);
                }
                // Min lines and visibilities are set in every branch because holders are recycled,
                // and values left from an earlier item would otherwise carry over.
                viewHolder.tv_title.setMinLines(2);
            } else {
                viewHolder.iv_video_play.setVisibility(View.GONE);
                List<String> urls = model.getImageURLs();
                // Items that are not type 6 reach this holder with zero or one URL. Zero hides the
                // picture area and drops the title to one line; one shows the single picture.
                if (urls == null || urls.size() == 0) {
                    viewHolder.rl_pic_container.setVisibility(View.GONE);
                    viewHolder.tv_title.setMinLines(1);
                } else {
                    viewHolder.rl_pic_container.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.displayImage(model.getImageURLs().get(0), viewHolder.iv_pic, R.color.repository_image_bg);
                    viewHolder.tv_title.setMinLines(2);
                }
            }
        } else {
            ItemMorePicViewHolder viewHolder = (ItemMorePicViewHolder) holder;
            viewHolder.tv_title.setText(getTitleTxt(model));
            viewHolder.tv_view_num.setText(getNumStr(model.getViewNum()));
            viewHolder.tv_collection_num.setText(getNumStr(model.getCollectionNum()));
            // getItemViewType sends only items that are not type 6 and have two or more URLs here,
            // so the list is non-null and count is at least 2.
            int count = model.getImageURLs().size();
            // Three or more URLs fill all three slots with the first three images; any further
            // images are only counted in the hint.
            if (count != 2) {
                viewHolder.iv_more_pic_1.setVisibility(View.VISIBLE);
                viewHolder.iv_more_pic_2.setVisibility(View.VISIBLE);
                viewHolder.rl_more_pic_3.setVisibility(View.VISIBLE);

                ImageLoaderHelper.displayImage(model.getImageURLs().get(0), viewHolder.iv_more_pic_1, R.color.repository_image_bg);
                ImageLoaderHelper.displayImage(model.getImageURLs().get(1), viewHolder.iv_more_pic_2, R.color.repository_image_bg);
                ImageLoaderHelper.displayImage(model.getImageURLs().get(2), viewHolder.iv_more_pic_3, R.color.repository_image_bg);
                if (count == 3) {
                    viewHolder.tv_more_pic_hint.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_more_pic_hint.setVisibility(View.VISIBLE);
                    // For example, 5 URLs show the first three images and the hint "2 +", while
                    // exactly 3 hides the hint.
                    viewHolder.tv_more_pic_hint.setText((count - 3)+" +");
                }
            } else {
                viewHolder.iv_more_pic_1.setVisibility(View.VISIBLE);
                viewHolder.iv_more_pic_2.setVisibility(View.VISIBLE);
                // With exactly two URLs the third slot is INVISIBLE rather than GONE, so it still
                // keeps its space in the row.
                viewHolder.rl_more_pic_3.setVisibility(View.INVISIBLE);

                ImageLoaderHelper.displayImage(model.getImageURLs().get(0), viewHolder.iv_more_pic_1, R.color.repository_image_bg);
                ImageLoaderHelper.displayImage(model.getImageURLs().get(1), viewHolder.iv_more_pic_2, R.color.repository_image_bg);
            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        RepositoryModel model = getList().get(position);
        int type;
        // Type 6 always uses the one-picture layout whatever its URLs. Other items need more than
        // one URL for the multi-picture layout, so 1 URL gives ITEM_TYPE_OTHER and 2 give
        // ITEM_TYPE_MORE_PIC.
        if ((model.getType() == 6)) {
            type = ITEM_TYPE_OTHER;
        } else {
            List<String> urls = model.getImageURLs();
            if (urls == null || urls.size() <= 1) {
                type = ITEM_TYPE_OTHER;
            } else {
                type = ITEM_TYPE_MORE_PIC;
            }
        }
        return type;
    }

    class ItemOnePicViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_pic_container;
        TextView tv_title;
        TextView tv_view_num;
        ImageView iv_pic;
        ImageView iv_video_play;
        TextView tv_collection_num;

        public ItemOnePicViewHolder(View view) {
            super(view);
            rl_pic_container = (RelativeLayout) view.findViewById(R.id.rl_pic_container);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_view_num = (TextView) view.findViewById(R.id.tv_view_num);
            tv_collection_num = (TextView) view.findViewById(R.id.tv_collection_num);

            iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            iv_video_play = (ImageView) view.findViewById(R.id.iv_video_play);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    class ItemMorePicViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_view_num;
        TextView tv_collection_num;
        ImageView iv_more_pic_1;
        ImageView iv_more_pic_2;
        ImageView iv_more_pic_3;
        RelativeLayout rl_more_pic_3;
        TextView tv_more_pic_hint;

        public ItemMorePicViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_view_num = (TextView) view.findViewById(R.id.tv_view_num);
            tv_collection_num = (TextView) view.findViewById(R.id.tv_collection_num);

            iv_more_pic_1 = (ImageView) view.findViewById(R.id.iv_more_pic_1);
            iv_more_pic_2 = (ImageView) view.findViewById(R.id.iv_more_pic_2);
            iv_more_pic_3 = (ImageView) view.findViewById(R.id.iv_more_pic_3);

            rl_more_pic_3 = (RelativeLayout) view.findViewById(R.id.rl_more_pic_3);
            tv_more_pic_hint = (TextView) view.findViewById(R.id.tv_more_pic_hint);

            // Each thumbnail slot gets the width computed in the constructor once, when the holder
            // is created, not on every bind.
            ViewGroup.LayoutParams params1 = iv_more_pic_1.getLayoutParams();
            params1.width = imageViewWidth;
            iv_more_pic_1.setLayoutParams(params1);

            ViewGroup.LayoutParams params2 = iv_more_pic_2.getLayoutParams();
            params2.width = imageViewWidth;
            iv_more_pic_2.setLayoutParams(params2);

            ViewGroup.LayoutParams params3 = rl_more_pic_3.getLayoutParams();
            params3.width = imageViewWidth;
            rl_more_pic_3.setLayoutParams(params3);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Null counts show as "0", and values below 10000 print as they are. Larger values are divided
     * by 10000, with the remainder dropped, and given the suffix 万, so 9999 gives "9999" and 25000
     * gives "2万".
     */
    public static String getNumStr(Integer num) {
        if (num == null) {
            return "0";
        } else {
            int intValue = num.intValue();
            if (intValue < 10000) {
                return String.valueOf(num);
            } else {
                return intValue / 10000 + "万";
            }

        }
    }

    /**
     * Types 1 to 4 pick the small pdf, word, ppt or excel drawable; any other type returns the
     * plain name with no span.
     */
    private CharSequence getTitleTxt(final RepositoryModel model) {
        int resourceId = 0;
        int intValue = model.getType();
        switch (intValue) {
            case 1:
                resourceId = R.drawable.repository_pdf_small;
                break;
            case 2:
                resourceId = R.drawable.repository_word_small;
                break;
            case 3:
                resourceId = R.drawable.repository_ppt_small;
                break;
            case 4:
                resourceId = R.drawable.repository_excel_small;
                break;
        }
        String content = "";
        if (resourceId == 0) {
            content = model.getName();
            return content;
        } else {
            // the "[icon]" placeholder (6 chars) is replaced by the file type icon
            content = "[icon] " + model.getName();
            SpannableString spannableString = new SpannableString(content);
            Drawable drawable = mContext.getResources().getDrawable(resourceId);
            // A drawable's bounds start empty, so they are set here to an iconSize square; without
            // them the span would draw nothing.
            drawable.setBounds(0, 0, iconSize, iconSize);
            CenterAlignImageSpan span = new CenterAlignImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // The end index 6 is exclusive, so the span covers exactly the placeholder and the
            // following space stays as a gap before the name. This index must change if the
            // placeholder text changes.
            spannableString.setSpan(span, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

}
