/*
 * Shows the camera's remote files as a RecyclerView list, each row with a thumbnail, a formatted
 * name, a size and an optional selection checkbox. Selection is kept in list_files_selected, which
 * the toggle-all method, the per-row checkbox listener and the public getters all read and change.
 * A row click is passed to the callback by position. While selection mode is on, a file whose name
 * is already in the downloaded list shows a label instead of a checkbox. The callback also hears
 * when manual checking completes or breaks a full selection.
 */
package com.id221.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.id221.camera.R;
import com.id221.camera.entity.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteFileAdapter extends RecyclerView.Adapter<RemoteFileAdapter.RemoteFileViewHolder> {

    private Context mContext;
    /**
     * The rows shown; notifyDataSetChanged(List) can replace this reference later.
     */
    private List<FileInfo> list_files;
    /**
     * Selection uses contains and remove, so membership follows FileInfo equality, which is
     * reference identity because FileInfo does not override equals.
     */
    private List<FileInfo> list_files_selected;
    /**
     * Compared against FileInfo.getName to mark rows already downloaded.
     */
    private List<String> list_downloaded_file_name;

    private LayoutInflater inflater;
    /**
     * Holds only the most recently inflated row view.
     */
    private View mRootView;
    private boolean showSelectedBtn = false;

    /**
     * Position drawn with the highlight background, -1 for none; it is read only during binding,
     * so a change shows after the next notify.
     */
    public int currentClieckItem = -1;

    // 构造函数
    public RemoteFileAdapter(Context context, List<FileInfo> list_files, List<String> list_downloaded_file_name, OnItemClickListener callback) {
        this.mContext = context;
        this.list_files = list_files;
        this.list_files_selected = new ArrayList<>();
        this.list_downloaded_file_name = list_downloaded_file_name;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Leaving selection mode drops every selection, and rebinding hides or shows the checkboxes on
     * all rows.
     */
    public void setShowSelectedBtn(boolean show_selected_btn) {
        this.showSelectedBtn = show_selected_btn;
        if (!show_selected_btn) {
            list_files_selected.clear();
        }
        notifyDataSetChanged();
    }

    // 点击"全选/全不选"时调用 @return 是否处于"全选状态"
    public boolean onSelectAllOrNone() {
        // The returned value is the state before the toggle: with 5 files and 5 selected, the
        // selection is cleared and true is returned; with 3 selected, all 5 are added and false is
        // returned. An empty list counts as fully selected.
        boolean is_select_all = list_files.size() == list_files_selected.size();
        list_files_selected.clear();
        if (!is_select_all) {
            list_files_selected.addAll(list_files);
        }
        notifyDataSetChanged();
        return is_select_all;
    }

    /**
     * Returns the live list, so a caller's changes alter the adapter's selection.
     */
    public List<FileInfo> getListFilesSelected() {
        return list_files_selected;
    }

    /**
     * Swaps in a new empty list without notifying, so rows on screen keep their checked state
     * until they are rebound.
     */
    public void clearListFilesSelected() {
        list_files_selected = new ArrayList<>();
    }

    // 创建ViewHolder
    @Override
    public RemoteFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mRootView = inflater.inflate(R.layout.item_video_file, parent, false);
        return new RemoteFileViewHolder(mRootView);
    }

    // 绑定数据到ViewHolder
    @Override
    public void onBindViewHolder(RemoteFileViewHolder holder, int position) {
        holder.bindData(position, list_files.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(position);
            }
        });
        // 根据item下标设置背景
        if (position == currentClieckItem) {
            holder.itemView.setBackgroundResource(R.drawable.home_button);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.apple_dialog_bg);
        }
    }

    // 获取数据项数量
    @Override
    public int getItemCount() {
        return list_files.size();
    }

    /**
     * Only the file list is replaced; the current selection is left as it is.
     */
    public void notifyDataSetChanged(List<FileInfo> list_files) {
        this.list_files = list_files;
        super.notifyDataSetChanged();
    }

    // 定义ViewHolder类
    public class RemoteFileViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_video_file;
        private TextView tv_file_name;
        private TextView tv_file_size;
        private ProgressBar pb_progress;
        private TextView tv_file_downloaded;
        private CheckBox cb_select_item;

        /**
         * Set in bindData before the checkbox state changes, so the checked-change listener looks
         * up the row being bound.
         */
        private int current_position = -1;

        public RemoteFileViewHolder(View itemView) {
            super(itemView);

            iv_video_file = itemView.findViewById(R.id.iv_video_file);
            tv_file_name = itemView.findViewById(R.id.tv_file_name);
            tv_file_size = itemView.findViewById(R.id.tv_file_size);
            pb_progress = itemView.findViewById(R.id.pb_progress);
            tv_file_downloaded = itemView.findViewById(R.id.tv_file_downloaded);
            cb_select_item = itemView.findViewById(R.id.cb_select_item);

            // Fires for user taps and also for setChecked in bindData; the contains checks turn a
            // repeated same-state call into a no-op.
            cb_select_item.setOnCheckedChangeListener((buttonView, isChecked) -> {
                FileInfo fileInfo = list_files.get(current_position);
                if (isChecked) {
                    if (!list_files_selected.contains(fileInfo)) {
                        list_files_selected.add(fileInfo);
                        if (list_files.size() == list_files_selected.size()) {
                            callback.onManualSelectedAll(true);
                        }
                    }
                } else {
                    if (list_files_selected.contains(fileInfo)) {
                        // Checked before removing, because equal sizes mean a full selection only
                        // while the item is still listed: with 4 of 4 selected, false is reported
                        // and 3 remain.
                        if (list_files.size() == list_files_selected.size()) {
                            callback.onManualSelectedAll(false);
                        }
                        list_files_selected.remove(fileInfo);
                    }
                }
            });
        }

        public void bindData(int position, FileInfo fileInfo) {
            current_position = position;

            Glide.with(mContext)
                    .load(fileInfo.getTurl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .centerCrop()
                    .placeholder(R.mipmap.icon_loading)
                    .error(R.mipmap.icon_load_default)
                    .into(iv_video_file);
            // Worked example: "1234-5678_f" becomes "1234-5678_F", then loses '-' and '_' to give
            // "12345678F", and the F gets its underscore back as "12345678_F".
            String temp_file_name = fileInfo.getTime().replace("_f", "_F").replace("_r", "_R");
            if (temp_file_name.contains("-") && temp_file_name.contains("_") && temp_file_name.contains("_F")) {
                temp_file_name = temp_file_name.replace("-", "").replace("_", "").replace("F", "_F");
            }
            tv_file_name.setText(temp_file_name);
            tv_file_size.setText(fileInfo.getSizeKeep2());

            if (list_files_selected.contains(fileInfo)) {
                cb_select_item.setChecked(true);
            }
            else {
                cb_select_item.setChecked(false);
            }

            // A downloaded file shows its label in place of the checkbox, so it cannot be checked
            // from its row; outside selection mode both are hidden.
            if (showSelectedBtn) {
                if (list_downloaded_file_name.contains(fileInfo.getName())) {
                    tv_file_downloaded.setVisibility(View.VISIBLE);
                    cb_select_item.setVisibility(View.GONE);
                }
                else {
                    tv_file_downloaded.setVisibility(View.GONE);
                    cb_select_item.setVisibility(View.VISIBLE);
                }
            }
            else {
                tv_file_downloaded.setVisibility(View.GONE);
                cb_select_item.setVisibility(View.GONE);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onManualSelectedAll(boolean select_all);
    }

    private OnItemClickListener callback;

}
