/*
 * Lets a user pick a cleaning rule for a class, manage the class's duty teams, then publish the
 * chosen rule. On start, initViewsAndEvents loads the rules into a three-column grid and the teams
 * into a vertical list of inflated views. Tapping a grid item moves the single check mark and
 * stores that item's id in mCleanRuleId, which publishDuty later sends with mClazzId before
 * closing the screen. Each team edit (create, delete, add or remove members) goes to the server
 * and then calls getTeamList, which rebuilds every team view from the response. Adding members
 * goes through StudentListActivity for a result, and currentTeamId remembers which team was
 * tapped.
 */
package com.lorbera.schoollife.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.recordvideo.utils.ToastUtils;
import com.lorbera.schoollife.R;
import com.lorbera.schoollife.api.ApiClean;
import com.lorbera.schoollife.model.TeamModel;
import com.lorbera.schoollife.model.TeamStudentModel;
import com.lorbera.schoollife.model.TurnModel;
import com.lorbera.schoollife.ui.adapter.SystemAdapter;
import com.lorbera.schoollife.utils.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class PublishDutyActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView ry_sysytem;
    private SystemAdapter mSystemAdapter;
    private List<TurnModel> mListTurn = new ArrayList<>();
    /**
     * Both ids start at -1 and are replaced by the launch extras; for the rule, -1 means none was
     * chosen, which getAppList checks to pick a default.
     */
    private int mClazzId = -1;
    private int mCleanRuleId = -1;
    private LinearLayout ll_team_view;
    private LinearLayout ll_create;
    /**
     * Set when a team's add-member button is tapped and read in onActivityResult, so the returned
     * student ids are applied to that team.
     */
    private int currentTeamId;

    /**
     * Entry point for callers; the two ints become extras that getBundleExtras reads back under
     * the same keys, so the keys must stay in step.
     */
    public static void startActivity(Context mContext, int clazzId, int cleanRuleId) {
        Intent intent = new Intent(mContext, PublishDutyActivity.class);
        intent.putExtra("clazzId", clazzId);
        intent.putExtra("cleanRuleId", cleanRuleId);
        mContext.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The casts unbox the Integer values stored by startActivity.
        mClazzId = (int) extras.get("clazzId");
        mCleanRuleId = (int) extras.get("cleanRuleId");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_publish_duty;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("发布值日", true);
        // The right title-bar action publishes the rule currently held in mCleanRuleId.
        mTitleBarView.setRightText("发布", R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publishDuty();
            }
        });
        mTitleBarView.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ry_sysytem = (RecyclerView) $(R.id.ry_sysytem);
        ll_create = (LinearLayout) $(R.id.ll_create);
        ll_team_view = (LinearLayout) $(R.id.ll_team_view);
        ll_create.setOnClickListener(this);
        // The span count of 3 must match the modulo in SpacesItemDecoration, or the left gaps land
        // on the wrong columns.
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        ry_sysytem.setLayoutManager(manager);
        ry_sysytem.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 10)));
        // Nested scrolling is turned off so the grid does not take part in nested scrolling with
        // its parent.
        ry_sysytem.setNestedScrollingEnabled(false);
        mSystemAdapter = new SystemAdapter(mContext);
        ry_sysytem.setAdapter(mSystemAdapter);
        mSystemAdapter.setmOnItemClickListener(new SystemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Every check is cleared first so only one item stays checked. For example,
                // tapping position 2 after position 0 leaves only item 2 checked and sets
                // mCleanRuleId to its id; setList then hands the list back to the adapter to
                // redraw.
                for (TurnModel turnModel : mListTurn) {
                    turnModel.setCheckd(false);
                }
                mCleanRuleId = mListTurn.get(position).getId();
                mListTurn.get(position).setCheckd(true);
                mSystemAdapter.setList(mListTurn);
            }
        });
        // The two requests run independently and fill separate views, so their completion order
        // does not matter.
        getAppList();
        getTeamList();
    }

    private void publishDuty() {
        // On success the activity closes; on failure the server message is shown and the user
        // stays on the screen to try again.
        ApiClean.addClassCleanRule(mContext, mClazzId, mCleanRuleId, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }

            @Override
            public void onSuccess(Object result) {
                finish();
            }

        });
    }


    private void getAppList() {
        ApiClean.getAppList(mContext, new ApiBase.ResponseMoldel<List<TurnModel>>() {
            @Override
            public void onSuccess(List<TurnModel> mListData) {
                mDialog.closeDialog();
                // An empty result leaves the grid empty and mCleanRuleId unchanged.
                if (ArrayUtil.isEmpty(mListData)) {
                    return;
                }
                // Appends to mListTurn, which the grid click listener indexes by adapter position.
                mListTurn.addAll(mListData);
                // -1 means no rule was passed in. The first item is then shown checked and is
                // the rule sent unless the user taps another.
                if (mCleanRuleId == -1) {
                    mListTurn.get(0).setCheckd(true);
                    mCleanRuleId = mListTurn.get(0).getId();
                } else {
                    // Checks the item whose id matches the rule passed in. If no item matches,
                    // nothing is checked and mCleanRuleId keeps the passed value.
                    for (int i = 0; i < mListTurn.size(); i++) {
                        if (mCleanRuleId == mListTurn.get(i).getId()) {
                            mListTurn.get(i).setCheckd(true);
                        }
                    }
                }
                mSystemAdapter.setList(mListTurn);

            }


            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }

        });
    }

    private void getTeamList() {
        ApiClean.getTeamList(mContext, mClazzId, new ApiBase.ResponseMoldel<List<TeamModel>>() {
            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onSuccess(List<TeamModel> listData) {
                // When the list is empty, the whole team section is hidden.
                if (!ArrayUtil.isEmpty(listData)) {
                    setTeamData(listData);
                    ll_team_view.setVisibility(View.VISIBLE);
                } else {
                    ll_team_view.setVisibility(View.GONE);
                }

            }

        });
    }

    /**
     * Builds one view per team. removeAllViews runs first so each reload replaces the old views
     * instead of stacking new ones under them.
     */
    private void setTeamData(List<TeamModel> list) {
        ll_team_view.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final LinearLayout teamView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_team_view, null);
            LinearLayout ll_member_view = (LinearLayout) teamView.findViewById(R.id.ll_member_view);
            TextView tv_team_name = (TextView) teamView.findViewById(R.id.tv_team_name);
            LinearLayout ll_add_mem = (LinearLayout) teamView.findViewById(R.id.ll_add_mem);
            ImageView iv_team_del = (ImageView) teamView.findViewById(R.id.iv_team_del);
            // finalI gives the listeners a stable copy of i; they read the team from list at click
            // time.
            final int finalI = i;
            ll_add_mem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The team id is saved before the picker starts with request code 101, because
                    // the result only carries student ids.
                    currentTeamId = list.get(finalI).getId();
                    Intent intent = new Intent(PublishDutyActivity.this,StudentListActivity.class);
                    intent.putExtra("clazzId",mClazzId);
                    intent.putExtra("teamId",list.get(finalI).getId());
                    startActivityForResult(intent,101);
                }
            });
            iv_team_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // deleteTeam runs only after the user confirms.
                    mDialog.showConfirmDialog("确定要删除组吗？", "辛辛苦苦编辑的组", new Runnable() {
                        @Override
                        public void run() {
                           deleteTeam(list.get(finalI).getId());
                        }
                    });
                }
            });

            tv_team_name.setText(list.get(i).getTeamName());
            // Each student gets an item_member view with a 10dp left margin, so members sit spaced
            // apart inside ll_member_view.
            if (!ArrayUtil.isEmpty(list.get(i).getStudentList())) {
                for (int j = 0; j < list.get(i).getStudentList().size(); j++) {
                    final LinearLayout childView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_member, null);
                    ImageView iv_head = (ImageView) childView.findViewById(R.id.iv_head);
                    ImageView iv_delete_pic = (ImageView) childView.findViewById(R.id.iv_delete_pic);
                    TextView tv_member_name = (TextView) childView.findViewById(R.id.tv_member_name);
                    ImageLoaderHelper.displayImage(list.get(i).getStudentList().get(j).getImage(), iv_head, 0);
                    tv_member_name.setText(list.get(i).getStudentList().get(j).getName());
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearParams.setMargins(DensityUtil.dip2px(mContext, 10), 0, 0, 0);
                    childView.setLayoutParams(linearParams);
                    ll_member_view.addView(childView);
                    // i is copied into a final and the member is kept by reference so each delete
                    // button keeps its own team and member.
                    final int finalI1 = i;
                    final TeamStudentModel student = list.get(i).getStudentList().get(j);
                    iv_delete_pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Refuses to remove the last member, so a team always keeps at least
                            // one.
                            if(list.get(finalI1).getStudentList().size()==1){
                                ToastUtils.s(mContext,"值日组至少含有一个成员");
                                return;
                            }
                            // The model list is changed before the request is made. The views are
                            // rebuilt when getTeamList reloads after updateTeam.
                            list.get(finalI1).getStudentList().remove(student);
                            String studentIds = getStudentIds(list.get(finalI1).getStudentList());
                            updateTeam(list.get(finalI1).getId(),studentIds);
                        }
                    });
                }
            }
            // A 10dp bottom margin separates consecutive team views.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(0, 0, 0, DensityUtil.dip2px(mContext, 10));
            teamView.setLayoutParams(linearParams);
            ll_team_view.addView(teamView);

        }
    }

    /**
     * Sends the team's full comma-separated id list. Both callbacks reload, so the views match the
     * server; after a failure this also replaces the locally removed member with the server's
     * data.
     */
    private void updateTeam(int teamId,String studentIds) {
        ApiClean.updateTeam(mContext, teamId,studentIds, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
                getTeamList();
            }

            @Override
            public void onSuccess(Object result) {
                getTeamList();
            }

        });
    }

    /**
     * The loading dialog is shown while the request runs and closed in both callbacks; the list
     * reloads only on success.
     */
    private void deleteTeam(int teamId) {
        mDialog.showLoadingDialog();
        ApiClean.deleteTeam(mContext, teamId, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
            }

            @Override
            public void onSuccess(Object result) {
                mDialog.closeDialog();
                getTeamList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only ll_create is registered with this listener.
        int i = view.getId();
        if (i == R.id.ll_create) {
            createTeam();

        }
    }

    private void createTeam() {
        // addTeam takes only the class id; the new team appears once getTeamList reloads.
        ApiClean.addTeam(mContext, mClazzId, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onSuccess(Object result) {
               getTeamList();
            }

        });
    }

    /**
     * Joins ids with commas, then drops the trailing one. For example, ids 3, 7 and 9 build
     * "3,7,9," and return "3,7,9"; an empty list returns null.
     */
    private String getStudentIds(List<TeamStudentModel> list) {
        StringBuffer studentIds =new StringBuffer();
        for (TeamStudentModel studentModel:list){
            studentIds.append(studentModel.getId());
            studentIds.append(",");
        }
        if(studentIds.length()==0){
            return null;
        }
        return studentIds.deleteCharAt(studentIds.length()-1).toString();
    }

    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }


        // Left gap for every column except the first of the 3-column grid
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildLayoutPosition(view) % 3 != 0) {
                outRect.left = space;
            }
            // Every item gets a bottom gap. For example, position 4 sits in column 1 (4 % 3 = 1),
            // so it gets both the left and the bottom space.
            outRect.bottom = space;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The team is updated only when the picker returns OK with data. requestCode is not
        // checked; 101 is the only request this screen starts.
        if (resultCode == RESULT_OK&&data!=null) {
            String studentIds = data.getStringExtra("studentIds");
            updateTeam(currentTeamId,studentIds);
        }
    }

    public static final int REQUEST_CODE = 101;

    @Override
    public void onBackPressed() {
        // Both the hardware back key and the title-bar back button come here; the screen closes
        // only after the user confirms.
        mDialog.showConfirmDialog("确定要退出吗？","您编辑的内容还未发布",new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
