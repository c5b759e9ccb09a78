/*
 * Binds a list of RepositoryModel records to two RecyclerView row layouts: a three-thumbnail
 * layout for rows whose type is not 6 and whose image list holds more than one URL, and a
 * single-image layout for every other row. getItemViewType picks the layout, onCreateViewHolder
 * inflates it into the matching holder, and onBindViewHolder fills in the title, counts, images
 * and status. A shared edit flag set through setEdit decides whether row checkboxes show. It also
 * decides whether a row tap toggles the checkbox or goes to the item-click listener. Widths
 * computed once in the constructor from the display size are applied to every holder's containers.
 */
package com.lorbera.repository.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.repository.R;
import com.lorbera.repository.model.RepositoryModel;
import com.lorbera.repository.ui.widget.CenterAlignImageSpan;

import java.util.List;

/**
 * The item list is held by BaseAdapter and read through getList(). This class adds the two row
 * layouts, edit mode and the two callbacks on top of it.
 */
public class RepositoryUploadAdapter extends BaseAdapter<RepositoryModel, RecyclerView.ViewHolder> {

    private String TAG = "RepositoryUploadAdapter";
    /**
     * View-type codes returned by getItemViewType. Only ITEM_TYPE_MORE_PIC selects the multi-image
     * layout; any other value falls back to the single-image layout in both onCreateViewHolder and
     * onBindViewHolder.
     */
    public final int ITEM_TYPE_MORE_PIC = 1;
    public final int ITEM_TYPE_OTHER = 2;

    private LayoutInflater mLayoutInflater;
    private Context mContext = null;
    /**
     * Width in pixels of each of the three thumbnail slots in the multi-image row, fixed at
     * construction.
     */
    private int imageViewWidth;
    /**
     * Side length in pixels of the square file-type icon drawn before titles.
     */
    private int iconSize;
    private int displayWidth;
    /**
     * Edit mode shows the checkboxes and makes a row tap toggle its checkbox instead of reporting
     * a click. It is read at bind time and again on every tap.
     */
    private boolean isEdit;

    public interface OnItemClickListener {
        /**
         * 列表item点击监听
         * @param position 当前点击item的下标
         */
        void onItemClick(int position);
    }

    private OnItemClickListener mOnItemClickListener = null;

    /**
     * Receives the adapter position and the new state whenever a row checkbox's checked state
     * changes, including changes made by a row tap in edit mode.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(int position, boolean isChecked);
    }

    private OnCheckedChangeListener mOnCheckedChangeListener = null;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.mOnCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Sizes are computed once here, so every holder created later shares them. Each thumbnail gets
     * a third of the width left after 48dp is subtracted from the display width. For example, on a
     * 1080px display where 48dp converts to 144px, each thumbnail is (1080 - 144) / 3 = 312px, and
     * integer division drops any remainder.
     */
    public RepositoryUploadAdapter(Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        iconSize = DensityUtil.dip2px(mContext, 17);
        displayWidth = DensityUtil.getDisplayWidth(mContext);
        imageViewWidth = (displayWidth - DensityUtil.dip2px(mContext, 48)) / 3;
    }

