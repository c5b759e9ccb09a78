/*
 * Shows a paged list of resources that the user narrows with a row of resource-type radio buttons
 * and four filter bars: stage/grade/book type, version, subject and scope. The filter lists come
 * from one server call, are cached through RepositoryPreferences and are bound into the views; the
 * chosen position in each list lives in an index field, and those indices are saved in onDestroy
 * and restored before the next binding. Each popup writes its index fields and then calls
 * refreshData, which cancels pending requests and restarts paging at page 1. The paging helper
 * then calls loadData, which turns the indices into request codes and ids. initRadioIds and
 * initRecyclerview must run before any binding or loading, because both read the ids and the
 * helper they create.
 */
package com.lorbera.repository.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.model.DicModel;
import com.lorbera.framework.net.HttpComponent;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.MyPopupWindow;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.framework.utils.StatusBarUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.repository.R;
import com.lorbera.repository.RepositoryPreferences;
import com.lorbera.repository.adapter.RepositoryHomeAdapter;
import com.lorbera.repository.adapter.RepositoryHomeDicAdapter;
import com.lorbera.repository.adapter.RepositoryHomeStageAdapter;
import com.lorbera.repository.adapter.RepositoryHomeSubjectAdapter;
import com.lorbera.repository.api.ApiRepository;
import com.lorbera.repository.model.RepositoryConditionModel;
import com.lorbera.repository.model.RepositoryConditionsCacheModel;
import com.lorbera.repository.model.RepositoryDicModel;
import com.lorbera.repository.model.RepositoryModel;
import com.lorbera.repository.model.RepositoryStageModel;
import com.lorbera.repository.model.RepositoryTotalModel;
import com.lorbera.repository.ui.RepositoryDetailActivity;
import com.lorbera.repository.ui.RepositorySearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  资源库模块  首页
 */
public class MainRepositoryFragment extends BaseLazyFragment {

    /**
     * Request code for opening the detail screen; onActivityResult uses it to recognise the detail
     * result and update the returned item's collection count.
     */
    private final int REQUEST_CODE_TO_DETAIL = 401;// 跳转详情的请求码

    /**
     * Holds the resource-type RadioGroup; when a type is checked, it is scrolled so that button
     * sits near the screen centre.
     */
    private HorizontalScrollView horizontal_scrollview;
    /**
     * Anchor view: every filter popup drops down just below it.
     */
    private View                 view_popup_line;
    private RadioGroup           mRadioGroup;
    private TextView             tv_category_stage;
    private TextView             tv_category_version;
    private TextView             tv_category_subject;
    private TextView             tv_category_scope;
    private ImageView            iv_category_stage;
    private ImageView            iv_category_version;
    private ImageView            iv_category_subject;
    private ImageView            iv_category_scope;

    private RecyclerView                    mRecyclerview;
    private PtrFrameLayout                  ptrFrame;
    /**
     * Row adapter for the resource list; its list is also read by the item click handler and by
     * onActivityResult.
     */
    private RepositoryHomeAdapter           mAdapter;
    /**
     * Drives pull-to-refresh and load-more, and calls loadData(page) through the listener set up
     * in initRecyclerview.
     */
    private PullRefreshAndLoadMoreHelper<RepositoryHomeAdapter> mPLHelper;

    // 数据
    private List<DicModel>             topTypeList;
    /**
     * First level of the stage → grade → book-type hierarchy, indexed by currentStageIndex; each
     * entry's selected flag is set before the stage popup shows it.
     */
    private List<RepositoryStageModel> stageList;
    /**
     * Used as the book-type list instead of a grade's own list when that grade is the senior high
     * elective grade and the subject is Chinese (see getBookTypeList).
     */
    private List<RepositoryDicModel>   chineseBookList;
    private List<RepositoryDicModel>   subjectList;
    private List<RepositoryDicModel>   versionList;
    private List<RepositoryDicModel>   scopeList;
    /**
     * Condition model read from preferences at startup and not reassigned in this class, so each
     * later fetch is compared against that startup value.
     */
    private RepositoryConditionModel   conditionModelCache;
    private String currentTopTypeId;// 当前 资源类型的id
    /**
     * Fixed pool of 18 view ids; the i-th resource type gets the i-th id so the RadioGroup's
     * checkedId can be mapped back to its button.
     */
    private List<Integer>              radioButtonIds;// 资源类型的按钮id列表，资源类型个数不固定，按顺序分配id
    /**
     * Used to centre the checked type button in the horizontal scroll view.
     */
    private int                        screenWidth;// 屏幕的宽度
    /**
     * Rebuilt on every bindTypeViews so it only holds the buttons currently in the group.
     */
    private Map<Integer, RadioButton> radioButtonMap;// input参数：checkedId, output参数：RadioButton

    /**
     * Sent to the server with each page request and handed to the paging helper together with the
     * total.
     */
    final int PAGE_SIZE = 20;

    // 当前选中状态
    private int currentStageIndex   = 0;
    /**
     * Grade and book-type indices are positions in the current stage's grade list and in the list
     * getBookTypeList returns for that grade; both go back to 0 whenever a different stage or an
     * unrelated subject switch takes effect.
     */
    private int currentGradeIndex   = 0;
    private int currentBookTypeIndex= 0;
    private int currentVersionIndex = 0;
    private int currentScopeIndex   = 0;
    /**
     * Besides filtering, the subject decides which book-type list applies (Chinese swaps in
     * chineseBookList for the elective grade).
     */
    private int currentSubjectIndex = 0;
    // 临时保存当前选中，popupwindow 年级 点击范围使用，防止在不确定bookType的情况下点击非最后一级的条目会保存年级和bookType！
    int tempStageIndex;
    /**
     * These are copied to currentStageIndex/currentGradeIndex only when a leaf item (one with no
     * further level) is clicked; dismissing the popup without a leaf click discards them.
     */
    int tempGradeIndex;



