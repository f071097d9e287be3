/*
 * Shows a list of video thumbnails with their durations and puts a compression status label on at
 * most one row at a time. The caller reports progress through setCompressPosition, which stores
 * the row index and the value and then redraws that row. convert compares each row's position with
 * the stored index to decide whether the label is shown.
 */
package com.bravoro.helper.tthree.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravoro.helper.tthree.R;
import com.bravoro.helper.tthree.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.List;

public class CompressVidAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    /**
     * Index of the row whose status label is visible. The constructor sets it to -1, which matches
     * no row, so every label starts hidden.
     */
    private int compressPosition;
    private int compressProgress;

    public CompressVidAdapter(List<MediaModel> mediaModels) {
        super(R.layout.item_compress_vid, mediaModels);
        compressPosition = -1;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MediaModel mediaModel) {
        QMUIRadiusImageView2 qiv = holder.getView(R.id.qiv2_item);
        Glide.with(getContext()).load(mediaModel.getPath()).into(qiv);
        holder.setText(R.id.tv_item1, mediaModel.getDuration());
        int position = getItemPosition(mediaModel);
        TextView tv = holder.getView(R.id.tv_item2);
        if (position == compressPosition) {
            tv.setVisibility(View.VISIBLE);
            // 100 means finished, -100 means failed
            if (compressProgress == 100) {
                tv.setText("压缩完成~");
            } else if (compressProgress == -100) {
                tv.setText("压缩失败！");
            } else {
                // Any other value is shown as a percentage. For example, 42 gives the in-progress
                // text followed by 42%.
                tv.setText("压缩中 " + compressProgress + "%");
            }
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    public void setCompressPosition(int position, int progress) {
        compressPosition = position;
        compressProgress = progress;
        notifyItemChanged(position);
    }

}
