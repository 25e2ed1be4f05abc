package com.zalmedor.io.ui.adapter;

import android.content.Context;
import android.view.View;

import com.zalmedor.io.data.model.ElearningCategoryData;

import java.util.List;

/**
 * Searchable rows of e-learning category names for FragmentDialogElearningCategory.
 */
public class ElearningCategoryListAdapter extends PickListAdapter<ElearningCategoryData> {

    public ElearningCategoryListAdapter(Context context, List<ElearningCategoryData> items) {
        super(context, items, ElearningCategoryData::getElearningCategoryName);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setOnClick(listener::onItemClick);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ElearningCategoryData obj, int position);
    }
}