    /**
     * The holder class built here must match the class onBindViewHolder casts to for the same view
     * type, which is why both methods test against ITEM_TYPE_MORE_PIC in the same way.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType != ITEM_TYPE_MORE_PIC) {
            view = mLayoutInflater.inflate(R.layout.item_repository_other_upload, parent, false);
            return new ItemOnePicViewHolder(view);
        } else {
            view = mLayoutInflater.inflate(R.layout.item_repository_more_pic_upload, parent, false);
            return new ItemMorePicViewHolder(view);
        }
    }

    /**
     * Uses the same view-type rule as onCreateViewHolder to know which holder it received. Every
     * visible element is set on every bind, including hiding the ones a row does not need, because
     * recycled holders keep whatever a previous row left in them.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RepositoryModel data = getList().get(position);
        int itemViewType = getItemViewType(position);

        if (itemViewType != ITEM_TYPE_MORE_PIC) {
            ItemOnePicViewHolder onePicViewHolder = (ItemOnePicViewHolder) holder;
            // The checked state is restored from the model's isCheck() on each bind rather than
            // kept in the recycled view.
            if (isEdit) {
                onePicViewHolder.cb_upload.setVisibility(View.VISIBLE);
                onePicViewHolder.cb_upload.setChecked(data.isCheck());
            } else {
                onePicViewHolder.cb_upload.setVisibility(View.GONE);
            }
            onePicViewHolder.tv_title.setText(getTitleTxt(data));
            onePicViewHolder.tv_view_num.setText(RepositoryHomeAdapter.getNumStr(data.getViewNum()));
            onePicViewHolder.tv_collection_num.setText(RepositoryHomeAdapter.getNumStr(data.getCollectionNum()));

            // Type 6 rows always show the image area and the play overlay, even without a URL.
            // When no URL exists, the loader is still called with null and the placeholder colour
            // rather than leaving the view untouched.
            if (data.getType() == 6) { //视频
                onePicViewHolder.rl_pic_container.setVisibility(View.VISIBLE);
                onePicViewHolder.iv_video_play.setVisibility(View.VISIBLE);
                List<String> imageURLs = data.getImageURLs();
                if (imageURLs == null || imageURLs.size() <= 0) {
                    ImageLoaderHelper.displayImage(null, onePicViewHolder.iv_pic, R.color.repository_image_bg);
                } else {
                    ImageLoaderHelper.displayImage(data.getImageURLs().get(0), onePicViewHolder.iv_pic, R.color.repository_image_bg);
                }
                onePicViewHolder.tv_title.setMinLines(2);
            } else { //图片
                onePicViewHolder.iv_video_play.setVisibility(View.GONE);

                List<String> imageURLs = data.getImageURLs();
                // Without an image the picture area is hidden and the title's minimum height drops
                // to one line. With an image the title keeps two lines, the same as video rows.
                if (imageURLs == null || imageURLs.size() == 0) {
                    onePicViewHolder.rl_pic_container.setVisibility(View.GONE);
                    onePicViewHolder.tv_title.setMinLines(1);
                } else {
                    onePicViewHolder.rl_pic_container.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.displayImage(data.getImageURLs().get(0), onePicViewHolder.iv_pic, R.color.repository_image_bg);
                    onePicViewHolder.tv_title.setMinLines(2);
                }
            }

            setStatus(data, onePicViewHolder.tv_status);
        } else { //多图
            ItemMorePicViewHolder morePicViewHolder = (ItemMorePicViewHolder) holder;
            if (isEdit) {
                morePicViewHolder.cb_upload.setVisibility(View.VISIBLE);
                morePicViewHolder.cb_upload.setChecked(data.isCheck());
            } else {
                morePicViewHolder.cb_upload.setVisibility(View.GONE);
            }
            morePicViewHolder.tv_title.setText(getTitleTxt(data));
            morePicViewHolder.tv_view_num.setText(RepositoryHomeAdapter.getNumStr(data.getViewNum()));
            morePicViewHolder.tv_collection_num.setText(RepositoryHomeAdapter.getNumStr(data.getCollectionNum()));

            // getItemViewType only routes a row here when its list is non-null and holds at least
            // two URLs, so indexes 0 and 1 are in range. Index 2 is read only in the branch that
            // handles three or more URLs.
            int imageSize = data.getImageURLs().size();
            if (imageSize == 2) { //只存在两张图
                morePicViewHolder.iv_more_pic_1.setVisibility(View.VISIBLE);
                morePicViewHolder.iv_more_pic_2.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the third slot occupying its space in the
                // layout.
                morePicViewHolder.rl_more_pic_3.setVisibility(View.INVISIBLE);
                ImageLoaderHelper.displayImage(data.getImageURLs().get(0), morePicViewHolder.iv_more_pic_1, R.color.repository_image_bg);
                ImageLoaderHelper.displayImage(data.getImageURLs().get(1), morePicViewHolder.iv_more_pic_2, R.color.repository_image_bg);
            } else {
                morePicViewHolder.iv_more_pic_1.setVisibility(View.VISIBLE);
                morePicViewHolder.iv_more_pic_2.setVisibility(View.VISIBLE);
                morePicViewHolder.rl_more_pic_3.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayImage(data.getImageURLs().get(0), morePicViewHolder.iv_more_pic_1, R.color.repository_image_bg);
                ImageLoaderHelper.displayImage(data.getImageURLs().get(1), morePicViewHolder.iv_more_pic_2, R.color.repository_image_bg);
                ImageLoaderHelper.displayImage(data.getImageURLs().get(2), morePicViewHolder.iv_more_pic_3, R.color.repository_image_bg);

                // The hint over the third thumbnail counts the images not shown. With 5 URLs it
                // reads "2 +", and with exactly 3 it is hidden.
                if (imageSize == 3) {
                    morePicViewHolder.tv_more_pic_hint.setVisibility(View.GONE);
                } else {
                    morePicViewHolder.tv_more_pic_hint.setVisibility(View.VISIBLE);
                    morePicViewHolder.tv_more_pic_hint.setText((imageSize - 3) + " +");
                }
            }

            setStatus(data, morePicViewHolder.tv_status);
        }

    }

    /**
     * Hides the status label when the model has no state name. Otherwise it shows the label and
     * colours it with the model's state colour, used as a colour resource id.
     */
    private void setStatus(RepositoryModel data, TextView tv_status) {
        String stateName = data.getStateName();
        if (TextUtils.isEmpty(stateName)) {
            tv_status.setVisibility(View.GONE);
        } else {
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText(stateName);
            int stateColor = data.getStateColor();
            // The label's first text colours are saved in its tag once, before any state colour
            // overwrites them. A recycled label that was recoloured for one row can then be
            // restored for a row whose colour is 0.
            if (tv_status.getTag() == null) {
                tv_status.setTag(tv_status.getTextColors());
            }
            // Zero means no colour resource; the text colour then returns to the layout's default.
            if (stateColor != 0) {
                tv_status.setTextColor(mContext.getResources().getColor(stateColor));
            } else {
                tv_status.setTextColor((ColorStateList) tv_status.getTag());
            }
        }
    }

