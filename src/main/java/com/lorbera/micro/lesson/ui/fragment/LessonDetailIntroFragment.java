/*
 * Shows a lesson's introduction. initViewsAndEvents binds the views and the lecturer-row click,
 * and setMicroInfo later fills them from a LessonIntroModel. For each introduction image URL,
 * bindViews adds an image that opens a photo pager at that index. The lecturer row opens the
 * lecturer detail screen with the teacher id. setMicroInfo must come after initViewsAndEvents,
 * because bindViews writes into the views found there.
 */
package com.lorbera.micro.lesson.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.widgets.CustomRatingBar;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonIntroModel;
import com.lorbera.micro.lesson.ui.LecturerDetailActivity;
import com.lorbera.micro.lesson.ui.LessonDetailActivity;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

public class LessonDetailIntroFragment extends BaseLazyFragment {

    private LinearLayout ll_container;
    private TextView tv_name, tv_star, tv_subject, tv_good_grade, tv_medium_grade, tv_negative_grade,
            tv_lecturer_name, tv_lecturer_achievement, tv_introduce_txt;
    private ImageView iv_lecturer_head;
    private CustomRatingBar rating_bar;

    private LessonIntroModel lessonIntro;
    private String microId;

    String TAG = "LessonDetailIntroFragment";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_lesson_detail_introduction;
    }

    @Override
    protected void initViewsAndEvents() {
        // The host must be a LessonDetailActivity; any other activity causes a ClassCastException
        // here.
        microId = ((LessonDetailActivity) getActivity()).getMicroId();
        initView();
        initEvent();
    }

    private void initView() {
        ll_container = (LinearLayout) $(R.id.ll_container);

        tv_name = (TextView) $(R.id.tv_name);
        rating_bar = (CustomRatingBar) $(R.id.rating_bar);
        tv_star = (TextView) $(R.id.tv_star);
        tv_subject = (TextView) $(R.id.tv_subject);
        tv_good_grade = (TextView) $(R.id.tv_good_grade);
        tv_medium_grade = (TextView) $(R.id.tv_medium_grade);
        tv_negative_grade = (TextView) $(R.id.tv_negative_grade);

        iv_lecturer_head = (ImageView) $(R.id.iv_lecturer_head);
        tv_lecturer_name = (TextView) $(R.id.tv_lecturer_name);
        tv_lecturer_achievement = (TextView) $(R.id.tv_lecturer_achievement);

        tv_introduce_txt = (TextView) $(R.id.tv_introduce_txt);
    }

    private void initEvent() {
        $(R.id.ll_lecturer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before setMicroInfo runs, or when the teacher id is empty, a toast is shown
                // instead of opening the detail screen.
                if(lessonIntro==null || TextUtils.isEmpty(lessonIntro.getTeacherId())){
                    mToast.showMessage("未获取到讲师信息");
                    return ;
                }
                Intent intent = new Intent(mContext, LecturerDetailActivity.class);
                intent.putExtra("teacher_id",lessonIntro.getTeacherId());
                startActivity(intent);
            }
        });
    }

    /**
     * Stores the model and binds at once, so the views must already be found; a null model fails
     * on the first getter in bindViews.
     */
    public void setMicroInfo(LessonIntroModel model) {
        this.lessonIntro = model;
        bindViews();
    }

    private void bindViews() {
        tv_name.setText(lessonIntro.getName());

        // The grade string is parsed for the rating bar. A null or non-numeric grade throws, is
        // caught and leaves the bar as it was, while the text line below still shows the raw
        // grade.
        try {
            rating_bar.setStar(Float.parseFloat(lessonIntro.getGrade()));
        } catch (Exception e) {
        }

        tv_star.setText("" + lessonIntro.getGrade());

        // Grade name and subject name are joined with no separator.
        tv_subject.setText(lessonIntro.getGradeName() + lessonIntro.getSubjectName());

        tv_good_grade.setText(lessonIntro.getGoodGrade() + "好评");
        tv_medium_grade.setText(lessonIntro.getMediumGrade() + "中评");
        tv_negative_grade.setText(lessonIntro.getNegativeGrade() + "差评");

        ImageLoaderHelper.displayImage(lessonIntro.getTeacherImage(), iv_lecturer_head, R.drawable.default_user_head);
        tv_lecturer_name.setText(lessonIntro.getTeacherName());
        tv_lecturer_achievement.setText(lessonIntro.getTeacherAchievement());

        tv_introduce_txt.setText(lessonIntro.getIntroduceText());

        final List<String> introduceImageList = getIntroduceImageList(lessonIntro.getIntroduceImage());
        if(introduceImageList==null || introduceImageList.size()==0){
            return ;
        }

        // The 16dp top gap between images, converted to pixels for this screen's density.
        int dp16 = DensityUtil.dip2px(mContext,16);
        for (int i = 0; i < introduceImageList.size(); i++) {
            ImageView img = new ImageView(mContext);
            // The view is added first because addView gives it LinearLayout.LayoutParams; before
            // that, getLayoutParams returns null and the cast and edits below would fail.
            ll_container.addView(img);


            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.setMargins(0,dp16,0,0);
            img.setLayoutParams(params);

            // With wrap_content height, adjustViewBounds lets each image's height follow its
            // aspect ratio at full width.
            img.setAdjustViewBounds(true);
            img.setScaleType(ImageView.ScaleType.FIT_XY);


            String imgUrl = introduceImageList.get(i);
            // The anonymous listener needs an effectively final copy of the loop index.
            int finalI = i;

            ImageLoaderHelper.displayImage(imgUrl, img,R.drawable.default_big_rect_image);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PhotoPagerActivity.class);
                    intent.putExtra("current_item", finalI);
                    // The cast holds because getIntroduceImageList builds an ArrayList.
                    intent.putStringArrayListExtra("photos", (ArrayList<String>) introduceImageList);
                    intent.putExtra("show_delete", false);
                    startActivity(intent);
                }
            });
        }

   }

    /**
     * Splits a comma-separated URL string, so "a.jpg,b.jpg" gives [a.jpg, b.jpg] and a string with
     * no comma gives a one-item list. Null or empty input gives null. String.split drops trailing
     * empty parts, so "a.jpg," gives [a.jpg], while a leading comma gives an empty first entry.
     */
    private ArrayList<String> getIntroduceImageList(String introduceImage) {
        if(TextUtils.isEmpty(introduceImage))
            return null;

        ArrayList<String> imgList = new ArrayList<>();
        if(!introduceImage.contains(",")){
            imgList.add(introduceImage);
        }else {
            String[] array = introduceImage.split(",");

            for(String path : array){
                imgList.add(path);
            }
        }
        return imgList;
    }


    /**
     * Left empty because all data arrives through setMicroInfo, not through these visibility
     * hooks.
     */
    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }


}
