/*
 * Reuses the subject adapter's binding and clicks for stage items, with a different item layout,
 * text view and a gray unselected color.
 */
package com.lorbera.repository.adapter;

import android.content.Context;

import com.lorbera.repository.R;
import com.lorbera.repository.model.RepositoryStageModel;

import java.util.List;

/**
 *
 * Description：筛选弹窗中学段列的适配器
 */
public class RepositoryHomeStageAdapter extends RepositoryHomeSubjectAdapter {

    public RepositoryHomeStageAdapter(Context context, List<RepositoryStageModel> listData){
        super(context, listData, R.layout.item_repository_home_dic, R.id.tv_dic_name, R.color.text_default_color_gray);
    }
}