    /**
     * Type 6 is checked first, so such rows use the single-image layout whatever their image
     * count. Other types need more than one URL for the multi-image layout, so null, empty and
     * one-URL lists all fall back to ITEM_TYPE_OTHER.
     */
    @Override
    public int getItemViewType(int position) {
        RepositoryModel data = getList().get(position);
        if (data.getType() == 6) {
            return ITEM_TYPE_OTHER;
        }
        List<String> imageURLs = data.getImageURLs();
        if (imageURLs != null && imageURLs.size() > 1) {
            return ITEM_TYPE_MORE_PIC;
        }
        return ITEM_TYPE_OTHER;
    }

    /**
     * Only stores the flag. Rows already on screen keep their checkbox visibility until they are
     * rebound, while taps read the new value at once.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * Types 1 to 4 map to a small file icon placed before the name. Any other type returns the
     * name unchanged as plain text.
     */
    private CharSequence getTitleTxt(RepositoryModel data) {
        int iconId = 0;
        switch (data.getType()) {
            case 1:
                iconId = R.drawable.repository_pdf_small;
                break;
            case 2:
                iconId = R.drawable.repository_word_small;
                break;
            case 3:
                iconId = R.drawable.repository_ppt_small;
                break;
            case 4:
                iconId = R.drawable.repository_excel_small;
                break;
        }
        if (iconId == 0) {
            return data.getName();
        }

        // The image span covers the six characters of "[icon]" so the icon is drawn in their
        // place. The following space stays as text and separates the icon from the name.
        String titleStr = "[icon] " + data.getName();
        //创建一个 SpannableString对象
        SpannableString sb = new SpannableString(titleStr);

        Drawable drawable = mContext.getResources().getDrawable(iconId);
        // An image span sizes its drawable from the drawable's bounds, so the bounds are set here
        // to a square of iconSize pixels.
        drawable.setBounds(0, 0, iconSize, iconSize);
        CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        //用ImageSpan替换titleStr前面6个字符[icon]
        sb.setSpan(imageSpan, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Holder for the multi-image layout. Its content container is set to the full display width,
     * and each of the three thumbnail slots is given imageViewWidth.
     */
    class ItemMorePicViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_content_container;
        TextView tv_title;
        TextView tv_view_num;
        TextView tv_collection_num;
        ImageView iv_more_pic_1;
        ImageView iv_more_pic_2;
        ImageView iv_more_pic_3;
        RelativeLayout rl_more_pic_3;
        TextView tv_more_pic_hint;
        TextView tv_status;
        CheckBox cb_upload;

        public ItemMorePicViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            tv_view_num = view.findViewById(R.id.tv_view_num);
            tv_collection_num = view.findViewById(R.id.tv_collection_num);
            iv_more_pic_1 = view.findViewById(R.id.iv_more_pic_1);
            iv_more_pic_2 = view.findViewById(R.id.iv_more_pic_2);
            iv_more_pic_3 = view.findViewById(R.id.iv_more_pic_3);
            rl_more_pic_3 = view.findViewById(R.id.rl_more_pic_3);
            tv_more_pic_hint = view.findViewById(R.id.tv_more_pic_hint);
            tv_status = view.findViewById(R.id.tv_status);
            cb_upload = view.findViewById(R.id.cb_upload);
            ll_content_container = view.findViewById(R.id.ll_content_container);

            ViewGroup.LayoutParams layoutParams = ll_content_container.getLayoutParams();
            layoutParams.width = displayWidth;
            ll_content_container.setLayoutParams(layoutParams);

            layoutParams = iv_more_pic_1.getLayoutParams();
            layoutParams.width = imageViewWidth;
            iv_more_pic_1.setLayoutParams(layoutParams);

            layoutParams = iv_more_pic_2.getLayoutParams();
            layoutParams.width = imageViewWidth;
            iv_more_pic_2.setLayoutParams(layoutParams);

            layoutParams = rl_more_pic_3.getLayoutParams();
            layoutParams.width = imageViewWidth;
            rl_more_pic_3.setLayoutParams(layoutParams);

            // The click handlers read isEdit and the listeners at tap time, so later calls to
            // setEdit or the setters take effect without recreating holders. getLayoutPosition
            // reports the row's position in the current layout.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode the tap flips the checkbox, which in turn fires the checkbox
                    // listener below, and the item-click callback is skipped.
                    if (isEdit) {
                        boolean checked = cb_upload.isChecked();
                        cb_upload.setChecked(!checked);
                        return;
                    }
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });

