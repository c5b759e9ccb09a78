/*
 * Lets the user pick up to three third-level knowledge points from a three-level tree loaded for
 * one microId, and returns the current picks as the result. The server tree is flattened into one
 * list of rows, each tagged with its level and parent id. A row of level 2 or 3 is drawn only
 * while its parent's id is in showParentId; tapping a level 1 or level 2 row adds or removes its
 * id. Every change to the selection calls updateResult, so the activity's result always matches
 * what is shown and no confirm step is needed.
 */
package com.lorbera.micro.manager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.manager.api.ApiLessonForManager;
import com.lorbera.micro.manager.model.LessonPointModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PointSelectActivity extends BaseActivity {

    private String microId;
    /**
     * Ids that were already chosen when the picker opened. Ids matching a third-level row
     * preselect it, and each id equal to "0" counts toward the limit of three.
     */
    private ArrayList<String> selectIds;
    MultiStateView multiStateView;
    ListView listView;
    ListAdapter adapter;

    /**
     * The caller receives RESULT_OK and a list of LessonPointModel under the key "list" for this
     * requestCode.
     */
    public static void actionStart(Activity activity,String microId,ArrayList<String> selectIds,int requestCode) {
        Intent intent = new Intent(activity, PointSelectActivity.class);
        intent.putExtra("microId", microId);
        intent.putStringArrayListExtra("selectIds",selectIds);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        microId = extras.getString("microId");
        selectIds = extras.getStringArrayList("selectIds");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_manager_select_point;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("选择知识点", true);

        multiStateView = $(R.id.multiStateView);
        listView = $(R.id.listView);
        adapter = new ListAdapter();
        listView.setAdapter(adapter);

        // Supplies layouts for the loading, error and empty states; the error layout's retry view
        // simply runs getList again.
        multiStateView.setViewForState(R.layout.layout_view_loading, MultiStateView.VIEW_STATE_LOADING);
        multiStateView.setViewForState(R.layout.layout_view_error, MultiStateView.VIEW_STATE_ERROR);
        multiStateView.setViewForState(R.layout.layout_view_empty, MultiStateView.VIEW_STATE_EMPTY);

        multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getList();
            }
        });

        ImageView iv = (ImageView) multiStateView.getView(MultiStateView.VIEW_STATE_EMPTY).findViewById(R.id.emptyIcon);
        iv.setImageResource(R.drawable.empty_icon_homework);

        getList();
    }

    public void getList() {
        // Shows the loading state before each request. An error shows the server message, a null
        // or empty tree shows the empty state, and any other tree is passed to the adapter.
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        ApiLessonForManager.pointListTree(mContext, microId, new ApiBase.ResponseMoldel<List<LessonPointModel>>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                TextView errorMsg = (TextView) multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.errorMsg);
                errorMsg.setText(msg);
            }

            @Override
            public void onSuccess(List<LessonPointModel> list) {
                if (list == null || list.size() == 0) {
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                    return;
                }

                multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                adapter.setList(list);
            }
        });
    }


    public class ViewHolder {
        View level1;
        View level2;
        View level3;

        TextView txtLevel1;
        TextView txtLevel2;
        TextView txtLevel3;

        ImageView ivLevel1Arrow;
        ImageView ivLevel2Arrow;

        TextView tvLevel3Add;
        ImageView ivLevel3Select;

        public ViewHolder(View view) {
            level1 = view.findViewById(R.id.level1);
            level2 = view.findViewById(R.id.level2);
            level3 = view.findViewById(R.id.level3);

            txtLevel1 = (TextView) view.findViewById(R.id.txtLevel1);
            txtLevel2 = (TextView) view.findViewById(R.id.txtLevel2);
            txtLevel3 = (TextView) view.findViewById(R.id.txtLevel3);

            ivLevel1Arrow = (ImageView) view.findViewById(R.id.ivLevel1Arrow);
            ivLevel2Arrow = (ImageView) view.findViewById(R.id.ivLevel2Arrow);

            tvLevel3Add = (TextView) view.findViewById(R.id.tvLevel3Add);
            ivLevel3Select = (ImageView) view.findViewById(R.id.ivLevel3Select);
        }
    }

    /**
     * Called on load and after every toggle, so leaving the screen in any way returns the latest
     * selection with RESULT_OK, even when nothing was changed.
     */
    public void updateResult() {
        Intent intent = new Intent();
        intent.putExtra("list", (Serializable) adapter.selectList);
        setResult(RESULT_OK, intent);
    }

    public class ListAdapter extends BaseAdapter {
        /**
         * Flattened rows in depth-first order: each level 1 row, then for each child its level 2
         * row followed by its level 3 rows.
         */
        List<LessonPointModel> list = new ArrayList<>();
        /**
         * The chosen level 3 rows. Toggles replace this list with a new one rather than editing it
         * in place.
         */
        List<LessonPointModel> selectList = new ArrayList<>();
        /**
         * Ids of expanded level 1 and level 2 rows. A child row is drawn only while its parent id
         * is in this list.
         */
        List<String> showParentId = new ArrayList<>();

        // 将三级树形结构展开为带层级的平铺列表
        public void setList(List<LessonPointModel> mList) {
            // Copies only id, name, level and parent id into new models, so the flat rows are
            // independent of the server objects. Selections are rebuilt by matching selectIds
            // against level 3 ids. For example, selectIds ["12", "0"] preselects only the level 3
            // row with id "12"; the "0" id matches no row and counts only toward the limit.
            this.list = new ArrayList<>();
            selectList = new ArrayList<>();
            for (LessonPointModel level1:mList){
                LessonPointModel item = new LessonPointModel();
                item.setId(level1.getId());
                item.setName(level1.getName());
                item.setLevel(1);
                list.add(item);

                if(level1.getChildren()!=null && level1.getChildren().size()>0){
                    for(LessonPointModel level2:level1.getChildren()){
                        LessonPointModel level2p = new LessonPointModel();
                        level2p.setId(level2.getId());
                        level2p.setName(level2.getName());
                        level2p.setLevel(2);
                        level2p.setParentId(level1.getId());
                        list.add(level2p);

                        if(level2.getChildren()!=null && level2.getChildren().size()>0) {
                            for (LessonPointModel level3 : level2.getChildren()) {
                                LessonPointModel level3p = new LessonPointModel();
                                level3p.setId(level3.getId());
                                level3p.setName(level3.getName());
                                level3p.setLevel(3);
                                level3p.setParentId(level2.getId());
                                list.add(level3p);

                                for (String selectId : selectIds) {
                                    if (selectId.equals(level3p.getId())) {
                                        selectList.add(level3p);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            updateResult();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Hidden rows are still counted; they are drawn with every section gone rather than
            // left out of the list.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is inflated only when there is none to recycle, and its holder is stored in
            // the tag for reuse.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_manager_list_point, null);
                convertView.setTag(new ViewHolder(convertView));
            }


            ViewHolder holder = (ViewHolder) convertView.getTag();
            final LessonPointModel data = list.get(position);

            // All three sections start hidden on every bind, because a recycled view keeps the
            // visibility left by its last row.
            holder.level1.setVisibility(View.GONE);
            holder.level2.setVisibility(View.GONE);
            holder.level3.setVisibility(View.GONE);

            // showParent means this row's parent is expanded. showThisItem means this row is
            // itself expanded and decides between the up arrow with a collapse click and the down
            // arrow with an expand click.
            boolean showThisItem = false;
            boolean showParent = false;
            for (String id : showParentId) {
                if (id.equals(data.getParentId())) {
                    showParent = true;
                }
                if (id.equals(data.getId())) {
                    showThisItem = true;
                }
            }

            // Level 1 rows are always visible. A level 2 or level 3 row with a collapsed parent
            // matches no branch and stays fully hidden.
            if (data.getLevel() == 1) {
                holder.level1.setVisibility(View.VISIBLE);
                holder.txtLevel1.setText(data.getName());
                if (showThisItem) {
                    holder.ivLevel1Arrow.setImageResource(R.drawable.ic_manager_arrow_up);
                    holder.level1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideThisChild(data.getId());
                        }
                    });
                } else {
                    holder.ivLevel1Arrow.setImageResource(R.drawable.ic_manager_arrow_down);
                    holder.level1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showThisChild(data.getId());
                        }
                    });
                }
            } else if (data.getLevel() == 2 && showParent) {
                holder.level2.setVisibility(View.VISIBLE);
                holder.txtLevel2.setText(data.getName());
                if (showThisItem) {
                    holder.ivLevel2Arrow.setImageResource(R.drawable.ic_manager_arrow_up);
                    holder.level2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideThisChild(data.getId());
                        }
                    });
                } else {
                    holder.ivLevel2Arrow.setImageResource(R.drawable.ic_manager_arrow_down);
                    holder.level2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showThisChild(data.getId());
                        }
                    });
                }
            } else if (data.getLevel() == 3 && showParent) {
                // A level 3 row needs only its level 2 parent to be expanded. Collapsing a level 1
                // row also removes its children from showParentId, so its grandchildren hide as
                // well.
                holder.level3.setVisibility(View.VISIBLE);
                holder.txtLevel3.setText(data.getName());

                // Selection is matched by id rather than by object, so rows preselected in setList
                // and rows added by a tap are treated alike.
                boolean isSelected = false;
                for (LessonPointModel item : selectList) {
                    if (item.getId().equals(data.getId())) {
                        isSelected = true;
                    }
                }
                if (isSelected) {
                    holder.ivLevel3Select.setVisibility(View.VISIBLE);
                    holder.tvLevel3Add.setVisibility(View.GONE);
                    holder.tvLevel3Add.setOnClickListener(null);
                    // For a selected row, only a tap on the whole row removes it, and the add
                    // view's listener is cleared. For an unselected row, only the add view is
                    // clickable. Both listeners are set again on each bind because views are
                    // recycled.
                    holder.level3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<LessonPointModel> list = new ArrayList<>();
                            for (LessonPointModel item : selectList) {
                                if (item.getId().equals(data.getId())) {

                                } else {
                                    list.add(item);
                                }
                            }
                            selectList = list;
                            updateResult();

                            notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.ivLevel3Select.setVisibility(View.GONE);
                    holder.tvLevel3Add.setVisibility(View.VISIBLE);
                    holder.level3.setOnClickListener(null);
                    holder.tvLevel3Add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // id为"0"的是自定义知识点，也计入上限
                            int customCount = 0;
                            for (String id:selectIds){
                                if(id.equals("0")) customCount++;
                            }

                            // The limit counts picks plus custom ids, so 2 picks and 1 "0" id give
                            // 3 and the tap is refused with a message that names the custom count.
                            if (selectList.size()+customCount >= 3) {
                                mToast.showMessage("最多只能设置3个知识点"+(customCount>0?"，您当前添加了"+customCount+"个自定义知识点":""));
                                return;
                            }
                            // Any entry with the same id is dropped before the row is appended, so
                            // one id appears at most once after a tap.
                            List<LessonPointModel> list = new ArrayList<>();
                            for (LessonPointModel item : selectList) {
                                if (item.getId().equals(data.getId())) {

                                } else {
                                    list.add(item);
                                }
                            }
                            list.add(data);
                            selectList = list;
                            updateResult();
                            notifyDataSetChanged();

                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * Removing the id before adding it back keeps the list free of duplicates when an already
         * expanded row is expanded again.
         */
        public void showThisChild(String id) {
            List<String> list = new ArrayList<>();

            for (String row : showParentId) {
                if (!row.equals(id)) {
                    list.add(row);
                }
            }
            list.add(id);

            showParentId = list;
            notifyDataSetChanged();
        }

        /**
         * Splits the expanded ids into the id being collapsed and all others. Among the others, an
         * id is dropped when its parent is the collapsed id: the flag stays true to keep a row and
         * turns false when that parent match is found.
         */
        public void hideThisChild(String id) {
            List<String> before = new ArrayList<>();
            List<String> delete = new ArrayList<>();

            for (String row : showParentId) {
                if (!row.equals(id)) {
                    before.add(row);
                } else {
                    delete.add(row);
                }
            }

            List<String> after = new ArrayList<>();
            for (String beforeRow : before) {
                boolean shouldDelete = true;
                // 收起行下已展开的子行也一并收起
                for (String deleteRow : delete) {
                    // Example: with ids [A, A2] expanded, where A2 is a level 2 child of A,
                    // collapsing A leaves before = [A2] and delete = [A]. parentIdOf(A2) is A, so
                    // A2 is dropped and the list becomes empty.
                    if (deleteRow.equals(parentIdOf(beforeRow))) {
                        shouldDelete = false;
                        break;
                    }
                }
                if (shouldDelete) {
                    after.add(beforeRow);
                }
            }

            showParentId = after;
            notifyDataSetChanged();
        }

        /**
         * The parent id of the level 1 or level 2 row with this id.
         */
        private String parentIdOf(String id) {
            // Searches only level 1 and level 2 rows, because only those ids are ever stored in
            // showParentId.
            for (LessonPointModel item : list) {
                if (item.getLevel() < 3 && item.getId().equals(id)) {
                    return item.getParentId();
                }
            }
            // Reached when no level 1 or level 2 row has the id. A null parent matches no
            // collapsed id, so that entry is kept.
            return null;
        }
    }
}
