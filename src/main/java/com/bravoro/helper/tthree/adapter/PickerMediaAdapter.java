/*
 * Shows pickable media thumbnails and keeps a capped selection. The adapter handles its own row
 * taps: each tap adds or removes the tapped model in checkModels and redraws that row. convert
 * sets each radio button's state from that list. Once maxCheckSize models are chosen, further
 * additions are refused with a message dialog.
 */
package com.bravoro.helper.tthree.adapter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravoro.helper.tthree.R;
import com.bravoro.helper.tthree.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {

    private final int maxCheckSize;
    private final ArrayList<MediaModel> checkModels = new ArrayList<>();

    public PickerMediaAdapter(List<MediaModel> medias, int maxCheckSize) {
        super(R.layout.item_picker_media, medias);
        setOnItemClickListener(this);
        this.maxCheckSize = maxCheckSize;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MediaModel mediaModel) {
        QMUIRadiusImageView2 qiv = holder.getView(R.id.qiv2_item);
        Glide.with(getContext()).load(mediaModel.getPath()).into(qiv);
        RadioButton rb = holder.getView(R.id.rb_item);
        // The radio button only mirrors checkModels. It is set from the list on every bind instead
        // of keeping its own state across recycled views.
        rb.clearFocus();
        rb.setChecked(checkModels.contains(mediaModel));
        TextView tv = holder.getView(R.id.tv_item);
        // A flag of 0 hides the duration label; any other flag shows it.
        if (mediaModel.getFlag() == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(mediaModel.getDuration());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel model = getItem(position);
        // Removal is tested first, so a selected item can still be cleared when the cap is
        // reached. For example, with maxCheckSize 9 and 9 chosen, tapping a chosen item removes
        // it, while tapping a new one opens the dialog.
        if (checkModels.contains(model)) {
            checkModels.remove(model);
            notifyItemChanged(position);
        } else if (checkModels.size() < maxCheckSize) {
            checkModels.add(model);
            notifyItemChanged(position);
        } else {
            String s = model.getFlag() == 0 ? "张图片" : "个视频";
            new QMUIDialog.MessageDialogBuilder(getContext())
                    .setMessage("最多" + maxCheckSize + s + "！")
                    .addAction("确定", (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    public ArrayList<MediaModel> getCheckModels() {
        return checkModels;
    }

}
