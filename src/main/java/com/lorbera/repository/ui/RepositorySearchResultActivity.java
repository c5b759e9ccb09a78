/*
 * Shows paged results of a keyword search within the knowledge base, filtered by one top-level
 * type chosen from a scrolling row of radio buttons built from topTypeList. Other screens open it
 * through startActivity, passing the keyword and the type list. keyWord and currentTopTypeId are
 * the shared state that search() reads. The keyboard search action changes the keyword and
 * checking a button changes the type, and each then resets PullRefreshAndLoadMoreHelper and
 * requests page 1. The helper calls search for every page, including pull-to-refresh and
 * load-more, and tapping a result opens RepositoryDetailActivity.
 */
package com.lorbera.repository.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.model.DicModel;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.KeyboardUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.repository.R;
import com.lorbera.repository.adapter.RepositorySearchResultAdapter;
import com.lorbera.repository.api.ApiRepository;
import com.lorbera.repository.model.RepositorySearchResultModel;
import com.lorbera.repository.model.RepositorySearchResultTotalModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 知识库--搜索结果
 */
public class RepositorySearchResultActivity extends BaseActivity {

    /**
     * Starts as the "keyWord" extra. Later it is replaced only by non-blank, trimmed input from
     * the search box.
     */
    private String keyWord;
    private List<DicModel> topTypeList;
    /**
     * The id of the type currently searched, copied from the checked button's tag, or an empty
     * string when there are no types.
     */
    private String currentTopTypeId;

    FrameLayout fl_title_container;
    ImageView iv_search_delete;
    EditText et_search;
    private HorizontalScrollView horizontal_scrollview;
    private RadioGroup mRadioGroup;
    /**
     * A fixed pool of 18 view ids. The i-th type gets the i-th id, so at most 18 types can be
     * shown.
     */
    private List<Integer> radioButtonIds;
    /**
     * Maps a checked id back to its button, so the change listener can read the button's position
     * and tag.
     */
    private Map<Integer, RadioButton> radioButtonMap;

    private PtrFrameLayout ptrFrame;
    RecyclerView mRecyclerview;
    private RepositorySearchResultAdapter mAdapter;
    private PullRefreshAndLoadMoreHelper<RepositorySearchResultAdapter> mPLHelper;


    /**
     * Used to centre the checked button in the horizontal strip.
     */
    private int screenWidth;
    /**
     * Sent with each request and also given to the helper, which compares it with the total count.
     */
    private final int PAGE_SIZE = 20;


    public static void startActivity(Context context, String keyWord, List<DicModel> topTypeList) {
        Intent intent = new Intent(context, RepositorySearchResultActivity.class);
        intent.putExtra("keyWord", keyWord);
        // The cast requires an ArrayList, or null. The search screen passes the list it read with
        // getParcelableArrayList, which is one.
        intent.putParcelableArrayListExtra("topTypeList", (ArrayList<? extends Parcelable>) topTypeList);
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        keyWord = extras.getString("keyWord");
        topTypeList = extras.getParcelableArrayList("topTypeList");
        if (topTypeList == null) { // 类型条件还没取到时搜索全部类型
            topTypeList = new ArrayList<>();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_repository_search_result;
    }

    @Override
    protected void initViewsAndEvents() {
        // Read later by the radio listener, so it must be set before any button can be checked.
        screenWidth = DensityUtil.getDisplayWidth(this);
        // Must be filled before initTopTypeViews, which takes button ids from it by index.
        radioButtonIds = initRadioIds();
        // The first type is the one initially searched, matching the button checked at index 0
        // below; with no types yet every type is searched.
        currentTopTypeId = topTypeList.isEmpty() ? "" : topTypeList.get(0).getId();

        fl_title_container = (FrameLayout) findViewById(R.id.fl_title_container);
        horizontal_scrollview = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);
        horizontal_scrollview.setSmoothScrollingEnabled(true);
        iv_search_delete = (ImageView) findViewById(R.id.iv_search_delete);
        et_search = (EditText) findViewById(R.id.et_search);
        // Pre-fills the box, so submitting again without edits repeats the same search.
        et_search.setText(keyWord);

        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        // Buttons are built before initRecyclerview, whose first load searches with the
        // currentTopTypeId set above.
        initTopTypeViews();

        // Creates mPLHelper and starts the first load. The listeners added afterwards in initEvent
        // call into mPLHelper.
        initRecyclerview();
        initEvent();
    }

