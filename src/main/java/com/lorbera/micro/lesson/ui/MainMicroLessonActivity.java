/*
 * Hosts a two-tab screen, a course list and a preview-task list, in a ViewPager, with a term
 * picker above it. On start it requests the term list and posts EventBus code 300 with the id of
 * the chosen term as a string, or null when there are no terms. Picking a term in the picker
 * dialog posts code 300 again. The more-task popup posts code 500 with 1 or 2 and switches to the
 * preview tab, as does an incoming event with code 100. finish() saves the selected tab index to
 * UserPreferences, and the next launch with from 0 restores it.
 */
package com.lorbera.micro.lesson.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.TremListModel;
import com.lorbera.micro.lesson.ui.fragment.MicroLessonListFragment;
import com.lorbera.micro.lesson.ui.fragment.PreivewLessonFragment;
import com.lorbera.micro.lesson.ui.widget.tablayout.TabLayout;
import com.lorbera.micro.ui.RecordReadyActivity;
import com.lorbera.user.UserPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MainMicroLessonActivity extends BaseActivity {
    String TAG = "MainMicroLessonActivity_";
    private ViewPager vp_micro_lesson;
    private MyViewPagerAdappter myViewPagerAdappter;
    private TabLayout tab_micro_lesson;
    private Fragment[] fragments;
    private String[] titleArry;
    /**
     * Read from the "from" extra, defaulting to 0. A value of 0 restores the last saved tab; any
     * other value opens tab 0.
     */
    private int from;
    /**
     * Set to true when the order screen is opened from this page.
     */
    private boolean isPreview = false;
    public static final int LESSON_SIZE_IN_HOME = 3;

    @Override
    protected void getBundleExtras(Bundle extras) {
        from = extras.getInt("from", 0);
    }

    private TextView tv_my_lesson;
    private TextView tv_create;
    private ImageView im_more_task;
    /**
     * Term list shown by the picker and read by TremAdapter by position. It is replaced wholesale
     * by the server response.
     */
    private ArrayList<TremListModel> result;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_main_micro_lesson_layout;
    }

    /**
     * Becomes 1 only when the response marks some term as selected; that decides whether the first
     * term is used as a fallback.
     */
    private int isSeleted = 0;

    @Override
    protected void initViewsAndEvents() {
        // Starting with an empty list means a picker tap before the response arrives reaches
        // showDownPop, which returns because the size is 0.
        result = new ArrayList<>();
        tv_my_lesson = (TextView) $(R.id.tv_my_lesson);
        im_more_task = (ImageView) $(R.id.im_more_task);
        tv_create = (TextView) $(R.id.tv_create);

        im_more_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showPopwindowMore(v);
            }
        });
        // The term request is asynchronous, so setup continues here and the header text and 300
        // event come later from the callback.
        initLesson();
        titleArry = new String[]{"我的课程", "预习任务"};
        // The order must match titleArry and getPageTitle. Index 0 receives forwarded activity
        // results, and index 1 is the preview page targeted by every setCurrentItem(1).
        fragments = new Fragment[]{new MicroLessonListFragment(), new PreivewLessonFragment()};
        tab_micro_lesson = (TabLayout) $(R.id.tab_micro_lesson);
        vp_micro_lesson = (ViewPager) $(R.id.vp_micro_lesson);
        initTab(tab_micro_lesson, titleArry);

        myViewPagerAdappter = new MyViewPagerAdappter(getSupportFragmentManager());
        // With only two pages, a limit of 1 keeps both fragments alive while the user switches
        // tabs.
        vp_micro_lesson.setOffscreenPageLimit(1);
        vp_micro_lesson.setPageTransformer(false, null);
        vp_micro_lesson.setAdapter(myViewPagerAdappter);
        tab_micro_lesson.setupWithViewPager(vp_micro_lesson);
        initEvent();

        tab_micro_lesson.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab is chosen by its text, so this literal must equal the preview title. The
                // preview tab shows the more-task icon, and every other tab shows the create
                // button.
                if(tab.getText().equals("预习任务")){
                        im_more_task.setVisibility(View.VISIBLE);
                    tv_create.setVisibility(View.GONE);

                }else{
                        im_more_task.setVisibility(View.GONE);
                        tv_create.setVisibility(View.VISIBLE);
                }




            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // The saved index comes from finish(). For example, if the user left while on the preview
        // tab, index 1 is selected here on the next launch with from 0.
        if(from == 0) {
            tab_micro_lesson.getTabAt(UserPreferences.getHistoryPage()).select();
        }else{
            tab_micro_lesson.getTabAt(0).select();
        }
    }


    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        //切换到预习任务页

        if(eventCenter.getEventCode() == 100){

            // Both the pager and the tab are set, so the page and the tab indicator agree.
            vp_micro_lesson.setCurrentItem(1);
            tab_micro_lesson.getTabAt(1).select();
        }
    }



    /**
     * @Description: 初始化学期。
     */
    private void initLesson() {
        ApiLesson.getTremList(mContext, new ApiBase.ResponseMoldel<ArrayList<TremListModel>>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure only a message is shown, and result keeps its previous contents.
                mDialog.showMsgDialog(null, msg);
            }

            @Override
            public void onSuccess(ArrayList<TremListModel> response) {
                // The loop picks the first term whose flag is 1. For terms [A:0, B:1, C:1],
                // isSeleted becomes 1 at B, B's name and id are used, and C is never checked.
                result = response;
                if (result.size() > 0) {
                    //查找是否有已选择的学期
                    for (TremListModel model : result) {
                        if (model.getIfSeleted() == 1) {
                            isSeleted = 1;
                            tv_my_lesson.setText(model.getName());
                            EventBus.getDefault().post(new EventCenter<>(300,String.valueOf(model.getId())));
                            break;
                        } else {
                            isSeleted = 0;
                        }
                    }
                    // When no term is flagged, the first term is shown and its id is posted, so
                    // the list still loads for some term.
                    if (isSeleted != 1) {
                        tv_my_lesson.setText(result.get(0).getName());
                        EventBus.getDefault().post(new EventCenter<>(300,String.valueOf(result.get(0).getId())));
                    }

                } else {
                    // With no terms the placeholder text is set and the list loads without a term.
                    tv_my_lesson.setText("暂无学期");
                    EventBus.getDefault().post(new EventCenter<String>(300, null));
                }
            }
        });

    }


    /**
     * @Description: 初始化Tab选项卡。。
     */
    private void initTab(TabLayout tab_micro_lesson, String[] titleRawList) {
        // Adds one tab per title, in array order.
        for (int i = 0; i < titleRawList.length; i++) {
            tab_micro_lesson.addTab(tab_micro_lesson.newTab().setText(titleRawList[i]));
        }
    }

    /**
     * 初始化控件的点击事件。
     */
    private void initEvent() {
        $(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back runs the overridden finish(), which stores the selected tab first.
                finish();
            }
        });
        $(R.id.tv_my_lesson_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPreview = true;
                startActivity(new Intent(mContext, MyOrderActivity.class));
            }
        });
        //录制的微课。录视频
        $(R.id.ll_record_vedio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, RecordReadyActivity.class));
            }
        });
        $(R.id.ll_assign_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AssignTaskActivity.class));
            }
        });
        //选择学期
        $(R.id.ll_select_term).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null list opens the picker, but showDownPop does nothing for lists with
                // fewer than two terms.
                if (result != null) {
                    showDownPop();
                } else {
                    mToast.showMessage("暂无学期可选择");
                }

            }
        });
        //点击创建
        tv_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the native web page keyed "micro-create" with no extra arguments.
                FrameworkLibManager.getLibListener().startNativeWeb(mContext, "micro-create",null);
            }

        });





    }
    private AlertDialog dialog;
    /**
     * @Description: 显示学期选择弹窗。
     */
    private void showDownPop() {
        // With zero or one term there is nothing to choose, so no dialog appears.
        if(result.size()<=1){
            return;
        }

        if (result != null && result.size() > 0) {
            final View downview = LayoutInflater.from(mContext).inflate(R.layout.dia_trem, null);
            RecyclerView ry_trem = downview.findViewById(R.id.ry_trem);
            ry_trem.setLayoutManager(new LinearLayoutManager(mContext));
            // A new adapter is built on every open and reads the current result list.
            ry_trem.setAdapter(new TremAdapter());

            // The listener returns false from interception, so touches go on to the row click
            // listeners in TremHolder.
            ry_trem.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });
           // Kept in a field so a row click in TremHolder can dismiss the dialog that is currently
           // open.
           dialog = new AlertDialog.Builder(mContext).
                    setView(downview).create();

            dialog.show();

            // Cleared after show(), which is once the dialog window exists, so only the inflated
            // layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(null);

            // A tap outside the dialog cancels it without changing the term.
            dialog.setCanceledOnTouchOutside(true);

        }
    }

    class TremAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_trem, parent, false);
            TremHolder tremHolder = new TremHolder(inflate);
            return tremHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TremHolder h = ((TremHolder) holder);
            // The row text is the term name at the same index in result.
            h.tv_trem.setText(result.get(position).getName());
        }

        @Override
        public int getItemCount() {
            return result.size();
        }

        class TremHolder extends RecyclerView.ViewHolder {
            TextView tv_trem;

            public TremHolder(View itemView) {
                super(itemView);
                tv_trem = itemView.findViewById(R.id.tv_trem);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition maps the tapped row back to its term. The header text
                        // and the 300 event are then updated to that term, the same way initLesson
                        // does for the initial choice.
                        TremListModel tremListModel = result.get(TremHolder.this.getLayoutPosition());
                        tv_my_lesson.setText(tremListModel.getName());
                        EventBus.getDefault().post(new EventCenter<>(300,String.valueOf(tremListModel.getId())));
                        dialog.dismiss();
                    }
                });
            }
        }

    }


    /**
     * ViewPager的适配器
     */
    private class MyViewPagerAdappter extends FragmentPagerAdapter {

        public MyViewPagerAdappter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance. FragmentPagerAdapter calls getItem only when the
            // manager does not already hold a fragment for that position.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled as the course list and every other position as the preview
            // list. These must stay equal to titleArry and to the text compared in onTabSelected.
            if (position == 0) {
                return "我的课程";
            } else {
                return "预习任务";
            }

        }
    }

    /**
     * 设置窗口背景透明度
     */

    public static void setBackgroundAlpha(Activity context, float bgAlpha) {
        // The alpha applies to the whole activity window. Exactly 1 clears the dim flag, and any
        // other value, such as the 0.9 used by the popup, sets it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(lp);
    }


    /**
     * @Description: 显示本周、历史
     *
     */
    public void showPopwindowMore(View view) {
        // The window is dimmed while the popup is up, and the dismiss listener restores alpha 1.
        setBackgroundAlpha(this, 0.9f);
        View contentView = View.inflate(mContext, R.layout.popup_more_task, null);

        // A focusable popup takes touch input. The transparent background together with outside
        // touchability lets a tap outside dismiss it and so run the alpha reset.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAsDropDown(view, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(MainMicroLessonActivity.this, 1f);
            }
        });
        TextView tvHistory = contentView.findViewById(R.id.tv_history);
        TextView tvNow = contentView.findViewById(R.id.tv_now);
        tvHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //通知历史预习任务的更新数据
                EventBus.getDefault().post(new EventCenter<>(500, 2));
                // After code 500 with 2 (history) is posted, the preview tab is shown; the "now"
                // button below does the same with 1.
                vp_micro_lesson.setCurrentItem(1);
                tab_micro_lesson.getTabAt(1).select();
                popupWindow.dismiss();
            }
        });
        tvNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                EventBus.getDefault().post(new EventCenter<>(500, 1));
                //通知本周预习任务的更新数据
                vp_micro_lesson.setCurrentItem(1);
                tab_micro_lesson.getTabAt(1).select();
                popupWindow.dismiss();
            }
        });
    }


    //将onActivityResult的数据转给MicroLessonListFragment
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the course-list fragment at index 0 receives results; the preview fragment does
        // not.
        fragments[0].onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Saves the index of the selected tab. If no tab reports being selected, the stored value
        // is left unchanged.
        for(int i = 0; i < tab_micro_lesson.getTabCount(); i++) {
            if(tab_micro_lesson.getTabAt(i).isSelected()) {
                UserPreferences.setHistoryPage(i);
            }
        }
        super.finish();
    }


}
