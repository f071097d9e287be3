/*
 * Shows each media item queued for sending with its thumbnail, a progress bar, status text, amount
 * transferred, size and optional duration. Rows come from ThisUtils.sendModels. Each row's status
 * is looked up in ThisUtils.statusModels by the row's position, so both collections must stay
 * aligned by index.
 */
package com.bravoro.helper.tthree.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravoro.helper.tthree.R;
import com.bravoro.helper.tthree.entity.MediaModel;
import com.bravoro.helper.tthree.entity.TransmissionStatusModel;
import com.bravoro.helper.tthree.util.FileUtils;
import com.bravoro.helper.tthree.util.ThisUtils;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

public class TransmissionMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public TransmissionMediaAdapter() {
        super(R.layout.item_transmission_media, ThisUtils.sendModels);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MediaModel mediaModel) {
        QMUIRadiusImageView2 qiv = holder.getView(R.id.qiv2_item);
        Glide.with(getContext()).load(mediaModel.getPath()).into(qiv);
        ProgressBar pb = holder.getView(R.id.pb_item);
        // The bar's maximum is the item's numeric size cast to int, and the status progress is set
        // against that scale.
        pb.setMax((int) mediaModel.getSizeV());
        TextView tv1 = holder.getView(R.id.tv_item1);
        TextView tv2 = holder.getView(R.id.tv_item2);
        int position = getItemPosition(mediaModel);
        TransmissionStatusModel statusModel = ThisUtils.statusModels.get(position);
        // A null status means there is no transfer record for that position yet. The row then
        // shows the transmission1 text, an empty bar and the zero-size label.
        if (statusModel != null) {
            switch (statusModel.getType()) {
                // SENDING and PROGRESS share one display. SUCCESS fills the bar to its maximum and
                // shows the full size. Any other type shows the transmission4 text with the last
                // reported progress.
                case SENDING:
                case PROGRESS:
                    tv1.setText(R.string.transmission2);
                    pb.setProgress(statusModel.getProgress());
                    tv2.setText(FileUtils.convertFileSize(statusModel.getProgress()));
                    break;
                case SUCCESS:
                    tv1.setText(R.string.transmission3);
                    pb.setProgress(pb.getMax());
                    tv2.setText(mediaModel.getSize());
                    break;
                default:
                    tv1.setText(R.string.transmission4);
                    pb.setProgress(statusModel.getProgress());
                    tv2.setText(FileUtils.convertFileSize(statusModel.getProgress()));
                    break;
            }
        } else {
            tv1.setText(R.string.transmission1);
            pb.setProgress(0);
            tv2.setText(R.string._0kb);
        }
        // tv1 is reused for the size and duration labels below. A flag of 2 shows the duration;
        // any other flag hides it.
        tv1 = holder.getView(R.id.tv_item3);
        tv1.setText(mediaModel.getSize());
        tv1 = holder.getView(R.id.tv_item4);
        if (mediaModel.getFlag() == 2) {
            tv1.setVisibility(View.VISIBLE);
            tv1.setText(mediaModel.getDuration());
        } else {
            tv1.setVisibility(View.GONE);
        }
    }

}
