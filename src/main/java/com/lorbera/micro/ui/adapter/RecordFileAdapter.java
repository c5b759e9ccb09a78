/*
 * Feeds a RecyclerView whose rows are all RecordModel objects, each naming its own row kind: a
 * header, a per-day date divider or a recording file. The header holds two tabs choosing original
 * or clipped files, a refresh icon, start and end date pickers and a MultiStateView showing the
 * load state carried by its model. The tab choice and chosen dates live in isOriginal, startTime
 * and endTime, exposed through getters, and the actions that should reload call
 * mActivity.loadFileList(). File rows are drawn according to isOriginal, and their option icon
 * reports taps to an OnItemClickListener.
 */
package com.lorbera.micro.ui.adapter;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.micro.model.RecordModel;
import com.lorbera.micro.record.R;
import com.lorbera.micro.ui.BaseRecordActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Load-status codes for the header row; onBindViewHolder hides the state view for status 0 and
     * hands any other status to MultiStateView.setViewState as is.
     */
    public static final int LAOD_STATUS_LOADING = 10; // 加载中
    public static final int LAOD_STATUS_ERROR = 11;// 加载失败
    public static final int LAOD_STATUS_EMPTY = 12;// 数据空状态
    public static final int LAOD_STATUS_SUCCESS = 13;// 加载成功

    /**
     * Returned by RecordModel.getViewType() and matched in onCreateViewHolder; any value other
     * than 1 or 2, not only 0, is laid out as a file row.
     */
    public static final int VIEW_TYPE_HEADER = 1;//头部
    public static final int VIEW_TYPE_TIME = 2;//时间按天分割线
    public static final int VIEW_TYPE_ITEM = 0;//录制文件item

    private BaseRecordActivity mActivity;
    private LayoutInflater mLayoutInflater;
    /**
     * Same list object the caller passed in, unless that was null; setList clears and refills it
     * in place, so the caller's list changes too.
     */
    private List<RecordModel> listData;
    private boolean isOriginal = true; // 当前列表状态， true：源文件 false： 已剪辑
    /**
     * Dates as yyyy-MM-dd strings from the date picker; null until chosen, and endTime is reset to
     * null when a new start makes it invalid.
     */
    private String startTime;
    private String endTime;
    /**
     * Pattern matches the strings built in onDateSet, so startTime and endTime parse back to local
     * midnight of that day.
     */
    private SimpleDateFormat simpleDateFormat;
    private OnItemClickListener mOnItemClickListener = null;

    public RecordFileAdapter(BaseRecordActivity activity, List<RecordModel> listData) {
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(mActivity);
        this.listData = listData;
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Does not notify the RecyclerView; rows change on screen only once the adapter is notified. A
     * null or empty list leaves listData empty, and since the header row is itself an entry of
     * this list, it disappears as well.
     */
    public void setList(List<RecordModel> list) {
        if (listData == null) {
            listData = new ArrayList<>();
        }
        listData.clear();
        if (list != null && list.size() > 0) {
            listData.addAll(list);
        }
    }

    public void setmOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Each row kind has its own layout and holder; onBindViewHolder casts holders by the same
        // view type, so the two must stay in step.
        if (viewType == VIEW_TYPE_HEADER) {//头部
            view = mLayoutInflater.inflate(R.layout.item_record_file_header, parent, false);
            holder = new ViewHolderHeader(view);
        } else if (viewType == VIEW_TYPE_TIME) {//时间项
            view = mLayoutInflater.inflate(R.layout.item_record_time, parent, false);
            holder = new ViewHolderTime(view);
        } else {//数据项
            view = mLayoutInflater.inflate(R.layout.item_record_file, parent, false);
            holder = new ViewHolderItem(view);
        }
        return holder;
    }


    @Override
    public int getItemViewType(int position) {
        // Only reached for positions below getItemCount, so listData is non-null here.
        return listData.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordModel model = listData.get(position);
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER) {
            ViewHolderHeader header = (ViewHolderHeader) holder;
            // Status 0 means no state to show, so the state view is collapsed.
            if (model.getLoadStatus() == 0) {
                header.multiStateView.setVisibility(View.GONE);
            } else {
                header.multiStateView.setVisibility(View.VISIBLE);
                header.multiStateView.setViewState(model.getLoadStatus());
            }
        } else if (viewType == VIEW_TYPE_TIME) {
            ViewHolderTime holderTime = (ViewHolderTime) holder;
            holderTime.tv_upload_time.setText("日期：" + model.getCreatedTimeYMD());
        } else {//数据项目
            bindItemView((ViewHolderItem) holder, model);
        }
    }

    /**
     * Holders are recycled across rows, so every branch sets status visibility, icon and
     * clickability again; leaving one out would carry the previous row's state over. In the
     * clipped list the option icon is always enabled; in the original list only status 2 enables
     * it, status 1 shows generating, and every other status, including 0, shows failed with a
     * white placeholder instead of the icon.
     */
    private void bindItemView(ViewHolderItem holder, RecordModel model) {
        holder.tvFileName.setText(model.getName());
        // Duration is treated as seconds, e.g. 125 gives "时长：02:05".
        holder.tvTime.setText("时长：" + parseTimeStr(model.getDuration()));
        if (!isOriginal) {
            holder.tvStatus.setVisibility(View.GONE);
            holder.ivOption.setImageResource(R.drawable.lesson_record_option);
            holder.ivOption.setClickable(true);
        } else {
            holder.tvStatus.setVisibility(View.VISIBLE);
            if (model.getStatus()==1) {
                holder.tvStatus.setText("课件生成中");
                holder.tvStatus.setTextColor(Color.parseColor("#FE5002"));
                holder.ivOption.setImageResource(R.color.white);
                holder.ivOption.setClickable(false);
            } else if(model.getStatus()==2){
                holder.tvStatus.setText("课件生成完成");
                holder.tvStatus.setTextColor(Color.parseColor("#00C250"));
                holder.ivOption.setImageResource(R.drawable.lesson_record_option);
                holder.ivOption.setClickable(true);
            } else {
                holder.tvStatus.setText("课件生成失败");
                holder.tvStatus.setTextColor(Color.parseColor("#FF1E1E"));
                holder.ivOption.setImageResource(R.color.white);
                holder.ivOption.setClickable(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, which keeps getItemViewType and onBindViewHolder from
        // touching it.
        return listData == null ? 0 : listData.size();
    }


    class ViewHolderItem extends RecyclerView.ViewHolder {
        private TextView tvFileName;
        private TextView tvStatus;
        private TextView tvTime;
        private ImageView ivOption;

        public ViewHolderItem(View view) {
            super(view);
            tvFileName = view.findViewById(R.id.tvFileName);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvTime = view.findViewById(R.id.tvTime);
            ivOption = view.findViewById(R.id.ivOption);
            // getLayoutPosition counts header and date rows too, so the pos passed to
            // onClickOption indexes listData directly rather than counting files. The listener is
            // read at click time, so setting it after rows exist still works.
            ivOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onClickOption(v, getLayoutPosition());
                }
            });
        }

    }

    class ViewHolderTime extends RecyclerView.ViewHolder {
        private TextView tv_upload_time;

        public ViewHolderTime(View view) {
            super(view);
            tv_upload_time = view.findViewById(R.id.tv_upload_time);
        }
    }

    class ViewHolderHeader extends RecyclerView.ViewHolder {

        private TabLayout mTabLayout;
        private MultiStateView multiStateView;
        private ImageView iv_refresh;
        private TextView tv_start_time;
        private TextView tv_end_time;

        public ViewHolderHeader(View view) {
            super(view);
            iv_refresh = view.findViewById(R.id.iv_refresh);
            tv_start_time = view.findViewById(R.id.tv_start_time);
            tv_end_time = view.findViewById(R.id.tv_end_time);
            mTabLayout = view.findViewById(R.id.tablayout);
            multiStateView = view.findViewById(R.id.multiStateView);
            // Tabs are built before the selection listener is added, so TabLayout's automatic
            // selection of the first added tab reaches no listener and building the header starts
            // no load.
            setTabs(mTabLayout);
            addTabSelectedListener(mTabLayout);
            iv_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads with the current tab and dates unchanged.
                    mActivity.loadFileList();
                }
            });
            tv_start_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both date views are passed so choosing a start date can clear an end date
                    // that no longer fits.
                    getPickupTime(tv_start_time, tv_end_time, true);
                }
            });
            tv_end_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPickupTime(tv_start_time, tv_end_time, false);
                }
            });

        }
    }

    // 开始与结束日期之间允许的最大间隔（毫秒）
    int TIME_MILLIS_FIFTEEN = 14 * 24 * 60 * 60 * 1000;

    /**
     * Splits seconds into whole minutes and remainder, padding each below 10 with a leading zero:
     * 65 gives "01:05", 600 gives "10:00". Minutes are not capped, so 6000 gives "100:00".
     */
    protected String parseTimeStr(int time) {
        StringBuilder builder = new StringBuilder();
        int min = time / 60;
        int sec = time % 60;

        if (min < 10) {
            builder.append("0" + min);
        } else {
            builder.append(min);
        }
        builder.append(":");
        if (sec < 10) {
            builder.append("0" + sec);
        } else {
            builder.append(sec);
        }

        return builder.toString();
    }

    /**
     * Tab 0 lists original files and tab 1 clipped ones, matching onTabSelected, which sets
     * isOriginal from position 0. Only tab 0 is styled selected here, agreeing with isOriginal
     * starting as true.
     */
    private void setTabs(final TabLayout tabLayout) {
        ArrayList<String> tabs = new ArrayList<>();
        tabs.add("源文件");
        tabs.add("已剪辑");

        for (int i = 0; i < tabs.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = LayoutInflater.from(mActivity).inflate(R.layout.tab_item_record, null);
            tab.setCustomView(view);
            TextView tv_tab = view.findViewById(R.id.tv_tab);
            tv_tab.setText(tabs.get(i));
            View view_icon = view.findViewById(R.id.view_icon);
            if (i == 0) {
                setTabLayoutTextStyle(tv_tab, true);
                view_icon.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_record_tab_1));
            } else {
                setTabLayoutTextStyle(tv_tab, false);
                view_icon.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_record_tab_0));
            }
            tabLayout.addTab(tab);

        }


    }

    private void addTabSelectedListener(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {


            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tv_tab = view.findViewById(R.id.tv_tab);
                setTabLayoutTextStyle(tv_tab, true);
                View view_icon = view.findViewById(R.id.view_icon);
                view_icon.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_record_tab_1));
                // Set before loadFileList so rows bound after the reload use the newly chosen
                // mode.
                isOriginal = tab.getPosition() == 0 ? true : false;
                mActivity.loadFileList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tv_tab = view.findViewById(R.id.tv_tab);
                setTabLayoutTextStyle(tv_tab, false);
                View view_icon = view.findViewById(R.id.view_icon);
                view_icon.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_record_tab_0));
            }

            // Tapping the current tab does nothing, so it never reloads.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Bold with the default color marks the selected tab, normal with the gray color the others;
     * setTabs and both tab callbacks use it so the styles agree.
     */
    private void setTabLayoutTextStyle(TextView tv, boolean isSelect) {
        if (isSelect) {
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv.setTextColor(mActivity.getResources().getColor(R.color.text_default_color));
        } else {
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv.setTextColor(mActivity.getResources().getColor(R.color.text_default_color_gray));
        }
    }

    /**
     * Opens a date picker preset to the stored date for that side, or today. The start picker
     * can't go past now; once a start exists, the end picker is limited to the range from the
     * start to the earlier of start plus TIME_MILLIS_FIFTEEN and now. That limit is 14 days of
     * 86,400,000 ms, i.e. 1,209,600,000 ms, which fits in an int.
     */
    private void getPickupTime(final TextView tv_start_time, final TextView tv_end_time, final boolean isStartTime) {


        Calendar calendar = getCalendar(isStartTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // DatePicker months count from 0, so index 2 plus 1 becomes "03"; with day 5 this
                // yields "<year>-03-05", the form simpleDateFormat parses.
                month = month + 1;
                String s = year + "-" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day);
                if (isStartTime) {
                    tv_start_time.setText(s);
                } else {
                    tv_end_time.setText(s);
                }

                // Picking a start never reloads; an end date before the new start or more than the
                // limit after it is cleared, so the user must pick an end again, which is what
                // triggers the load.
                if (isStartTime) {
                    startTime = s;
                    try {
                        if (!TextUtils.isEmpty(endTime)) {
                            long endTimeLong = simpleDateFormat.parse(endTime).getTime();
                            long startTimeLong = simpleDateFormat.parse(startTime).getTime();
                            if (endTimeLong < startTimeLong) {
                                endTime = null;
                                tv_end_time.setText("");
                            }
                            if (endTimeLong - startTimeLong > TIME_MILLIS_FIFTEEN) {
                                endTime = null;
                                tv_end_time.setText("");
                            }
                        }
                    } catch (ParseException e) {
                        // On a parse failure this is only logged and endTime keeps its value.
                        e.printStackTrace();
                    }
                } else {
                    // The list reloads only when both dates are set; an end picked with no start
                    // is stored and waits.
                    endTime = s;
                    if (!TextUtils.isEmpty(startTime)) {
                        mActivity.loadFileList();
                    }
                }
            }
        }, year, month, day);

        DatePicker datePicker = dialog.getDatePicker();
        if (isStartTime) {
            datePicker.setMaxDate(System.currentTimeMillis());

        } else {
            if (TextUtils.isEmpty(startTime)) {
                datePicker.setMaxDate(System.currentTimeMillis());
            } else {
                try {
                    long startTimeLong = simpleDateFormat.parse(startTime).getTime();
                    datePicker.setMinDate(startTimeLong);
                    // startTimeLong is a long, so adding the int limit happens in long arithmetic;
                    // capping at now keeps future days unselectable even for a recent start.
                    long endTimeMax = Math.min(startTimeLong + TIME_MILLIS_FIFTEEN, System.currentTimeMillis());
                    datePicker.setMaxDate(endTimeMax);
                } catch (ParseException e) {
                    // If parsing fails, no bounds at all are set on the end picker.
                    e.printStackTrace();
                }
            }

        }
        dialog.show();
    }

    /**
     * Falls back to the current time when the chosen side has no date or its string fails to
     * parse, so the picker opens on a real day.
     */
    private Calendar getCalendar(boolean isStartTime) {
        Calendar calendar = Calendar.getInstance();

        if (isStartTime) {
            if (!TextUtils.isEmpty(startTime)) {
                try {
                    calendar.setTime(simpleDateFormat.parse(startTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!TextUtils.isEmpty(endTime)) {
                try {
                    calendar.setTime(simpleDateFormat.parse(endTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return calendar;
    }

    /**
     * pos is the adapter position from getLayoutPosition, which equals the index into the
     * adapter's list, header and date rows included.
     */
    public interface OnItemClickListener {
        public void onClickOption(View view, int pos);
    }
}
