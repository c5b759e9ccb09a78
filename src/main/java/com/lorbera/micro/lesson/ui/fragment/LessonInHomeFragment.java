/*
 * Shows one lesson as a card on the home screen, filled from the LessonModel passed in the
 * arguments. A marker is shown when the lesson is not online, and tapping the card opens the
 * lesson details screen. The lazy-visibility hooks do nothing.
 */
package com.lorbera.micro.lesson.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonModel;
import com.lorbera.micro.lesson.ui.LessonDetailsActivity;

public class LessonInHomeFragment extends BaseLazyFragment {

	private LessonModel lesson;
	private LinearLayout ll_root;

	private ImageView iv_cover_picture,iv_xiajia;

	private TextView tv_name,tv_last_update,tv_clazz_for,tv_subject,tv_term;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The arguments must carry a parcelable under "lesson_info"; initViewsAndEvents reads
		// every field from it.
		lesson = getArguments().getParcelable("lesson_info");

    }
	
	@Override
	protected int getContentViewLayoutID() {
		return R.layout.fragment_lesson_in_home;
	}

	@Override
	protected void initViewsAndEvents() {
		ll_root = $(R.id.ll_root);
		iv_xiajia = $(R.id.iv_xiajia);
		iv_cover_picture = $(R.id.iv_cover_picture);
		tv_name = $(R.id.tv_name);
		tv_clazz_for = $(R.id.tv_clazz_for);
		tv_last_update = $(R.id.tv_last_update);
		tv_term = $(R.id.tv_term);
		tv_subject = $(R.id.tv_subject);
		ImageLoaderHelper.displayImage(lesson.getCoverPicture(), iv_cover_picture, R.drawable.default_big_rect_image);
		tv_name.setText(lesson.getName());
		tv_clazz_for.setText("适用班级："+lesson.getClassName());
		// Falls back to fixed text when the newest chapter is null or empty.
		tv_last_update.setText(TextUtils.isEmpty(lesson.getChapterNew())?"暂无更新":lesson.getChapterNew());
		tv_term.setText(lesson.getTermName());
		// Grade and subject names are joined with no separator.
		tv_subject.setText(lesson.getGradeName()+lesson.getSubjectName());

		// Integer.valueOf throws NumberFormatException for a null or non-numeric string.
		Integer ifOnline = Integer.valueOf(lesson.getIfOnline());

		// The marker shows only for 0; for example "1" hides it.
		if (ifOnline == null || ifOnline == 0) {
			iv_xiajia.setVisibility(View.VISIBLE);
		} else {
			iv_xiajia.setVisibility(View.GONE);
		}
		ll_root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), LessonDetailsActivity.class);
						// The lesson id is passed under "micro_id".
						intent.putExtra("micro_id", lesson.getId());
						startActivity(intent);
					}
				});
	}

	String TAG = "LessonInHomeFragment_";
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