    private void initEvent() {
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String input = et_search.getText().toString().trim();
                    if (TextUtils.isEmpty(input)) {
                        return false;
                    } else {
                        keyWord = input;
                        // The helper is reset before page 1 is requested, the same pair of calls
                        // used when the type changes.
                        mPLHelper.resetView();
                        mPLHelper.loadingStart(1);
                        // Hides the keyboard so the refreshed list is visible.
                        KeyboardUtil.hideSoftKeyboard(RepositorySearchResultActivity.this);
                        return true;
                    }
                }
                return false;
            }
        });
        $(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_search_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
            }
        });
    }

    private List<Integer> initRadioIds() {
        List<Integer> list = new ArrayList<>();
        list.add(R.id.repository_radio_btn_0);
        list.add(R.id.repository_radio_btn_1);
        list.add(R.id.repository_radio_btn_2);
        list.add(R.id.repository_radio_btn_3);
        list.add(R.id.repository_radio_btn_4);
        list.add(R.id.repository_radio_btn_5);
        list.add(R.id.repository_radio_btn_6);
        list.add(R.id.repository_radio_btn_7);
        list.add(R.id.repository_radio_btn_8);
        list.add(R.id.repository_radio_btn_9);
        list.add(R.id.repository_radio_btn_10);
        list.add(R.id.repository_radio_btn_11);
        list.add(R.id.repository_radio_btn_12);
        list.add(R.id.repository_radio_btn_13);
        list.add(R.id.repository_radio_btn_14);
        list.add(R.id.repository_radio_btn_15);
        list.add(R.id.repository_radio_btn_16);
        list.add(R.id.repository_radio_btn_17);
        return list;
    }

    private void initTopTypeViews() {
        // The method rebuilds everything from topTypeList, so both the map and the group's
        // children start empty.
        radioButtonMap = new HashMap<>();
        mRadioGroup.setOnCheckedChangeListener(null); //重建按钮期间先移除监听
        mRadioGroup.removeAllViews();
        for (int i = 0; i < topTypeList.size(); i++) {
            DicModel entity = topTypeList.get(i);
            RadioButton item = new RadioButton(mContext);
            // The id comes from the fixed pool at the same index, so button i is found by
            // radioButtonIds.get(i).
            item.setId(radioButtonIds.get(i));
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            item.setButtonDrawable(null); //去掉系统自带样式
            item.setText(entity.getName());
            // The tag holds the type id, which the listener copies into currentTopTypeId.
            item.setTag(entity.getId());
            item.setSingleLine();
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(getResources().getColorStateList(R.drawable.rb_color_repository_type));
            item.setBackgroundResource(R.drawable.rb_bg_repository_type);
            // The first button is checked while no listener is attached, so this triggers no
            // search. That is why currentTopTypeId is set separately in initViewsAndEvents.
            item.setChecked(i == 0 ? true : false);
            radioButtonMap.put(radioButtonIds.get(i), item);
            mRadioGroup.addView(item);
        }

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                TLog.i(TAG_LOG, "onCheckedChanged....");
                RadioButton radioButton = radioButtonMap.get(checkedId);
                // The button's horizontal centre within the strip. For example, x = 900 and width
                // = 200 give 1000, and with screenWidth = 1080 the strip scrolls to 1000 - 540 =
                // 460, putting the button mid-screen. HorizontalScrollView clamps out-of-range
                // values such as the negative ones produced near the start.
                int scrollX = (int) radioButton.getX() + (radioButton.getWidth() / 2);
                //scroll
                horizontal_scrollview.scrollTo(scrollX - screenWidth / 2, 0);
                // Switching the type restarts paging from page 1 with the current keyword.
                currentTopTypeId = (String) radioButton.getTag();
                mPLHelper.resetView();
                mPLHelper.loadingStart(1);
            }
        });
    }

    /*模糊查询知识库资源*/
    private void search(int page) {
        // pageIndex comes from the helper, and 1 is the first page. An empty currentTopTypeId is
        // sent when no types exist.
        ApiRepository.listResourceByKeywords(mContext, currentTopTypeId, keyWord, page, PAGE_SIZE,
                new ApiBase.ResponseMoldel<RepositorySearchResultTotalModel>() {
                    @Override
                    public void onSuccess(RepositorySearchResultTotalModel data) {
                        // The helper receives this page's items with the total and the page size,
                        // and from them decides whether more pages can be loaded.
                        mPLHelper.loadingSuccessByTotalCount(data.getDatas(), data.getTotal(), PAGE_SIZE);
                    }

                    @Override
                    public void onFailure(int resultCode, String resultMsg) {
                        // The failure message goes to the helper, which shows it in the loading or
                        // failure view.
                        mPLHelper.loadingFail(resultMsg);
                    }
                });

    }


    private void initRecyclerview() {
        MultiStateView multiStateView = $(R.id.multiStateView);
        ptrFrame = $(R.id.ptrFrame);
        mRecyclerview = (RecyclerView) $(R.id.recyclerview);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerview.setLayoutManager(horizontalLayoutManager);
        // Lets rows built with SwipeItemLayout respond to horizontal swipes.
        mRecyclerview.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
        // Uses the same 1dp bottom gap as the history list on the search screen.
        mRecyclerview.addItemDecoration(new SpacesItemDecorationHistory(DensityUtil.dip2px(mContext, 1)));
        mAdapter = new RepositorySearchResultAdapter(mContext);
        mAdapter.setOnItemClickListener(new RepositorySearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the adapter's current list, which the helper fills page by
                // page.
                RepositorySearchResultModel entity = mAdapter.getList().get(position);
                Intent intent = new Intent(mContext, RepositoryDetailActivity.class);
                intent.putExtra("resourceId", entity.getId());
                intent.putExtra("resourceType", entity.getShowType());
                startActivity(intent);
            }
        });
        //PullRefreshAndLoadMoreHelper
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(
                mContext,
                mRecyclerview,
                mAdapter,
                new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
                    @Override
                    public void loadListData(int pageIndex) {
                        search(pageIndex);
                    }

                    @Override
                    public boolean checkCanDoRefresh() {
                        // Pull-to-refresh is allowed at any time.
                        return true;
                    }
                });
        mPLHelper.addPullToRefrensh(ptrFrame);
        // 2 = empty state
        multiStateView.setViewForState(com.lorbera.user.R.layout.empty_repository_view, 2);
        // Takes the empty-state view that was just set and, if it has a message TextView, sets its
        // text. Layouts without that view are left as they are.
        View noDataView = multiStateView.getView(2);
        TextView tv_empty_msg = (TextView) noDataView.findViewById(com.lorbera.user.R.id.tv_empty_msg);
        if (tv_empty_msg != null) {
            tv_empty_msg.setText("暂无内容");
        }
        // The helper shows first loads and failures through multiStateView.
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();
        // Starts the first request. The helper then calls loadListData(1), which calls search(1).
        mPLHelper.loadingStart(1);
    }

    /**
     * Gives every result row the same bottom offset, acting as a divider.
     */
    class SpacesItemDecorationHistory extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecorationHistory(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
        }
    }
}