    /**
     * Layout inflated by the base fragment before initViewsAndEvents runs.
     */
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_repository_home;
    }

    /**
     * The order matters: ids and saved indices must exist before binding reads them, and the
     * recycler helper must exist before loadingStart. With cached conditions the list appears at
     * once; otherwise the first fetch blocks behind a loading dialog.
     */
    @Override
    protected void initViewsAndEvents() {
        // 白底状态栏黑色字体
        StatusBarUtil.setLightMode(getActivity());

        // 标题栏布局处理
        RelativeLayout rl_title_container = $(R.id.rl_title_container);
        // Grows the title bar by the status bar height so the title is not drawn under it.
        StatusBarUtil.setTitleViewHeightWithStatusBar(mContext, rl_title_container, R.dimen.title_height);

        screenWidth   = DensityUtil.getDisplayWidth(mContext);
        // Must be ready before bindTypeViews, which assigns these ids by position.
        radioButtonIds= initRadioIds();
        // Runs before binding because the label getters and the reset methods index the lists with
        // these values.
        initCurrentConditionIndex();
        initView();
        initEvent();
        conditionModelCache = RepositoryPreferences.getRepositoryCondition();
        if (conditionModelCache != null) {// 显示上一次的结果，并更新
            setConditionDataAndBindViews(conditionModelCache);
            // Page 1 is requested right away with the cached lists; the silent update below only
            // rebinds and reloads if the server's conditions differ from the cache.
            mPLHelper.loadingStart(1);
            updateConditionData();
        }else{// 显示进度，并获取
            // First run with no cache: the loading dialog is shown, and the list only loads after
            // onSuccess binds the data and calls refreshData.
            getConditionData(true);
        }
    }


    /**
     * 从缓存中恢复当前选中的index  在显示conditions 数据之前
     */
    private void initCurrentConditionIndex() {
        // Restores the six indices saved in onDestroy; when nothing is saved (null), every index
        // stays 0.
        RepositoryConditionsCacheModel conditionsCache = RepositoryPreferences.getRepositoryConditionsCache();
        if (conditionsCache != null) {
            currentStageIndex   = conditionsCache.currentStageIndex;
            currentGradeIndex   = conditionsCache.currentGradeIndex;
            currentBookTypeIndex= conditionsCache.currentBookTypeIndex;
            currentVersionIndex = conditionsCache.currentVersionIndex;
            currentScopeIndex   = conditionsCache.currentScopeIndex;
            currentSubjectIndex = conditionsCache.currentSubjectIndex;
        }
    }

    /**
     * Looks up the header, filter bar and list views; must run before initEvent and before any
     * binding, which use these fields.
     */
    private void initView() {
        // 根布局高度设为 MATCH_PARENT
        LinearLayout ll_roort = $(R.id.ll_roort);
        // Forces the root layout to fill its parent, whatever height the layout file gives it.
        ViewGroup.LayoutParams layoutParams = ll_roort.getLayoutParams();
        layoutParams.height   = ViewGroup.LayoutParams.MATCH_PARENT;
        ll_roort.setLayoutParams(layoutParams);

        horizontal_scrollview = $(R.id.horizontal_scrollview);
        horizontal_scrollview.setSmoothScrollingEnabled(true); // 左右滑动是否带动画
        view_popup_line= $(R.id.view_popup_line);
        mRadioGroup    = $(R.id.radio_group);
        tv_category_stage = $(R.id.tv_category_stage);
        tv_category_version = $(R.id.tv_category_version);
        tv_category_subject = $(R.id.tv_category_subject);
        tv_category_scope   = $(R.id.tv_category_scope);
        iv_category_stage = $(R.id.iv_category_stage);
        iv_category_version = $(R.id.iv_category_version);
        iv_category_subject = $(R.id.iv_category_subject);
        iv_category_scope   = $(R.id.iv_category_scope);

        initRecyclerview();
    }

    /**
     * The returned list has 18 entries, in the order the i-th resource type receives them in
     * bindTypeViews.
     */
    private List<Integer> initRadioIds() {
        List<Integer> radioIds = new ArrayList<>();
        radioIds.add(R.id.repository_radio_btn_0);
        radioIds.add(R.id.repository_radio_btn_1);
        radioIds.add(R.id.repository_radio_btn_2);
        radioIds.add(R.id.repository_radio_btn_3);
        radioIds.add(R.id.repository_radio_btn_4);
        radioIds.add(R.id.repository_radio_btn_5);
        radioIds.add(R.id.repository_radio_btn_6);
        radioIds.add(R.id.repository_radio_btn_7);
        radioIds.add(R.id.repository_radio_btn_8);
        radioIds.add(R.id.repository_radio_btn_9);
        radioIds.add(R.id.repository_radio_btn_10);
        radioIds.add(R.id.repository_radio_btn_11);
        radioIds.add(R.id.repository_radio_btn_12);
        radioIds.add(R.id.repository_radio_btn_13);
        radioIds.add(R.id.repository_radio_btn_14);
        radioIds.add(R.id.repository_radio_btn_15);
        radioIds.add(R.id.repository_radio_btn_16);
        radioIds.add(R.id.repository_radio_btn_17);
        return radioIds;
    }

    /**
     * 更新条件数据，不显示加载进度
     */
    private void updateConditionData() {
        // Background variant used after cached conditions are already on screen: no dialog is
        // opened or closed.
        getConditionData(false);
    }

    /**
     * 获取条件列表数据
     */
    private void getConditionData(final boolean showLoading) {
        // Only the first-run path passes true, so a silent update never touches the loading
        // dialog.
        if (showLoading) {
            mDialog.showLoadingDialog();
        }
        ApiRepository.getResourceSearchCriteria(mContext, new ApiBase.ResponseMoldel<RepositoryConditionModel>() {

            @Override
            public void onSuccess(RepositoryConditionModel data) {
                if (showLoading) {
                    mDialog.closeDialog();
                }
                // On a null body the toast is shown and whatever is bound (cached or nothing)
                // stays untouched.
                if (data == null) {
                    mToast.showMessage(R.string.net_service_error);
                    return;
                }
                // Example: on first run the cache is null, so conditionChanged returns true and
                // the data is bound, page 1 is reloaded and the model is saved; with an identical
                // cached copy nothing happens beyond a log line.
                boolean conditionChanged = conditionChanged(conditionModelCache, data);
                if (conditionChanged) {// 条件发生了变化，绑定数据，刷新数据
                    setConditionDataAndBindViews(data);
                    refreshData();
                    // Saved only when something changed, so an identical response leaves the
                    // preferences as they were.
                    RepositoryPreferences.setRepositoryCondition(data);
                    TLog.i(TAG_LOG, "conditionChanged ..");
                }else {
                    TLog.i(TAG_LOG, "conditionNotChanged ..");
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (showLoading) {
                    mDialog.closeDialog();
                }
                // Shown for every failure, whether or not a dialog was open; previously bound
                // cached conditions remain in place.
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }

    /**
     * 两次数据返回不相同的情况
     * @param cacheModel 缓存model，上一次数据
     * @param newModel   新的modle
     */
    private boolean conditionChanged(RepositoryConditionModel cacheModel, RepositoryConditionModel newModel) {
        // No earlier model means every response counts as new.
        if (cacheModel == null) {
            return true;
        }
        // Compares the two models by their Gson JSON strings, so any difference in a serialized
        // field, including list order, counts as a change.
        Gson gson = new Gson();
        String cacheJson = gson.toJson(cacheModel);
        String newJson = gson.toJson(newModel);
        boolean equal = cacheJson.equals(newJson);
        return !equal;
    }

    private void setConditionDataAndBindViews(RepositoryConditionModel data) {
        // Replaces every condition list at once; the index fields are not adjusted here, so they
        // keep pointing at the same positions in the new lists.
        topTypeList = data.getTypeList();
        stageList = data.getStageList();
        chineseBookList= data.getChineseBookList();
        subjectList = data.getSubjectList();
        versionList = data.getVersionList();
        scopeList   = data.getViewList();

        // The first type is the default, matching the button bindTypeViews checks (i == 0).
        currentTopTypeId = topTypeList.get(0).getId();// 默认选中第一个资源类型
        // Type buttons are rebuilt first, then the four filter labels are refreshed from the
        // current indices.
        bindTypeViews();
        bindConditionsViews();
    }

    private void refreshData() {
        // Cancels requests through HttpComponent for this fragment, then resets the helper and
        // starts again at page 1, so the list is rebuilt for the new filter from the start.
        HttpComponent.cancel(this);
        TLog.i(TAG_LOG, "refreshData .... cancel");
        mPLHelper.resetView();
        mPLHelper.loadingStart(1);
    }

    /**
     * 重置stage数据的选中状态
     */
    private void resetStageData() {
        // Copies the committed stage and grade into the temps so browsing in the popup starts from
        // the current choice and a leaf click commits from there.
        tempStageIndex = currentStageIndex;
        tempGradeIndex = currentGradeIndex;
        // Exactly one stage, one grade and one book type end up flagged, and these are the flags
        // the popup adapters receive with the lists.
        for (RepositoryStageModel model : stageList) {
            model.setSelected(false);
        }

        RepositoryStageModel stageModel = stageList.get(currentStageIndex);
        stageModel.setSelected(true);

        List<RepositoryDicModel> gradeList = stageModel.getGradeList();
        // A stage without grades has nothing further to flag.
        if (gradeList == null || gradeList.size() == 0) {
            return;
        }
        for (RepositoryDicModel model : gradeList) {
            model.setSelected(false);
        }
        RepositoryDicModel gradeModel = gradeList.get(currentGradeIndex);
        gradeModel.setSelected(true);

        // The book list depends on the current subject as well as the grade (see getBookTypeList),
        // so the flag lands in the list the popup will actually show.
        List<RepositoryDicModel> bookList = getBookTypeList(gradeModel);
        if (bookList != null && bookList.size() > 0) {
            for (RepositoryDicModel model : bookList) {
                model.setSelected(false);
            }
            bookList.get(currentBookTypeIndex).setSelected(true);
        }
    }

    /**
     * Clears every flag and flags the committed version so the popup highlights it; the same
     * pattern is used for scope and subject.
     */
    private void resetVersionData() {
        for (RepositoryDicModel model : versionList) {
            model.setSelected(false);
        }
        versionList.get(currentVersionIndex).setSelected(true);
    }

    private void resetScopeData() {
        for (RepositoryDicModel model : scopeList) {
            model.setSelected(false);
        }
        scopeList.get(currentScopeIndex).setSelected(true);
    }

    private void resetSubjectData() {
        for (RepositoryDicModel model : subjectList) {
            model.setSelected(false);
        }
        subjectList.get(currentSubjectIndex).setSelected(true);
    }

    /**
     * 绑定分类条件视图，从上到下，stage、version、subject、scope
     */
    private void bindConditionsViews() {
        // Labels are filled top to bottom; each getter turns index 0 into a fixed "any" caption
        // instead of reading item 0's name.
        tv_category_stage.setText(getStageTxt());

        tv_category_version.setText(getVersionName());

        tv_category_subject.setText(getSubjectName());

        // Same text as getScopeName: index 0 gives the fixed caption, any other index gives that
        // scope's name.
        String scopeTxt = currentScopeIndex==0?"学校不限":scopeList.get(currentScopeIndex).getName();
        tv_category_scope.setText(scopeTxt);

    }

    private String getSubjectName() {
        // Index 0 shows the fixed caption; any other index shows that subject's name.
        return currentSubjectIndex==0?"科目不限":subjectList.get(currentSubjectIndex).getName();
    }

    private String getVersionName() {
        return currentVersionIndex == 0 ?"出版不限":versionList.get(currentVersionIndex).getName();
    }

    private String getScopeName() {
        return currentScopeIndex == 0 ?"学校不限":scopeList.get(currentScopeIndex).getName();
    }


    /**
     * 动态生成RadioGroup 内容，绑定数据源
     */
    private void bindTypeViews() {
        // The listener is removed before the buttons are cleared and the first one is checked, so
        // rebuilding does not trigger onCheckedChanged and a second refresh; it is attached again
        // after the loop.
        radioButtonMap = new HashMap<>();
        mRadioGroup.setOnCheckedChangeListener(null);
        mRadioGroup.removeAllViews();
        for (int i = 0; i < topTypeList.size(); i++) {
            DicModel dicModel = topTypeList.get(i);

            RadioButton radioButton = new RadioButton(mContext);
            // Id comes from the fixed pool by position so checkedId can be looked up in
            // radioButtonMap.
            radioButton.setId(radioButtonIds.get(i));
            radioButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            radioButton.setButtonDrawable(null);
            radioButton.setText(dicModel.getName());
            // The tag carries the type id that the change listener reads back into
            // currentTopTypeId.
            radioButton.setTag(dicModel.getId());
            radioButton.setSingleLine();
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setTextColor(getResources().getColorStateList(R.drawable.rb_color_repository_type));
            radioButton.setBackgroundResource(R.drawable.rb_bg_repository_type);
            // Only the first button starts checked, matching the default currentTopTypeId.
            radioButton.setChecked(i == 0);
            radioButtonMap.put(radioButtonIds.get(i), radioButton);
            mRadioGroup.addView(radioButton);
        }

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                TLog.i(TAG_LOG, "onCheckedChanged....");
                RadioButton radioButton = radioButtonMap.get(checkedId);
                // Example: a button at x = 600 and 200 px wide has its centre at 700; on a 1080 px
                // screen the view scrolls to 700 − 540 = 160, putting the button mid-screen.
                int radioLeft = (int) radioButton.getX() + radioButton.getWidth() / 2;
                horizontal_scrollview.scrollTo(radioLeft - screenWidth / 2, 0);
                currentTopTypeId = (String) radioButton.getTag();
                // A type change keeps every filter index and only reloads the list from page 1.
                refreshData();
            }
        });
    }

    /**
     * Sets up the resource list, the detail-screen click, the paging helper and the empty view;
     * the helper it creates is needed by initViewsAndEvents and refreshData.
     */
    private void initRecyclerview() {
        MultiStateView multiStateView = $(R.id.multiStateView);
        ptrFrame = $(R.id.ptrFrame);

        mRecyclerview = $(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerview.setLayoutManager(layoutManager);
        // Handles touches for rows that use SwipeItemLayout.
        mRecyclerview.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
        mAdapter = new RepositoryHomeAdapter(mContext);
        mAdapter.setOnItemClickListener(new RepositoryHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position indexes the adapter's current list, which grows as more pages load.
                RepositoryModel repositoryModel = mAdapter.getList().get(position);
                Intent intent = new Intent(mContext, RepositoryDetailActivity.class);
                intent.putExtra("resourceId", repositoryModel.getId());
                intent.putExtra("resourceType", repositoryModel.getType());
                List<String> imageURLs = repositoryModel.getImageURLs();
                // The first image URL is passed only when the item has at least one image.
                if (imageURLs != null && imageURLs.size() >0) {
                    intent.putExtra("imageUrl", imageURLs.get(0));
                }
                // The detail screen's result comes back to onActivityResult under this request
                // code.
                startActivityForResult(intent, REQUEST_CODE_TO_DETAIL);
            }
        });

        // The helper asks for each page through loadListData; checkCanDoRefresh always returns
        // true, so pull-to-refresh is always allowed.
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, mRecyclerview,
                mAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public void loadListData(int page) {
                loadData(page);
            }

            @Override
            public boolean checkCanDoRefresh() {
                return true;
            }
        });
        mPLHelper.addPullToRefrensh(ptrFrame);

        // State 2 of the MultiStateView is given a layout from the user module's resources, and
        // its message is replaced when the text view is found.
        multiStateView.setViewForState(com.lorbera.user.R.layout.empty_repository_view, 2);
        View emptyTv = multiStateView.getView(2);
        TextView emptyMsg =  emptyTv.findViewById(com.lorbera.user.R.id.tv_empty_msg);
        if (emptyMsg!= null) {
            emptyMsg.setText("暂无内容");
        }
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();
    }

    private void initEvent() {
        // Passes the current type list to the search screen; the cast needs the list to be an
        // ArrayList whose elements are Parcelable.
        $(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RepositorySearchActivity.class);
                intent.putParcelableArrayListExtra("topTypeList", (ArrayList<? extends Parcelable>) topTypeList);
                startActivity(intent);
            }
        });
        // Each filter bar opens its own popup; each popup sets its arrow and colour on open and
        // restores them on dismiss.
        $(R.id.ll_category_stage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopwindowCategoryStage();
            }
        });
        $(R.id.ll_category_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopwindowVersion();
            }
        });
        $(R.id.ll_category_subject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopwindowSubject();
            }
        });
        $(R.id.ll_category_scope).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopwindowScope();
            }
        });
    }

    /**
     * Turns the index fields into request parameters; any parameter not reached stays an empty
     * string.
     */
    private void loadData(int page) {
        TLog.i(TAG_LOG, "loadData .... page:" + page);
        String stage      = "";
        String grade      = "";
        String bookType   = "";
        String version    = "";
        String subject    = "";
        String relatedGrade = "";
        // If a list is missing or an index is out of range, the exception is reported and the
        // request still goes out with the values gathered before the failure.
        try {
            RepositoryStageModel stageModel = stageList.get(currentStageIndex);
            stage = stageModel.getCode();

            List<RepositoryDicModel> gradeList = stageModel.getGradeList();
            if (gradeList != null && gradeList.size() > 0) {
                RepositoryDicModel gradeModel = gradeList.get(currentGradeIndex);
                grade = gradeModel.getCode();
                List<RepositoryDicModel> bookList = getBookTypeList(gradeModel);
                // Book type is sent by id while stage and grade are sent by code; no book list
                // gives an empty book type.
                bookType = bookList != null && bookList.size() > 0 ? bookList.get(currentBookTypeIndex).getId() : "";
            }

            version = versionList.get(currentVersionIndex).getCode();
            subject = subjectList.get(currentSubjectIndex).getCode();
            // Scope is sent as relatedGrade and uses the item's id rather than its code.
            relatedGrade = scopeList.get(currentScopeIndex).getId();
        } catch (Exception e) {
            CrashReportUtil.postCatchedException(e);
            e.printStackTrace();
        }
        ApiRepository.listHomeResource(mContext, currentTopTypeId, stage, grade, bookType, version, subject, relatedGrade, page, PAGE_SIZE, new ApiBase.ResponseMoldel<RepositoryTotalModel>() {
            @Override
            public void onSuccess(RepositoryTotalModel data) {
                // Hands the helper this page's items together with the server's total and
                // PAGE_SIZE.
                mPLHelper.loadingSuccessByTotalCount(data.getDatas(), data.getTotal(), PAGE_SIZE);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // Code -2 does not switch the helper to its failure state; every failure is
                // logged.
                if (code != -2) {
                    mPLHelper.loadingFail(errorMsg);
                }
                TLog.i(TAG_LOG, "onFailure..  code: " + code+"--- errorMsg: "+ errorMsg);
            }
        });
    }

    /**
     * 版本
     */
    private void showPopwindowVersion() {
        // Flags the committed version before building the popup so the adapter highlights it.
        setTextColorAndArrowsIcon(tv_category_version, iv_category_version, true);
        resetVersionData();
        View view = View.inflate(mContext, R.layout.popup_repository_home_version, null);
        final MyPopupWindow popupWindow = new MyPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set together with outside touch, so taps outside the window
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(view_popup_line);

        // Restores the idle text colour and down arrow however the popup is closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextColorAndArrowsIcon(tv_category_version, iv_category_version, false);
            }
        });
        RecyclerView recyclerview = view.findViewById(R.id.recyclerview);

        // The adapter gets versionList itself, carrying the flags resetVersionData just set.
        final RepositoryHomeDicAdapter adapter = new RepositoryHomeDicAdapter(mContext, versionList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.addItemDecoration(new SpacesItemDecorationPopup(DensityUtil.dip2px(mContext, 1)));
        recyclerview.setAdapter(adapter);
        adapter.setmOnItemClickListener(new RepositoryHomeDicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Version is a single-level list, so a click commits the index at once and
                // reloads.
                currentVersionIndex = position;
                tv_category_version.setText(getVersionName());
                popupWindow.dismiss();
                setTextColorAndArrowsIcon(tv_category_version, iv_category_version, false);
                refreshData();
            }
        });
        // Taps on the popup root outside the list close it without changing anything.
        view.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 关联学校
     */
    private void showPopwindowScope() {
        // Works like the version popup, with the same layout but over scopeList and
        // currentScopeIndex.
        resetScopeData();
        setTextColorAndArrowsIcon(tv_category_scope, iv_category_scope, true);

        View view = View.inflate(mContext, R.layout.popup_repository_home_version, null);
        final MyPopupWindow popupWindow = new MyPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(view_popup_line);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextColorAndArrowsIcon(tv_category_scope, iv_category_scope, false);
            }
        });
        RecyclerView recyclerview = view.findViewById(R.id.recyclerview);

        final RepositoryHomeDicAdapter adapter = new RepositoryHomeDicAdapter(mContext, scopeList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.addItemDecoration(new SpacesItemDecorationPopup(DensityUtil.dip2px(mContext, 1)));
        recyclerview.setAdapter(adapter);
        adapter.setmOnItemClickListener(new RepositoryHomeDicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                currentScopeIndex = position;
                tv_category_scope.setText(getScopeName());
                popupWindow.dismiss();
                setTextColorAndArrowsIcon(tv_category_scope, iv_category_scope, false);
                refreshData();
            }
        });
        view.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 科目
     */
    private void showPopwindowSubject() {
        // Subject popup: a four-column grid whose choice can also reset the stage filter.
        setTextColorAndArrowsIcon(tv_category_subject, iv_category_subject, true);
        resetSubjectData();

        View view = View.inflate(mContext, R.layout.popup_repository_home_subject, null);
        final MyPopupWindow popupWindow = new MyPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(view_popup_line);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextColorAndArrowsIcon(tv_category_subject, iv_category_subject, false);
            }
        });
        RecyclerView recyclerview = view.findViewById(R.id.recyclerview);
        // White background for the grid area.
        recyclerview.setBackgroundColor(getResources().getColor(R.color.white));

        final RepositoryHomeSubjectAdapter adapter = new RepositoryHomeSubjectAdapter(mContext, subjectList);
        GridLayoutManager layoutManager = new GridLayoutManager( mContext, 4);
        recyclerview.setLayoutManager(layoutManager);
        // 12 dp spacing applied by SpacesItemDecorationSubject, which assumes four columns.
        recyclerview.addItemDecoration(new SpacesItemDecorationSubject(DensityUtil.dip2px(mContext, 12.f)));
        recyclerview.setAdapter(adapter);
        adapter.setmOnItemClickListener(new RepositoryHomeSubjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Example: with the high school stage, the elective grade and Chinese selected,
                // clicking a non-Chinese subject switches the book list away from chineseBookList,
                // so grade and book type go back to 0 and the stage label is rebuilt.
                if (isSubjectChangedAboutChinese(position) && isHighSchoolElectiveSubjectStage()) {
                    // 语文和非语文  选项中切换 && 当前是高中选修科目年级的时候，重置年级选项
                    currentGradeIndex = 0;
                    currentBookTypeIndex = 0;
                    tv_category_stage.setText(getStageTxt());
                }
                // The subject is committed after any stage reset, so the label built above still
                // used the previous subject.
                currentSubjectIndex = position;
                tv_category_subject.setText(getSubjectName());
                popupWindow.dismiss();
                setTextColorAndArrowsIcon(tv_category_subject, iv_category_subject, false);
                refreshData();
            }
        });
        // Taps on the bottom area close the popup without changing the subject.
        view.findViewById(R.id.view_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 由数据列表的position（点击的position） 判断 出现了语文或者非语文科目之间的切换
     */
    private boolean isSubjectChangedAboutChinese(int position) {
        // True only when exactly one of the current and clicked subjects has the Chinese code;
        // Chinese to Chinese or non-Chinese to non-Chinese gives false.
        String currentChecked  = subjectList.get(currentSubjectIndex).getCode();
        String toBeChangedChecked = subjectList.get(position).getCode();
        boolean flag1 = isChineseSubject(currentChecked);
        boolean flag2 = isChineseSubject(toBeChangedChecked);
        return flag1 != flag2;

    }

    /**
     * 判断科目是不是语文科目
     * @param code  科目 code值
     */
    private boolean isChineseSubject(String code) {
        // The constant is the receiver, so a null code simply returns false.
        return RepositoryConditionModel.SUBJECT_CHINESE_CODE.equals(code);
    }


    /**
     * 判断当前学段是不是高中，且当前年级选项是高中选修科目
     */
    private boolean isHighSchoolElectiveSubjectStage() {
        // Any failure here, such as a missing grade list or an out-of-range index, is treated as
        // "not the elective grade".
        try {
            RepositoryStageModel stageModel = stageList.get(currentStageIndex);
            if (!RepositoryConditionModel.STAGE_HIGH.equals(stageModel.getCode())) {
                return false;
            }
            RepositoryDicModel gradeModel = stageModel.getGradeList().get(currentGradeIndex);
            return RepositoryConditionModel.SENIOR_HIGH_SCHOOL_ELECTIVE_SUBJECTS_CODE.equals(gradeModel.getCode());
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * 学段
     */
    private void showPopwindowCategoryStage() {
        setTextColorAndArrowsIcon(tv_category_stage, iv_category_stage, true);

        // Sets the flags and copies the committed indices into the temps before the three columns
        // are built.
        resetStageData();

        final View view = View.inflate(mContext, R.layout.popup_repository_home_stage, null);
        final MyPopupWindow popupWindow = new MyPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(view_popup_line);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextColorAndArrowsIcon(tv_category_stage, iv_category_stage, false);
            }
        });
        // Three columns: stages, grades of the chosen stage, and book types of the chosen grade.
        RecyclerView recyclerview_stage = view.findViewById(R.id.recyclerview_1);
        final RecyclerView recyclerview_grade = view.findViewById(R.id.recyclerview_2);
        final RecyclerView recyclerview_book  = view.findViewById(R.id.recyclerview_3);

        view.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        final RepositoryHomeStageAdapter stageAdapter = new RepositoryHomeStageAdapter(mContext, stageList);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager( mContext);
        recyclerview_stage.setLayoutManager(linearLayoutManager1);
        recyclerview_stage.setAdapter(stageAdapter);
        stageAdapter.setmOnItemClickListener(new RepositoryHomeStageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A stage without grades is a leaf: it commits immediately with grade and book
                // type at 0, reloads and closes. Otherwise it is only highlighted and held in
                // tempStageIndex, its grades are shown, and the book column is hidden until a
                // grade is chosen.
                List<RepositoryDicModel> gradeList = stageList.get(position).getGradeList();
                if (gradeList == null || gradeList.size() == 0) {
                    currentStageIndex = position;
                    currentGradeIndex = 0;
                    currentBookTypeIndex = 0;
                    refreshData();
                    tv_category_stage.setText(getStageTxt());
                    popupWindow.dismiss();
                }else {
                    for (RepositoryStageModel model : stageList) {
                        model.setSelected(false);
                    }
                    stageList.get(position).setSelected(true);
                    stageAdapter.notifyDataSetChanged();
                    // 临时保存当前选中的学段
                    tempStageIndex = position;
                    // Clears the new stage's grade flags so no grade looks chosen before the user
                    // picks one.
                    for (RepositoryDicModel model : gradeList) {
                        model.setSelected(false);
                    }
                    setGradeRecyclerView(gradeList, recyclerview_grade, popupWindow, recyclerview_book);
                    recyclerview_book.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 默认选择的展示项
        List<RepositoryDicModel> gradeList = stageList.get(currentStageIndex).getGradeList();
        // Initial columns mirror the committed choice: grades only if the current stage has them,
        // and book types only if the current grade has them.
        if (gradeList == null || gradeList.size() == 0) {
            recyclerview_grade.setVisibility(View.INVISIBLE);
            recyclerview_book.setVisibility(View.INVISIBLE);
        }else {
            setGradeRecyclerView(gradeList, recyclerview_grade, popupWindow, recyclerview_book);
            List<RepositoryDicModel> bookTypeList = getBookTypeList(gradeList.get(currentGradeIndex));
            if (bookTypeList != null && bookTypeList.size() != 0) {
                setBookTypeRecyclerView(bookTypeList, popupWindow, recyclerview_book);
            }else {
                recyclerview_book.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 由当前选中科目以及当前年级判断书本类型列表
     * @param gradeModel  当前选中年级
     * @return 如果没有书本类型列表返回null
     */
    private List<RepositoryDicModel> getBookTypeList(RepositoryDicModel gradeModel) {
        // Example: a grade with the elective code plus a Chinese subject returns chineseBookList;
        // any other combination returns the grade's own list, which may be null or empty.
        String grade =gradeModel.getCode();
        String currentCheckedSubject = subjectList.get(currentSubjectIndex).getCode();
        if(RepositoryConditionModel.SENIOR_HIGH_SCHOOL_ELECTIVE_SUBJECTS_CODE.equals(grade)
                && RepositoryConditionModel.SUBJECT_CHINESE_CODE.equals(currentCheckedSubject)){
            return chineseBookList;
        }
        return gradeModel.getBookList();
    }

    /**
     * @param gradeList          年级列表
     * @param recyclerviewGrade  年级 列表容器
     * @param popupWindow        popupwindow
     * @param recyclerview_book  书 列表的容器
     */
    private void setGradeRecyclerView(final List<RepositoryDicModel> gradeList, RecyclerView recyclerviewGrade, final MyPopupWindow popupWindow, final RecyclerView recyclerview_book) {
        // Rebuilds the grade column's adapter; clicks commit a grade without book types or open
        // the book column.
        recyclerviewGrade.setVisibility(View.VISIBLE);
        final RepositoryHomeDicAdapter gradeAdapter = new RepositoryHomeDicAdapter(mContext, gradeList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager( mContext);
        recyclerviewGrade.setLayoutManager(linearLayoutManager);
        recyclerviewGrade.setAdapter(gradeAdapter);
        gradeAdapter.setmOnItemClickListener(new RepositoryHomeDicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // No book types: the grade is a leaf, so the held stage, this grade and book type
                // 0 are committed, and the label is built here as "stage grade", or just the stage
                // when the grade's name is "不限".
                RepositoryDicModel gradeModel = gradeList.get(position);
                List<RepositoryDicModel> bookList = getBookTypeList(gradeModel);
                if (bookList == null || bookList.size() == 0) {// 没有下一级，条件筛选选中
                    currentStageIndex = tempStageIndex;
                    currentGradeIndex = position;
                    currentBookTypeIndex = 0;
                    // 学段文字显示
                    RepositoryStageModel stageModel = stageList.get(currentStageIndex);
                    String stage     = stageModel.getName();
                    String grade     = gradeModel.getName();
                    String stageTxt;
                    if ("不限".equals(grade)) {
                        stageTxt = stage;
                    } else {
                        stageTxt = stage + " " + grade;
                    }
                    tv_category_stage.setText(stageTxt);
                    refreshData();
                    popupWindow.dismiss();
                }else {// 两种类型。年级或者书本，点击选中
                    // Grade with book types: highlight it, hold it in tempGradeIndex, clear the
                    // book flags and show the book column; nothing is committed until a book type
                    // is clicked.
                    for (RepositoryDicModel model : gradeList) {
                        model.setSelected(false);
                    }
                    gradeList.get(position).setSelected(true);
                    gradeAdapter.notifyDataSetChanged();
                    // 临时保存当前选中的年级
                    tempGradeIndex = position;
                    for (RepositoryDicModel model : bookList) {
                        model.setSelected(false);
                    }
                    setBookTypeRecyclerView(bookList, popupWindow, recyclerview_book);
                }
            }
        });
    }

    /**
     * 当年级模块点击后 其后面有书本类型列表的时候
     * @param bookList 书本列表
     * @param popupWindow 弹出的窗口
     * @param recyclerview_book 书本列表的绑定recyclerview
     */
    private void setBookTypeRecyclerView(final List<RepositoryDicModel> bookList, final MyPopupWindow popupWindow, RecyclerView recyclerview_book) {
        // A book click is always a leaf and commits the held stage, the held grade and this
        // position together.
        recyclerview_book.setVisibility(View.VISIBLE);
        final RepositoryHomeDicAdapter bookAdapter = new RepositoryHomeDicAdapter(mContext, bookList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerview_book.setLayoutManager(linearLayoutManager);
        recyclerview_book.setAdapter(bookAdapter);
        bookAdapter.setmOnItemClickListener(new RepositoryHomeDicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                currentStageIndex= tempStageIndex;
                currentGradeIndex = tempGradeIndex;
                currentBookTypeIndex = position;
                tv_category_stage.setText(getStageTxt());
                refreshData();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * isOpen true shows the highlight colour and up arrow while a popup is open; false restores
     * the grey text and down arrow.
     */
    private void setTextColorAndArrowsIcon(TextView category, ImageView ivArrows, boolean isOpen) {
        if (isOpen) {
            category.setTextColor(getResources().getColor(R.color.global_color));
            ivArrows.setImageResource(R.drawable.repository_arrows_up);
        } else {
            category.setTextColor(getResources().getColor(R.color.text_default_color_gray));
            ivArrows.setImageResource(R.drawable.repository_arrows_down);
        }
    }

    /**
     * Example: stage "S", grade "G" and book type "不限" give "S G"; a named book type "B" gives "S
     * G B"; a grade without book types named "不限" gives just "S".
     */
    private String getStageTxt() {
        // Stage index 0 always shows the fixed caption, whatever the grade and book indices hold.
        if (currentStageIndex == 0) {
            return "年级不限";
        }
        String txt;
        RepositoryStageModel stageModel= stageList.get(currentStageIndex);
            String stage     = stageModel.getName();
            List<RepositoryDicModel> gradeList = stageModel.getGradeList();
        if (gradeList == null || gradeList.size() == 0) {
            txt =  stage ;
        } else {
            RepositoryDicModel gradeModel = gradeList.get(currentGradeIndex);
            String grade     = gradeModel.getName();
            List<RepositoryDicModel> bookList = getBookTypeList(gradeModel);
            if (bookList != null && bookList.size() != 0) {
                String bookType  = bookList.get(currentBookTypeIndex).getName();
                if ("不限".equals(bookType)) {
                    txt = stage + " " + grade;
                }else {
                    txt = stage + " " + grade + " " + bookType;
                }
            }else if("不限".equals(grade)){
                txt = stage;
            }else {
                txt = stage + " " + grade;
            }
        }
        return txt;
    }

    // 科目网格列表的间距，每行4个
    class SpacesItemDecorationSubject extends RecyclerView.ItemDecoration {
        /**
         * Gap in pixels, applied above the first row, left of every column but the first, and
         * below every cell.
         */
        private int space;

        public SpacesItemDecorationSubject(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Example with four columns: positions 0–3 get a top gap, position 5 gets left and
            // bottom gaps, and position 4 gets only a bottom gap.
            int position = parent.getChildLayoutPosition(view) ;
            if (position < 4) {
                outRect.top = space;
            }
            if (position % 4 != 0) {
                outRect.left = space;
            }
            outRect.bottom = space;
        }
    }

    // 只有 pop文字列表的间距
    class SpacesItemDecorationPopup extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecorationPopup(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only a bottom gap, acting as a divider between rows.
            outRect.bottom = space;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TLog.i(TAG_LOG, "repo .. onActivityResult...");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TO_DETAIL:
                    if (data == null) {
                        break;
                    }
                    String resourceId = data.getStringExtra("resourceId");
                    int collectionChangeNum = data.getIntExtra("collectionChangeNum", 0);
                    List<RepositoryModel> adapterList = mAdapter.getList();
                    for (int i = 0; i < adapterList.size(); i++) {
                        RepositoryModel repositoryModel = adapterList.get(i);
                        if (repositoryModel.getId().equals(resourceId)) {
                            repositoryModel.setCollectionNum(repositoryModel.getCollectionNum() + collectionChangeNum);
                            mAdapter.dataSetChangeItemChanged(i);
                            break;
                        }
                    }
                    break;
            }
        }

    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RepositoryConditionsCacheModel conditionsCacheModel = new RepositoryConditionsCacheModel();
        conditionsCacheModel.currentStageIndex   = currentStageIndex;
        conditionsCacheModel.currentGradeIndex   = currentGradeIndex;
        conditionsCacheModel.currentBookTypeIndex= currentBookTypeIndex;
        conditionsCacheModel.currentVersionIndex = currentVersionIndex;
        conditionsCacheModel.currentScopeIndex   = currentScopeIndex;
        conditionsCacheModel.currentSubjectIndex = currentSubjectIndex;
        RepositoryPreferences.setRepositoryConditionsCache(conditionsCacheModel);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies dark status bar text when the fragment is shown again, because another screen
        // may have changed it while this one was hidden.
        if (!hidden) {
            // 处理底导切换隐藏显示时  当前fragment状态栏字体显示问题
            StatusBarUtil.setLightMode(getActivity());
        }
    }
}
