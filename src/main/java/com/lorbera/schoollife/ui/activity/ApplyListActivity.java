/*
 * Lists sign-up statistics for the activity whose id comes from the launching intent. A header
 * shows the adult and child totals and the total amount, and an expandable list below has one
 * group per member, with that member's sign-up records as children. initViewsAndEvents adds the
 * header and requests the totals. The success callback appends to the two shared lists in step and
 * only then attaches the adapter. The inner adapter holds the same list objects, so it sees what
 * setData adds without any copying, and it reuses row views through holder objects stored in each
 * view's tag.
 */
package com.lorbera.schoollife.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.schoollife.R;
import com.lorbera.schoollife.api.ApiCircle;
import com.lorbera.schoollife.model.ApplyModal;
import com.lorbera.schoollife.model.GroupData;
import com.lorbera.schoollife.model.MemberModal;
import com.lorbera.schoollife.model.SignRecordModal;

import java.util.ArrayList;
import java.util.List;

public class ApplyListActivity extends BaseActivity {

    private ExpandableListView elv_list;
    private String id;

    /**
     * Entry i here and entry i of mChildrenDatas describe the same member; setData always adds to
     * both in the same loop pass, which keeps the indexes aligned.
     */
    private List<GroupData> mGroupDatas; // 存放组元素的集合
    private List<List<SignRecordModal>> mChildrenDatas; // 存放子元素的集合

    private MyApapter myApapter; // 适配器

    private TextView tv_person_num;
    private TextView tv_total_money;

    @Override
    protected void getBundleExtras(Bundle bundle) {
        id = (String) bundle.get("id");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_apply_list;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("报名统计", true);

        // Inflated without a parent because it is attached to the list as a header view, not
        // placed in a layout.
        LinearLayout head = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.apply_head, null);
        tv_person_num = (TextView) head.findViewById(R.id.tv_person_num);
        tv_total_money = (TextView) head.findViewById(R.id.tv_total_money);

        mGroupDatas = new ArrayList<>();
        mChildrenDatas = new ArrayList<>();

        myApapter = new MyApapter(this, mGroupDatas, mChildrenDatas);
        elv_list = (ExpandableListView) findViewById(R.id.elv_list);

        //没有这一行会挡住group展开箭头
        elv_list.setGroupIndicator(null);

        // The header is added before any adapter is set, which older Android versions require for
        // list headers; the adapter itself is attached only in setData.
        elv_list.addHeaderView(head);
        getData();

    }

    private void getData() {
        ApiCircle.getTotalCount(mContext, id, new ApiBase.ResponseMoldel<ApplyModal>() {
            @Override
            public void onSuccess(ApplyModal Response) {
                if (Response != null) {

                    setData(Response);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });
    }

    private void setData(ApplyModal modal) {

        // For 3 adults and 2 children the header reads 成人3人/儿童2人.
        tv_person_num.setText(String.format("成人%s人/儿童%s人", modal.getTotalParent(), modal.getTotalChild()));
        tv_total_money.setText(modal.getTotalPrice());

        // getMemberList must not return null, because the loop dereferences it. Each successful
        // response appends to the existing groups rather than replacing them.
        for (MemberModal memberModal : modal.getMemberList()) {
            GroupData g = new GroupData();
            g.setTitle(memberModal.getParentName());
            g.setMoney(memberModal.getTotalPrice());
            mGroupDatas.add(g);
            // Each member's record list is stored as it is and must be non-null, since
            // getChildrenCount calls size on it.
            mChildrenDatas.add(memberModal.getSignRecordList());
        }

        // Attaching the adapter only after the lists are filled means the list first renders with
        // the loaded groups.
        elv_list.setAdapter(myApapter);

        myApapter.notifyDataSetChanged();

    }

    /**
     * Reads straight from the lists it was given, so a group position is an index into groupData
     * and into childrenData alike.
     */
    private class MyApapter extends BaseExpandableListAdapter {
        private Context context;
        private List<GroupData> groupData; // 存放组元素的集合
        private List<List<SignRecordModal>> childrenData; // 存放子元素的集合

        public MyApapter(Context context, List<GroupData> groupData, List<List<SignRecordModal>> childrenData) {
            this.context = context;
            this.groupData = groupData;
            this.childrenData = childrenData;

        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childrenData.get(groupPosition).size();
        }

        @Override
        public GroupData getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public SignRecordModal getChild(int groupPosition, int childPosition) {
            return childrenData.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are plain positions, which is why hasStableIds reports false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        /**
         * Inflates a group row only when no recycled view is offered. Title, amount and arrow are
         * rebound on every call, because a recycled row still shows an earlier group.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // 组元素布局
            GroupViewHolder gHolder = null;

            if (convertView == null) {
                gHolder = new GroupViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.listview_item_group, parent, false);
                gHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                gHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
                gHolder.iv_arr = (ImageView) convertView.findViewById(R.id.iv_arr);
                convertView.setTag(gHolder);
            } else {
                gHolder = (GroupViewHolder) convertView.getTag();
            }

            // Reads the outer mGroupDatas, which is the same list object as groupData.
            gHolder.tvTitle.setText(mGroupDatas.get(groupPosition).getTitle());
            // A money value of 120 shows as 120元.
            gHolder.tvMoney.setText(String.format("%s元", mGroupDatas.get(groupPosition).getMoney()));

            // This arrow replaces the default group indicator that initViewsAndEvents turned off;
            // it points up while the group is expanded.
            if (isExpanded) {
                gHolder.iv_arr.setImageResource(R.drawable.ico_up);
            } else {
                gHolder.iv_arr.setImageResource(R.drawable.ico_down);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // The record is looked up first, so it can be bound the same way whether the row is
            // new or recycled.
            final SignRecordModal m = childrenData.get(groupPosition).get(
                    childPosition);

            ViewHolder cHolder;

            if (convertView == null) {
                cHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.listview_item_sign, parent, false);
                cHolder.tv_person_num = (TextView) convertView.findViewById(R.id.tv_person_num);
                cHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                cHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(cHolder);
            } else {
                cHolder = (ViewHolder) convertView.getTag();
            }

            cHolder.tv_person_num.setText(String.format("成人%s人,儿童%s人", m.getParentCount(), m.getChildCount()));

            // Only the amount is coloured: a price of 80 renders as 缴费金额:80元, with 80 in orange.
            String mHtml_title = String.format("缴费金额:<font color='#FF5F0B'>%s</font>元", m.getPrice());
            cHolder.tv_money.setText(Html.fromHtml(mHtml_title));

            cHolder.tv_time.setText(m.getCreateDate());

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;// 子元素可选中
        }

        private class ViewHolder {
            TextView tv_person_num;  //缴费人数
            TextView tv_money;  //缴费金额
            TextView tv_time;  //报名时间

        }

        private class GroupViewHolder {
            private TextView tvTitle;
            private TextView tvMoney;
            private ImageView iv_arr;
        }

    }
}
