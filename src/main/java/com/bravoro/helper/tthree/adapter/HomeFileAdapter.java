/*
 * Lists home-screen files with name, time, optional count text and either an icon or a thumbnail,
 * and supports a multi-select mode. setCheck switches the mode and empties the selection. While
 * the mode is on, row clicks toggle membership in checkModels and the checkmark image; while it is
 * off, clicks go to the Listener. Long clicks go to the Listener in both modes.
 */
package com.bravoro.helper.tthree.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravoro.helper.tthree.R;
import com.bravoro.helper.tthree.entity.HomeFileModel;

import java.util.ArrayList;
import java.util.List;

public class HomeFileAdapter extends BaseQuickAdapter<HomeFileModel, BaseViewHolder> {

    private final ArrayList<HomeFileModel> checkModels = new ArrayList<>();
    private boolean isCheck;
    private Listener listener;

    public HomeFileAdapter(List<HomeFileModel> models) {
        super(R.layout.item_home_file, models);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, HomeFileModel model) {
        holder.setText(R.id.tv_item_home_file_name, model.getFileName());
        holder.setText(R.id.tv_item_home_file_time, model.getTime());
        ImageView iv = holder.getView(R.id.iv_item_home_file);
        // A flag of 9 loads the model's file through Glide as a center-cropped image with a
        // background placeholder. Every other flag shows the model's icon resource.
        if (model.getFlag() != 9) {
            iv.setImageResource(model.getIcon());
        } else {
            Glide.with(getContext()).load(model.getFile()).placeholder(R.color.default_bg)
                    .apply(new RequestOptions().centerCrop())
                    .into(iv);
        }

        TextView tv = holder.getView(R.id.tv_item_home_file_des);
        // The count label is hidden when its text is null or empty.
        if (TextUtils.isEmpty(model.getCount())) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(model.getCount());
        }
        ImageView ivCheck = holder.getView(R.id.iv_item_home_file_check);
        if (isCheck) {
            ivCheck.setVisibility(View.VISIBLE);
            // image level 2 = checked, 1 = unchecked
            ivCheck.setImageLevel(checkModels.contains(model) ? 2 : 1);
        } else {
            ivCheck.setVisibility(View.GONE);
        }
        holder.getView(R.id.ll_item_home_file).setOnClickListener(v -> {
            if (isCheck) {
                // The toggle reads the checkmark's current drawable level, so the image and
                // checkModels must stay in step. Level 1 becomes 2 and the model is added; level 2
                // becomes 1 and the model is removed. contains and remove rely on HomeFileModel
                // equality.
                int level = ivCheck.getDrawable().getLevel();
                level = level == 1 ? 2 : 1;
                ivCheck.setImageLevel(level);
                if (level == 2) {
                    checkModels.add(model);
                } else {
                    checkModels.remove(model);
                }
            } else if (listener != null) {
                listener.onItemClick(model, getItemPosition(model));
            }
        });
        holder.getView(R.id.ll_item_home_file).setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(model, getItemPosition(model));
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    /**
     * Entering or leaving multi-select starts from an empty selection.
     */
    public void setCheck(boolean check) {
        isCheck = check;
        checkModels.clear();
        notifyDataSetChanged();
    }

    public void checkAll(boolean check) {
        checkModels.clear();
        if (check) {
            checkModels.addAll(getData());
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so callers see later changes, and any change they make
     * alters what the rows show.
     */
    public ArrayList<HomeFileModel> getCheckModels() {
        return checkModels;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onItemClick(HomeFileModel homeFileModel, int position);

        void onItemLongClick(HomeFileModel homeFileModel, int position);
    }

}
