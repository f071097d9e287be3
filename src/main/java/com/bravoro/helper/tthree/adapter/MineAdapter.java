/*
 * Shows rows of images in which each data item is a drawable resource id, placed directly on the
 * row's image view.
 */
package com.bravoro.helper.tthree.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravoro.helper.tthree.R;

import java.util.List;

public class MineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public MineAdapter(List<Integer> models) {
        super(R.layout.item_mine, models);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Integer resId) {
        holder.setImageResource(R.id.iv_item_mine, resId);
    }

}
