/*
 * Lists large files with name and size, a check button on each row, and a detail sheet when a row
 * is tapped. The selection lives in checkModels. The check button toggles it and tells the
 * Listener whether every row is now selected. allCheck fills or empties the selection in one step
 * and redraws all rows without calling the Listener.
 */
package com.bravoro.helper.tthree.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravoro.helper.tthree.R;
import com.bravoro.helper.tthree.entity.LargeFileModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import java.util.ArrayList;
import java.util.List;

public class LargeFileAdapter extends BaseQuickAdapter<LargeFileModel, BaseViewHolder> implements OnItemClickListener {

    private final ArrayList<LargeFileModel> checkModels = new ArrayList<>();
    private Listener listener;

    public LargeFileAdapter(List<LargeFileModel> data) {
        super(R.layout.item_large_file, data);
        // The adapter handles its own row taps, so onItemClick below opens the detail sheet.
        setOnItemClickListener(this);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, LargeFileModel model) {
        holder.setText(R.id.tv_item1, model.getName());
        holder.setText(R.id.tv_item2, model.getSize());
        QMUIAlphaImageButton qib = holder.getView(R.id.qib_item);
        if (checkModels.contains(model)) {
            qib.setImageResource(R.mipmap.ic_large_file_check_t);
        } else {
            qib.setImageResource(R.mipmap.ic_large_file_check_f);
        }
        qib.setOnClickListener(v -> {
            if (checkModels.contains(model)) {
                checkModels.remove(model);
                qib.setImageResource(R.mipmap.ic_large_file_check_f);
                if (listener != null) {
                    listener.onCheckChange(false);
                }
            } else {
                checkModels.add(model);
                qib.setImageResource(R.mipmap.ic_large_file_check_t);
                if (listener != null) {
                    // Reports true only when the selection now covers every item. For example,
                    // with 3 rows, checking the third gives 3 == 3. Unchecking always reports
                    // false.
                    listener.onCheckChange(checkModels.size() == getItemCount());
                }
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        LargeFileModel model = getItem(position);
        // Builds a bottom sheet with the row's name and path. Each view lookup is null-checked, so
        // a layout without one of these ids skips that part. The tv_know view closes the sheet.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_large_file);
        TextView tv = dialog.findViewById(R.id.tv_name);
        if (tv != null) {
            tv.setText(model.getName());
        }
        tv = dialog.findViewById(R.id.tv_path);
        if (tv != null) {
            tv.setText("路径：\n");
            tv.append(model.getPath());
        }
        tv = dialog.findViewById(R.id.tv_know);
        if (tv != null) {
            tv.setOnClickListener(v -> dialog.dismiss());
        }
        dialog.show();
    }

    public void allCheck(boolean check) {
        checkModels.clear();
        if (check) {
            checkModels.addAll(getData());
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live selection list, not a copy.
     */
    public ArrayList<LargeFileModel> getCheckModels() {
        return checkModels;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public LargeFileAdapter setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public interface Listener {
        void onCheckChange(boolean all);
    }

}
