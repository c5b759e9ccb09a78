/*
 * Builds the swipeable pages of the home menu, where each page is a GridView fed by its own
 * HomeMenuAdapter over one sublist of items. A row of indicator bars shows the current page. The
 * constructor takes the column count from the first page's size, creates one bar per page when
 * there is more than one page, and computes shared cell and icon widths. Each tap is dispatched by
 * the item's jump type to a native screen, an app web page, a plain web page or a toast. When the
 * host is MainHomeFragmentDirectors and the item's code requires it, a class is chosen first.
 */
package com.hs.jiaobei.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hs.jiaobei.R;
import com.hs.jiaobei.ui.activity.CorrectExaminationPaperActivity;
import com.hs.jiaobei.ui.activity.GrowthHomeActivity;
import com.hs.jiaobei.ui.activity.PickupHomeActivity;
import com.hs.jiaobei.ui.activity.ViewScoreActivity;
import com.hs.jiaobei.ui.activity.lookme.LookmeTypeListActivity;
import com.hs.jiaobei.ui.fragment.BaseMainHomeFragment;
import com.hs.jiaobei.ui.fragment.MainHomeFragmentDirectors;
import com.hs.jiaobei.utils.WebStart;
import com.lorbera.framework.ui.activity.WebActivity;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.micro.lesson.ui.MainMicroLessonActivity;
import com.lorbera.micro.ui.RecordReadyActivity;
import com.lorbera.schoollife.ui.activity.SchoolCircleActivity;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.HomeMenuModel;
import com.lorbera.user.ui.activity.message.NoticePublishActivity;
import com.lorbera.user.ui.activity.message.NoticePublishActivityDirectors;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuPagerAdapter extends PagerAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<List<HomeMenuModel>> dataList;
    /**
     * Taken from the first page only and shared by every page's grid.
     */
    int spanCount = 0;
    int gridItemWidth = 0; //Gridview Item宽度
    int gridIconWidth = 0; //Gridview Icon图片宽度
    List<View> pointList ;
    private Fragment fragment;

    /**
     * llPagePoint is cleared first, so building a new adapter over the same container replaces the
     * old indicator bars rather than adding to them.
     */
    public HomeMenuPagerAdapter(Fragment fragment, List<List<HomeMenuModel>> dataList, LinearLayout llPagePoint){
        this.fragment = fragment;
        mContext = fragment.getContext();
        this.dataList = dataList;
        this.mLayoutInflater = LayoutInflater.from(mContext);

        if(dataList.size() > 0){
            // For example, a first page of 8 items gives 4 columns, 6 items give 3, and 3 items
            // give 3.
            spanCount = getSpanCount(dataList.get(0).size());
        }

        pointList = new ArrayList<>();
        llPagePoint.removeAllViews();
        //只有大于一页才显示分页标识点
        if(dataList.size() > 1){
            llPagePoint.setVisibility(View.VISIBLE);

            for(int i=0; i< dataList.size(); i++){
                View view = new View(mContext);
                llPagePoint.addView(view);
                //设置标识view方法高宽
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
                params.height = com.lorbera.framework.utils.DensityUtil.dip2px(mContext, 3);
                params.width = com.lorbera.framework.utils.DensityUtil.dip2px(mContext, 25);
                // Every bar except the last gets a 3dp right margin, so gaps appear only between
                // bars.
                if(i < (dataList.size() - 1)) {
                    params.setMargins(0, 0, com.lorbera.framework.utils.DensityUtil.dip2px(mContext, 3), 0);
                }
                view.setLayoutParams(params);

                pointList.add(view);
            }

            // Later page changes reach the bars only through updatePointState.
            updatePointState(0);
        }else{
            llPagePoint.setVisibility(View.GONE);
        }

        // 没有菜单时列数为0，避免除零
        gridItemWidth = spanCount > 0 ? (com.lorbera.framework.utils.DensityUtil.getDisplayWidth(mContext) - com.hyphenate.util.DensityUtil.dip2px(mContext,20f)) / spanCount : 0;
        // The icon width is 55% of a quarter of the usable width, whatever the column count. For
        // example, at 1080px and density 3, (1080 - 60) / 4 = 255 in integer math, and 255 * 0.55
        // = 140.25, which is truncated to 140px.
        Double dw = (com.lorbera.framework.utils.DensityUtil.getDisplayWidth(mContext) - com.hyphenate.util.DensityUtil.dip2px(mContext,20f)) / 4 * 0.55;
        gridIconWidth = dw.intValue();
    }

    /**
     * The bar at position gets the active drawable and all others get the normal one. A position
     * out of range leaves every bar normal, and with a single page there are no bars to update.
     */
    public void updatePointState(int position){
        if(null != pointList && pointList.size() > 0){
            for (int i = 0; i < pointList.size(); i++ ){
                if(i == position){
                    pointList.get(position).setBackgroundResource(R.drawable.bg_main_home_btn_pager_point_active);
                }else {
                    pointList.get(i).setBackgroundResource(R.drawable.bg_main_home_btn_pager_point_normal);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.fragment_home_menu, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setVerticalSpacing(com.lorbera.framework.utils.DensityUtil.dip2px(mContext, 17));


        final List<HomeMenuModel> tmpList = dataList.get(position);

        setHomeMenuAdapter(gridView, tmpList);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    /**
     * Needs spanCount and the widths already computed by the constructor. Each page gets its own
     * HomeMenuAdapter.
     */
    public void setHomeMenuAdapter(GridView gridView,List<HomeMenuModel> tmpList){
        //重设Grid列数
        gridView.setNumColumns(spanCount);
        //设置Grid Adapter
        HomeMenuAdapter homeMenuAdapter = new HomeMenuAdapter(mContext);
        homeMenuAdapter.setList(tmpList);
        //设置Grid Item宽度
        homeMenuAdapter.setItemWidth(gridItemWidth, gridIconWidth);
        gridView.setAdapter(homeMenuAdapter);

        homeMenuAdapter.setmOnItemClickListener(new HomeMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The item is looked up in this page's adapter, so position is relative to the
                // page, not to the whole menu.
                final HomeMenuModel homeMenuModel = homeMenuAdapter.getItem(position);
                switch (homeMenuModel.getJumpType()){
                    case 1: //原生功能
                        if(fragment instanceof MainHomeFragmentDirectors
                                && HomeMenuModel.needSelectClazz(homeMenuModel.getCode())){
                            //校长：选择班级，再跳转
                            ((MainHomeFragmentDirectors)fragment).selectClazz(new Callback() {
                                public void success() {
                                    toNativeActivity(homeMenuModel);
                                }
                            });
                        }else{
                            toNativeActivity(homeMenuModel);
                        }
                        break;
                    case 2: //微页面跳转
                        final String urlParams = homeMenuModel.getJumpUrl();
                        if(fragment instanceof MainHomeFragmentDirectors
                                && HomeMenuModel.needSelectClazz(homeMenuModel.getCode())){
                            //校长：选择班级，再跳转
                            ((MainHomeFragmentDirectors)fragment).selectClazz(new Callback() {
                                public void success() {
                                    WebStart.startAppWebByUrlParams(mContext, urlParams);
                                }
                            });
                        }else{
                            // The cast requires the host fragment to be a BaseMainHomeFragment.
                            // The flag is set only on this direct path, not after class selection.
                            if("assignment".equals(homeMenuModel.getCode())){
                                ((BaseMainHomeFragment)fragment).setAssignment(true);
                            }
                            WebStart.startAppWebByUrlParams(mContext, urlParams);
                        }
                        break;
                    case 3: //H5跳转
                        String url = homeMenuModel.getJumpUrl();
                        if(null != url && !url.equals("")){
                            WebActivity.actionStart(mContext, url);
                        }
                        break;
                    case 4: //自定义提示语
                        String msg = homeMenuModel.getJumpUrl();
                        // A null or blank message is replaced with a fixed placeholder so the
                        // toast always has text.
                        if(null == msg || msg.trim().equals("")){
                            msg = "自定义提示语未配置";
                        }
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    public interface Callback{
        public void success();
    }

    /**
     * Codes without a mapping produce a null intent, and nothing is started.
     */
    private void toNativeActivity(HomeMenuModel homeMenuModel){
        Intent intent = getNativeIntent(homeMenuModel);
        if(null != intent){
            mContext.startActivity(intent);
        }
    }
    private Intent getNativeIntent(HomeMenuModel homeMenuModel){
        Intent intent = new Intent();
        switch (homeMenuModel.getCode()){
            case "microRecord": //录播
                intent.setClass(mContext, RecordReadyActivity.class);
                break;
            case "microTeacher": //微课
                intent.setClass(mContext, MainMicroLessonActivity.class);
                break;
            case "classCircle": //班级圈
                intent.setClass(mContext, SchoolCircleActivity.class);
                break;
            case "correctExaminationPaper":
                intent.setClass(mContext, CorrectExaminationPaperActivity.class);
                // Only this destination receives the item's jump URL, passed as the loadUrl extra.
                intent.putExtra("loadUrl", homeMenuModel.getJumpUrl());
                break;
            case "safeCampus": //安全校园
                intent.setClass(mContext, LookmeTypeListActivity.class);
                break;
            case "viewScore":
                intent.setClass(mContext, ViewScoreActivity.class);
                break;
            case "growthRecord": //成长档案
                intent.setClass(mContext, GrowthHomeActivity.class);
                break;
            case "substitute": //课后服务
                intent.setClass(mContext, PickupHomeActivity.class);
                break;
            case "sendMessage": //消息通知
                // Users whose current role id is "11" get the directors' publish screen, and all
                // others get the standard one.
                if(UserPreferences.getCurrentUserRoleId().equals("11")){
                    intent.setClass(mContext, NoticePublishActivityDirectors.class);
                }else{
                    intent.setClass(mContext, NoticePublishActivity.class);
                }
                break;
            default:
                intent = null;
        }

        return intent;
    }

    /**
     * Up to five items fit in one row, exactly six become two rows of three, and seven or more use
     * four columns. Zero items give zero columns, which the width calculation guards against.
     */
    private int getSpanCount(int lenght){
        if(lenght <= 5){
            return lenght;
        }else  if(lenght == 6){
            return 3;
        }else{
            return 4;
        }
    }
}