            // Forwards each checked-state change with the holder's current layout position. If no
            // listener is set, the change is not reported.
            cb_upload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mOnCheckedChangeListener != null) {
                        mOnCheckedChangeListener.onCheckedChanged(getLayoutPosition(), isChecked);
                    }
                }
            });
        }
    }

    /**
     * Holder for the single-image layout, used by video rows and by rows with at most one image.
     * Only the content container's width is fixed here; the picture area is shown or hidden during
     * binding.
     */
    class ItemOnePicViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_view_num;
        TextView tv_collection_num;
        ImageView iv_pic;
        RelativeLayout rl_pic_container;
        ImageView iv_video_play;
        TextView tv_status;
        CheckBox cb_upload;
        RelativeLayout rl_content_container;

        public ItemOnePicViewHolder(View view) {
            super(view);
            rl_pic_container = view.findViewById(R.id.rl_pic_container);
            tv_title = view.findViewById(R.id.tv_title);
            tv_view_num = view.findViewById(R.id.tv_view_num);
            tv_collection_num = view.findViewById(R.id.tv_collection_num);
            tv_status = view.findViewById(R.id.tv_status);
            iv_pic = view.findViewById(R.id.iv_pic);
            iv_video_play = view.findViewById(R.id.iv_video_play);
            cb_upload = view.findViewById(R.id.cb_upload);
            rl_content_container = view.findViewById(R.id.rl_content_container);

            ViewGroup.LayoutParams layoutParams = rl_content_container.getLayoutParams();
            layoutParams.width = displayWidth;
            rl_content_container.setLayoutParams(layoutParams);

            // Handles taps the same way as the multi-image holder: in edit mode the tap toggles
            // the checkbox, otherwise the position goes to the item-click listener if one is set.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEdit) {
                        boolean checked = cb_upload.isChecked();
                        cb_upload.setChecked(!checked);
                        return;
                    }
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });

            // Reports each checked-state change with the current layout position through the
            // shared listener, the same as in the multi-image holder.
            cb_upload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mOnCheckedChangeListener != null) {
                        mOnCheckedChangeListener.onCheckedChanged(getLayoutPosition(), isChecked);
                    }
                }
            });
        }
    }

}
