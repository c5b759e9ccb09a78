/*
 * Shows a class's duty schedule, the current rotation text, and each team with its students'
 * avatars and names. The schedule is laid out as one column per day, showing weekday, day of month
 * and duty group. The class id arrives as a string extra and is parsed once. onResume then starts
 * three independent requests; each callback fills its own part of the screen, in whatever order
 * they finish. The title bar's edit link opens PublishDutyActivity with the class id and the
 * rotation id from the last successful rule response, or -1 if none has arrived yet.
 */
package com.lorbera.schoollife.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.schoollife.R;
import com.lorbera.schoollife.api.ApiClean;
import com.lorbera.schoollife.model.DutyModel;
import com.lorbera.schoollife.model.TeamModel;
import com.lorbera.schoollife.model.TeamStudentModel;
import com.lorbera.schoollife.model.TurnModel;
import com.lorbera.schoollife.model.WeekCleanModel;
import com.lorbera.schoollife.utils.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class DutyListActivity extends BaseActivity {

    private LinearLayout ll_team_view;
    private LinearLayout ll_date;
    private LinearLayout ll_group;
    private LinearLayout ll_week;
    private TextView tv_Turn;

    /**
     * Rebuilt from scratch on each schedule response; updateTopView renders entry i into the same
     * position of the three parallel rows.
     */
    private List<DutyModel> mListDuty = new ArrayList<>();
    private int mClazzId;
    private TurnModel mCurrentTurnModel;

    /**
     * Puts the class id as a String, which is the form getBundleExtras casts and parses.
     */
    public static void startActivity(Context context, String clazzId){
        Intent intent = new Intent(context, DutyListActivity.class);
        intent.putExtra("clazzId", clazzId);
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // A missing or non-numeric extra makes parseInt throw NumberFormatException, so callers
        // must pass digits.
        mClazzId = Integer.parseInt((String) extras.get("clazzId"));
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_duty_list;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("值日列表", true);
        mTitleBarView.setRightText("编辑", R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int turnId;
                // mCurrentTurnModel stays null until getClassCleanRule succeeds, so a tap before
                // that sends -1.
                if(mCurrentTurnModel != null){
                    turnId = mCurrentTurnModel.getId();
                }else{
                    turnId = -1;
                }
                PublishDutyActivity.startActivity(mContext, mClazzId, turnId);

            }
        });
        ll_team_view = $(R.id.ll_team_view);

        ll_date = $(R.id.ll_date);
        ll_group = $(R.id.ll_group);
        ll_week = $(R.id.ll_week);

        tv_Turn = $(R.id.tv_Turn);
    }

    private void getCleanList(){

        ApiClean.getCleanList(mContext, mClazzId, new ApiBase.ResponseMoldel<List<WeekCleanModel>>() {
            @Override
            public void onSuccess(List<WeekCleanModel> response) {
                // Cleared even when the response turns out empty; the rows are redrawn only for a
                // non-empty response.
                mListDuty.clear();
                if (!ArrayUtil.isEmpty(response)) {

                    for (int i = 0; i < response.size();i++) {

                        DutyModel m = new DutyModel();

                        // Weekday names come from the position in the response, not from its
                        // dates. Index 0 is 周一 and index 6 is 周日, and any entry past the seventh
                        // gets no weekday.
                        if(i == 0){
                            m.setWeek("周一");
                        }else if(1 == i){
                            m.setWeek("周二");
                        }else if(2 == i){
                            m.setWeek("周三");
                        }else if(3 == i){
                            m.setWeek("周四");
                        }else if(4 == i){
                            m.setWeek("周五");
                        }else if(5 == i){
                            m.setWeek("周六");
                        }else if(6 == i){
                            m.setWeek("周日");
                        }

                        // Takes characters 8 and 9 of the date string, which are the day when the
                        // date is laid out as yyyy-MM-dd. If those characters are 05 the cell
                        // shows 05号; a string shorter than 10 characters throws
                        // StringIndexOutOfBoundsException.
                        m.setDate(response.get(i).getDate().substring(8,10) + "号");

                        // A sort value of 0 shows a dash for no group, and 3 shows as 3组.
                        if(response.get(i).getSort() == 0){
                            m.setGroup("-");
                        }else{
                            m.setGroup(response.get(i).getSort() + "组");
                        }

                        mListDuty.add(m);
                    }

                    updateTopView();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });

    }

    private void updateTopView(){

        // Clearing first stops repeated responses from stacking duplicate cells.
        ll_date.removeAllViews();
        ll_group.removeAllViews();
        ll_week.removeAllViews();

        for (int i = 0; i < mListDuty.size();i++){

            TextView w = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_clean_week, null);
            w.setText(mListDuty.get(i).getWeek());
            // Weight 1 on every cell splits each row evenly among the days; the 47dp height is
            // converted to pixels for the current screen density.
            w.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext,47),1));
            ll_week.addView(w);

            TextView d = (TextView)  LayoutInflater.from(mContext).inflate(R.layout.item_clean_date, null);
            d.setText(mListDuty.get(i).getDate());
            d.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 47), 1));
            ll_date.addView(d);

            TextView g = (TextView)  LayoutInflater.from(mContext).inflate(R.layout.item_clean_group, null);
            g.setText(mListDuty.get(i).getGroup());
            g.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 47), 1));
            ll_group.addView(g);
        }


    }


    /**
     * Fires all three requests together; none waits for another, and each one updates only its own
     * views.
     */
    private void initData() {
        getCleanList();
        getClassCleanRule();
        getTeamList();
    }

    private void getClassCleanRule() {
        ApiClean.getClassCleanRule(mContext, mClazzId, new ApiBase.ResponseMoldel<TurnModel>() {
            @Override
            public void onSuccess(TurnModel response) {
                if (response != null) {
                    // Kept so the edit link can pass this rotation's id.
                    mCurrentTurnModel = response;
                    tv_Turn.setText(mCurrentTurnModel.getTurn());
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void getTeamList(){

        ApiClean.getTeamList(mContext, mClazzId, new ApiBase.ResponseMoldel<List<TeamModel>>() {
            @Override
            public void onSuccess(List<TeamModel> response) {
               // An empty or null team list hides the whole team section, and a non-empty one
               // shows it again.
               if(!ArrayUtil.isEmpty(response)){
                   setTeamData(response);
                   ll_team_view.setVisibility(View.VISIBLE);
               }else{
                   ll_team_view.setVisibility(View.GONE);

               }
            }

            @Override
            public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });
    }

    private void setTeamData(List<TeamModel> list){
        // Cleared first so that each resume replaces the team cards instead of adding to them.
        ll_team_view.removeAllViews();

        for(int i=0; i < list.size();i++ ){

            LinearLayout l = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_team_view, null);

            LinearLayout ll_member_view = (LinearLayout) l.findViewById(R.id.ll_member_view);
            TextView tv_team_name = (TextView) l.findViewById(R.id.tv_team_name);
            LinearLayout ll_add_mem = (LinearLayout) l.findViewById(R.id.ll_add_mem);
            ImageView iv_team_del = (ImageView) l.findViewById(R.id.iv_team_del);

            // The shared team layout's add and delete controls are hidden, which leaves this
            // screen read-only.
            ll_add_mem.setVisibility(View.GONE);
            iv_team_del.setVisibility(View.GONE);

            tv_team_name.setText(list.get(i).getTeamName());
            if (!ArrayUtil.isEmpty(list.get(i).getStudentList())) {

                for (int j = 0; j < list.get(i).getStudentList().size(); j++) {

                    LinearLayout l2 = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_member, null);

                    ImageView iv_head = (ImageView) l2.findViewById(R.id.iv_head);
                    ImageView iv_delete_pic = (ImageView) l2.findViewById(R.id.iv_delete_pic);
                    TextView tv_member_name = (TextView) l2.findViewById(R.id.tv_member_name);

                    iv_delete_pic.setVisibility(View.GONE);

                    // The cast treats every student entry as a TeamStudentModel; an entry of
                    // another type throws ClassCastException.
                    ImageLoaderHelper.displayImage(((TeamStudentModel) list.get(i).getStudentList().get(j)).getImage(), iv_head, 0);
                    tv_member_name.setText(((TeamStudentModel) list.get(i).getStudentList().get(j)).getName());

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A 10dp left margin spaces the member avatars along the row.
                    params.setMargins(DensityUtil.dip2px(mContext, 10), 0, 0, 0);

                    l2.setLayoutParams(params);

                    ll_member_view.addView(l2);
                }

            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10dp bottom margin separates each team card from the next.
            params.setMargins(0, 0, 0, DensityUtil.dip2px(mContext,10));

            l.setLayoutParams(params);

            ll_team_view.addView(l);
        }

    }

    @Override
    protected void onResume() {
        // Loading here rather than at creation reloads the schedule, rotation and teams each time
        // the screen returns to the foreground, for example after the edit screen closes.
        super.onResume();
        initData();
    }
}
