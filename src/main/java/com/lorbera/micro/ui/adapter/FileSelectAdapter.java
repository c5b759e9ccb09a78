/*
 * Drives a RecyclerView of recording files where each RecordModel's own view type picks its row: a
 * header row, a date-label row, or a file row. The header row holds two tabs, a start/end date
 * pair opened through DatePickerDialog, and a MultiStateView showing a load status. Choosing a tab
 * sets isOriginal, and completing a date range sets startTime and endTime. Both then call
 * initData() on the owning FileSelectActivity, which can read that state through isOriginal(),
 * getStartTime() and getEndTime(). isOriginal also decides how each file row shows its status and
 * whether its option button is enabled.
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
import android.widget.TextView;

import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.micro.model.RecordModel;
import com.lorbera.micro.record.R;
import com.lorbera.micro.ui.FileSelectActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //记录类型
    public static final int VIEW_TYPE_ITEM = 0;
    /**
     * The values compared against RecordModel.getViewType(); any other value, including
     * VIEW_TYPE_ITEM, is created and bound as a file row.
     */
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_TIME = 2;
    //初始化 正在加载
    public static final int LAOD_STATUS_LOADING = 10;
    //初始化 请求错误
    public static final int LAOD_STATUS_ERROR = 11;
    //初始化 数据为空
    public static final int LAOD_STATUS_EMPTY = 12;
    //初始化 请求成功
    public static final int LAOD_STATUS_SUCCESS = 13;

    /**
     * Typed as FileSelectActivity rather than a plain Context so tab and date changes can call its
     * initData().
     */
    private FileSelectActivity context;
    private LayoutInflater mLayoutInflater;

    /**
     * The list handed in by the caller is used directly, so setList clears and refills that same
     * caller-owned list whenever it is non-null.
     */
    private List<RecordModel> listData;

    /**
     * Both hold "yyyy-MM-dd" text built in onDateSet and stay null until the matching picker is
     * confirmed; picking a new start can reset endTime to null.
     */
    private String startTime;
    private String endTime;

    /**
     * Its pattern matches the text onDateSet builds, so startTime and endTime can be parsed back
     * into millis for range checks and picker limits.
     */
    private SimpleDateFormat simpleDateFormat;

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
     * True while the first tab is the selected one; it starts true to match setTabs, which styles
     * tab 0 as selected.
     */
    private boolean isOriginal = true;

    /**
     * May stay null, in which case option clicks are ignored.
     */
    private OnItemClickListener mOnItemClickListener = null;

    // 可选日期区间上限：14天
    int TIME_MILLIS_FIFTEEN = 1000 * 60 * 60 * 24 * 14;

    public FileSelectAdapter(FileSelectActivity context, List<RecordModel> listData) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.listData = listData;
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * A null adapter list is replaced with a new ArrayList first; null or empty input leaves the
     * list empty rather than keeping old rows.
     */
    public void setList(List<RecordModel> datas) {
        if (listData == null) {
            listData = new ArrayList<>();
        }
        listData.clear();
        if (datas != null && datas.size() > 0) {
            listData.addAll(datas);
        }
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The type comes from getItemViewType, i.e. from the model at that position.
        if (type == VIEW_TYPE_HEADER) {
            View view = mLayoutInflater.inflate(R.layout.item_file_select_header, viewGroup, false);
            return new ViewHolderHeader(view);
        } else if (type == VIEW_TYPE_TIME) {
            View view = mLayoutInflater.inflate(R.layout.item_file_select_time, viewGroup, false);
            return new ViewHolderTime(view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_record_file_list, viewGroup, false);
            return new ViewHolderItem(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header and date-label rows are ordinary entries of listData, so positions count them
        // together with the file rows.
        RecordModel recordModel = listData.get(position);
        return recordModel.getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        RecordModel recordModel = listData.get(i);
        int viewType = getItemViewType(i);
        if (viewType == VIEW_TYPE_HEADER) {
            ViewHolderHeader headerHolder = (ViewHolderHeader) viewHolder;
            // A load status of 0 hides the state view; any other value is passed unchanged to
            // setViewState.
            if (recordModel.getLoadStatus() == 0) {
                headerHolder.multiStateView.setVisibility(View.GONE);
            } else {
                headerHolder.multiStateView.setVisibility(View.VISIBLE);
                headerHolder.multiStateView.setViewState(recordModel.getLoadStatus());
            }
        } else if (viewType == VIEW_TYPE_TIME) {
            ViewHolderTime timeHolder = (ViewHolderTime) viewHolder;
            // Labels a group of files with the model's creation date, e.g. "日期：" followed by
            // getCreatedTimeYMD().
            timeHolder.tv_upload_time.setText("日期：" + recordModel.getCreatedTimeYMD());
        } else {
            ViewHolderItem itemHolder = (ViewHolderItem) viewHolder;
            bindItemView(itemHolder, recordModel);
        }
    }

    /**
     * On the edited tab the status text is hidden and the option is always enabled. On the
     * original tab, status 1 shows generating and disables the option, and 2 shows done and
     * enables it. Any other value shows failed and disables it, with disabled options drawn in
     * white.
     */
    private void bindItemView(ViewHolderItem holder, RecordModel recordModel) {
        holder.tvFileName.setText(recordModel.getName());
        holder.tvTime.setText("时长：" + parseTimeStr(recordModel.getDuration()));

        if (!isOriginal) {
            holder.tvStatus.setVisibility(View.GONE);

            holder.tvOption.setEnabled(true);
            holder.tvOption.setTextColor(Color.parseColor("#149EFF"));
        } else {
            holder.tvStatus.setVisibility(View.VISIBLE);

            if (recordModel.getStatus() == 1) {
                holder.tvStatus.setText("课件生成中");
                holder.tvStatus.setTextColor(Color.parseColor("#FE5002"));

                holder.tvOption.setEnabled(false);
                holder.tvOption.setTextColor(Color.parseColor("#FFFFFF"));
            } else if (recordModel.getStatus() == 2) {
                holder.tvStatus.setText("课件生成完成");
                holder.tvStatus.setTextColor(Color.parseColor("#00C250"));

                holder.tvOption.setEnabled(true);
                holder.tvOption.setTextColor(Color.parseColor("#149EFF"));
            } else {
                holder.tvStatus.setText("课件生成失败");
                holder.tvStatus.setTextColor(Color.parseColor("#FF1E1E"));

                holder.tvOption.setEnabled(false);
                holder.tvOption.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return listData == null ? 0 : listData.size();
    }

    /**
     * The option click listener is attached once per holder, and the position is read at click
     * time so recycled holders report their current row.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {
        private TextView tvFileName;
        private TextView tvStatus;
        private TextView tvTime;
        private TextView tvOption;

        public ViewHolderItem(View view) {
            super(view);
            tvFileName = (TextView) view.findViewById(R.id.tvFileName);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvOption = (TextView) view.findViewById(R.id.tvOption);

            tvOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // The reported position indexes listData including header and date rows,
                        // so the receiver must look it up in that same list.
                        mOnItemClickListener.onClickOption(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    class ViewHolderTime extends RecyclerView.ViewHolder {
        private TextView tv_upload_time;

        public ViewHolderTime(View view) {
            super(view);
            tv_upload_time = (TextView) view.findViewById(R.id.tv_upload_time);
        }
    }

    /**
     * Tabs and listeners are built only when the holder is created; onBindViewHolder updates only
     * multiStateView, so the date texts are set only by the picker callbacks.
     */
    class ViewHolderHeader extends RecyclerView.ViewHolder {
        private TabLayout mTabLayout;
        private MultiStateView multiStateView;

        private TextView tv_start_time;
        private TextView tv_end_time;

        public ViewHolderHeader(View view) {
            super(view);
            tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
            tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);

            mTabLayout = (TabLayout) view.findViewById(R.id.tablayout);
            multiStateView = (MultiStateView) view.findViewById(R.id.multiStateView);

            setTabs(mTabLayout);
            addTabSelectedListener(mTabLayout);

            tv_start_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPickupTime(tv_start_time, tv_end_time, true);
                }
            });

            tv_end_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPickupTime(tv_start_time, tv_end_time, false);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onClickOption(View view, int pos);
    }

    /**
     * Converts seconds to zero-padded minutes and seconds, e.g. 125 gives 2 min 5 s, "02:05";
     * minutes are not capped, so 6000 gives "100:00".
     */
    protected String parseTimeStr(int time) {
        int minute = time / 60;
        int second = time % 60;
        StringBuffer timeStr = new StringBuffer();
        timeStr.append(minute < 10 ? "0" + minute : minute);
        timeStr.append(":");
        timeStr.append(second < 10 ? "0" + second : second);
        return timeStr.toString();
    }

    /**
     * Builds the two tabs with a custom layout. Only tab 0 gets the bold style and the selected
     * background, matching the initial isOriginal value.
     */
    private void setTabs(TabLayout mTabLayout) {
        List<String> tabList = new ArrayList<>();
        tabList.add("源文件");
        tabList.add("已剪辑");
        for (int i = 0; i < tabList.size(); i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            View tabView = LayoutInflater.from(context).inflate(R.layout.tab_item_record, null);
            tab.setCustomView(tabView);
            TextView tv_tab = (TextView) tabView.findViewById(R.id.tv_tab);
            tv_tab.setText(tabList.get(i));
            View view_icon = (View) tabView.findViewById(R.id.view_icon);
            if (i == 0) {
                setTabLayoutTextStyle(tv_tab, true);
                view_icon.setBackground(context.getResources().getDrawable(R.drawable.bg_record_tab_1));
            } else {
                setTabLayoutTextStyle(tv_tab, false);
                view_icon.setBackground(context.getResources().getDrawable(R.drawable.bg_record_tab_0));
            }

            mTabLayout.addTab(tab);
        }
    }

    /**
     * Restyling happens through each tab's custom view, so it depends on setTabs having set one
     * for every tab.
     */
    private void addTabSelectedListener(TabLayout mTabLayout) {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                TextView tv_tab = (TextView) tabView.findViewById(R.id.tv_tab);
                setTabLayoutTextStyle(tv_tab, true);
                View view_icon = tabView.findViewById(R.id.view_icon);
                view_icon.setBackground(context.getResources().getDrawable(R.drawable.bg_record_tab_1));

                // Position 0 means the original-files tab; the flag is set before initData so the
                // activity can read the new value.
                isOriginal = tab.getPosition() == 0;
                context.initData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                TextView tv_tab = (TextView) tabView.findViewById(R.id.tv_tab);
                setTabLayoutTextStyle(tv_tab, false);
                View view_icon = tabView.findViewById(R.id.view_icon);
                view_icon.setBackground(context.getResources().getDrawable(R.drawable.bg_record_tab_0));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Bold with the default color marks the selected tab; normal with the gray color marks the
     * other one.
     */
    private void setTabLayoutTextStyle(TextView view, boolean isSelect) {
        if (isSelect) {
            view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            view.setTextColor(context.getResources().getColor(R.color.text_default_color));
        } else {
            view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            view.setTextColor(context.getResources().getColor(R.color.text_default_color_gray));
        }
    }

    /**
     * Opens a date dialog for either the start or the end field. The dialog starts on the date
     * already chosen for that field, or on today, and updates the text and the stored range when
     * confirmed.
     */
    private void getPickupTime(final TextView tv_start_time, final TextView tv_end_time, final boolean isStratTime) {
        Calendar calendar = getCalendar(isStratTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so 1 is added before formatting; for example
                // month index 2 and day 7 become "-03-07".
                month = month + 1;
                String text = year + "-" + (month < 10 ? "0" + month : month) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                if (isStratTime) {
                    tv_start_time.setText(text);
                } else {
                    tv_end_time.setText(text);
                }
                // A new start date clears the end date when the end is earlier or more than 14
                // days (1,209,600,000 ms) later. For example, an end 15 days after the start
                // differs by 1,296,000,000 ms and is cleared, while exactly 14 days is kept.
                // Choosing a start never reloads.
                if (isStratTime) {
                    startTime = text;
                    try {
                        if (!TextUtils.isEmpty(endTime)) {
                            long end = simpleDateFormat.parse(endTime).getTime();
                            long start = simpleDateFormat.parse(startTime).getTime();
                            if (end < start) {
                                endTime = null;
                                tv_end_time.setText("");
                            }
                            // 14天
                            if ((end - start) > TIME_MILLIS_FIFTEEN) {
                                endTime = null;
                                tv_end_time.setText("");
                            }
                        }

                    } catch (ParseException e) {
                        // A parse failure only logs, leaving the end date unchanged.
                        e.printStackTrace();
                    }
                } else {
                    // Only confirming an end date while a start exists calls initData, so a reload
                    // needs both dates.
                    endTime = text;
                    if (!TextUtils.isEmpty(startTime)) {
                        context.initData();
                    }
                }
            }
        }, year, month, dayOfMonth);

        // The start picker cannot go past today. The end picker is limited to today when no start
        // exists, otherwise from the start up to the earlier of start plus 14 days and now.
        DatePicker datePicker = dialog.getDatePicker();
        if (isStratTime) {
            datePicker.setMaxDate(System.currentTimeMillis());
        } else {
            if (TextUtils.isEmpty(startTime)) {
                datePicker.setMaxDate(System.currentTimeMillis());
            } else {
                try {
                    long start = simpleDateFormat.parse(startTime).getTime();
                    datePicker.setMinDate(start);
                    datePicker.setMaxDate(Math.min(start + TIME_MILLIS_FIFTEEN, System.currentTimeMillis()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        dialog.show();
    }

    /**
     * Gives a calendar on the stored date for the chosen field, or on now when that date is empty
     * or fails to parse.
     */
    private Calendar getCalendar(boolean isStratTime){
        Calendar calendar = Calendar.getInstance();
        if (isStratTime) {
            if (!TextUtils.isEmpty(startTime)){
                try {
                    calendar.setTime(simpleDateFormat.parse(startTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else {
            if (!TextUtils.isEmpty(endTime)){
                try {
                    calendar.setTime(simpleDateFormat.parse(endTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return calendar;
    }
}
