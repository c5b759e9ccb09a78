/*
 * Lists users who can be invited to answer a dynamic and sends an invitation when one is tapped.
 * getData loads the candidates for the dynamicId extra and shows either the list or an empty view.
 * invite ignores rows whose ifInvite is "1"; otherwise it calls inviteAnswer with that row's type
 * and user id. On success it marks the row as invited and refreshes the adapter.
 */
package com.lorbera.micro.lesson.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.InviteModel;
import com.lorbera.micro.lesson.ui.adapter.InviteAdapter;

import java.util.List;

public class InviteActicty extends BaseActivity {

    private RecyclerView ry_recyclerview;
    private InviteAdapter mAdapter;
    /**
     * The dynamic the invitations are for, read from the launch extras and sent with both the list
     * request and each invite.
     */
    private String mDynamicId;
    private LinearLayout ll_nodata_view;

    @Override
    protected void getBundleExtras(Bundle extras) {
        mDynamicId = extras.getString("dynamicId");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_invite_acticty;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("邀请回答", true);
        ry_recyclerview = (RecyclerView) $(R.id.ry_recyclerview);
        ll_nodata_view = (LinearLayout) $(R.id.ll_nodata_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ry_recyclerview.setLayoutManager(linearLayoutManager);
        ry_recyclerview.setHasFixedSize(true);
        mAdapter = new InviteAdapter(mContext);
        ry_recyclerview.setAdapter(mAdapter);
        mAdapter.setmOnItemClickListener(new InviteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // The tapped position indexes the adapter's current list in invite.
                invite(position);
            }
        });
        getData();
    }

    private void invite(final int position) {
        // Rows already marked "1" are skipped, so tapping an invited user again sends no request.
        if (mAdapter.getList().get(position).getIfInvite().equals("1")) {
            //已邀请
            return;
        }
        String type = mAdapter.getList().get(position).getType();
        String userId = mAdapter.getList().get(position).getUserId();
        ApiLesson.inviteAnswer(mContext, mDynamicId, type, userId,
                new ApiBase.ResponseMoldel<Object>() {
                    @Override
                    public void onFailure(final int code, final String message) {
                        mToast.showMessage(message);
                    }

                    @Override
                    public void onSuccess(final Object model) {
                        mToast.showMessage("邀请成功");
                        // The row is marked locally and redrawn instead of reloading the whole
                        // list from the server.
                        mAdapter.getList().get(position).setIfInvite("1");
                        mAdapter.dataSetChange();
                    }
                });
    }

    private void getData() {
        ApiLesson.getInviteAnswerUser(mContext, mDynamicId,
                new ApiBase.ResponseMoldel<List<InviteModel>>() {

                    @Override
                    public void onFailure(final int code, final String message) {
                        mToast.showMessage(message);
                    }

                    @Override
                    public void onSuccess(final List<InviteModel> models) {
                        // A null or empty list hides the recycler and shows the no-data view; the
                        // adapter keeps its previous contents.
                        if (!ArrayUtil.isEmpty(models)) {
                            ry_recyclerview.setVisibility(View.VISIBLE);
                            ll_nodata_view.setVisibility(View.GONE);
                            mAdapter.setList(models);
                        } else {
                            ry_recyclerview.setVisibility(View.GONE);
                            ll_nodata_view.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
