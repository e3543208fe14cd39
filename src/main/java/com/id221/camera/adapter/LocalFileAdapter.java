/*
 * Shows a list of FileInfo records in a RecyclerView as thumbnail rows, each with an optional
 * checkbox for picking several files. The constructor and notifyDataSetChanged(List) copy
 * list_files into all_files, and the view methods use all_files for their positions.
 * getItemViewType treats a String entry as a date header and anything else as a file row, and
 * onAttachedToRecyclerView makes headers span the whole grid width. Selection lives in
 * list_files_selected and is changed by the row checkboxes, onSelectAllOrNone and
 * setShowSelectedBtn. OnItemClickListener is told when the selection reaches or leaves the
 * all-selected state.
 */
package com.id221.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.id221.camera.R;
import com.id221.camera.entity.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType: DATE rows hold String entries and PHOTO rows
     * hold FileInfo entries.
     */
    private static final int DATE = 0;
    private static final int PHOTO = 1;

    private Context mContext;
    private List<FileInfo> list_files;
    private List<FileInfo> list_files_selected;

    private boolean showSelectedBtn = false;
    private String str_date_current;
    private List<Object> all_files;

    private OnItemClickListener callback;
    /**
     * This position gets the home_button background in onBindViewHolder; the default of -1 matches
     * no row, so every row gets apple_dialog_bg.
     */
    public int currentClieckItem = -1;

    private LayoutInflater inflater;
    private View mRootView;

    public String saveFilePath;

    public LocalFileAdapter(Context context, List<FileInfo> list, String path, OnItemClickListener callback) {
        this.mContext = context;
        this.list_files = list;
        this.list_files_selected = new ArrayList<>();

        initAllFiles();

        this.saveFilePath = path;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Rebuilds all_files as a fresh copy of list_files, so later changes to the caller's list show
     * up only after this runs again.
     */
    private void initAllFiles() {
        str_date_current = "";
        all_files = new ArrayList<>();
        for (FileInfo fileInfo : list_files) {
            all_files.add(fileInfo);
        }
    }

    /**
     * Turning selection mode off also drops every selected file, and the full redraw shows or
     * hides each row's checkbox through bindData.
     */
    public void setShowSelectedBtn(boolean showSelectedBtn) {
        this.showSelectedBtn = showSelectedBtn;
        if (!showSelectedBtn) list_files_selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Toggles between all and none by comparing counts only: with 3 files and 3 selected it clears
     * them and returns true; with 3 files and 1 selected it selects all 3 and returns false.
     */
    public boolean onSelectAllOrNone() {
        boolean isSelectNull = list_files.size() == list_files_selected.size();
        list_files_selected.clear();
        if (!isSelectNull) list_files_selected.addAll(list_files);

        notifyDataSetChanged();

        return isSelectNull;
    }

    public List<FileInfo> getListFilesSelected() {
        return list_files_selected;
    }

    /**
     * Swaps in a new empty list without a redraw, so checkboxes stay as drawn until the next bind,
     * and a list fetched earlier from getListFilesSelected keeps its old entries.
     */
    public void clearListFilesSelected() {
        list_files_selected = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == DATE) {
            mRootView = inflater.inflate(R.layout.item_file_date, parent, false);
            return new LocalDateViewHolder(mRootView);
        } else {
            mRootView = inflater.inflate(R.layout.item_video_file, parent, false);
            return new LocalFileViewHolder(mRootView);
        }
    }

    /**
     * The holder type, chosen from getItemViewType for the same position, decides whether the
     * entry is cast to String or to FileInfo.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (all_files.size() == 0) return;

        if (holder instanceof LocalDateViewHolder) {
            String date = (String) all_files.get(position);
            ((LocalDateViewHolder) holder).tv_date.setText(date);
        } else if (holder instanceof LocalFileViewHolder) {
            FileInfo fileInfo = (FileInfo) all_files.get(position);

            LocalFileViewHolder currentViewHolder = (LocalFileViewHolder) holder;

            currentViewHolder.bindData(position, fileInfo);
            currentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClick(position);
                }
            });

            if (position == currentClieckItem) {
                currentViewHolder.itemView.setBackgroundResource(R.drawable.home_button);
            } else {
                currentViewHolder.itemView.setBackgroundResource(R.drawable.apple_dialog_bg);
            }
        }
    }

    @Override
    public int getItemCount() {
        return all_files.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (all_files.size() == 0) return -1;

        Object item = all_files.get(position);
        return (item instanceof String) ? DATE : PHOTO;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Only a GridLayoutManager gets the lookup: a date header takes the full span count (with
        // a count of 3 it fills all 3 columns), while each file row takes one column.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == DATE ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    public class LocalDateViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_date;

        public LocalDateViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_date = itemView.findViewById(R.id.tv_date);
        }
    }

    public class LocalFileViewHolder extends RecyclerView.ViewHolder {

        private int current_position = -1;
        private ImageView iv_video_file;
        private TextView tv_file_name;
        private TextView tv_file_size;
        private CheckBox cb_select_item;

        public LocalFileViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setBackgroundResource(R.drawable.home_button);

            iv_video_file = itemView.findViewById(R.id.iv_video_file);
            tv_file_name = itemView.findViewById(R.id.tv_file_name);
            tv_file_size = itemView.findViewById(R.id.tv_file_size);
            cb_select_item = itemView.findViewById(R.id.cb_select_item);
            // Reads the entry at current_position, so bindData must set that field before it calls
            // setChecked; when the selected count reaches the size of list_files, the listener
            // gets onManualSelectedAll(true).
            cb_select_item.setOnCheckedChangeListener((buttonView, isChecked) -> {
                FileInfo fileInfo = (FileInfo) all_files.get(current_position);
                if (isChecked) {
                    if (!list_files_selected.contains(fileInfo)) {
                        list_files_selected.add(fileInfo);

                        if (list_files.size() == list_files_selected.size())
                            callback.onManualSelectedAll(true);
                    }
                } else {
                    // The false report comes only when leaving the all-selected state, so it is
                    // checked before removal while the counts are still equal; the contains checks
                    // keep bindData's own setChecked calls from adding duplicates or repeating
                    // reports.
                    if (list_files_selected.contains(fileInfo)) {
                        if (list_files.size() == list_files_selected.size())
                            callback.onManualSelectedAll(false);

                        list_files_selected.remove(fileInfo);
                    }
                }
            });
        }

        public void bindData(int current_position, FileInfo fileInfo) {
            this.current_position = current_position;

            // The thumbnail is loaded from saveFilePath joined with the file name, with disk and
            // memory caching on.
            String file_name = saveFilePath + "/" + fileInfo.getName();
            Glide.with(mContext)
                    .load(new File(file_name))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .centerCrop()
                    .placeholder(R.mipmap.icon_loading)
                    .error(R.mipmap.icon_load_default)
                    .into(iv_video_file);

            // Only a time string holding both '-' and '_' is reformatted: 'ab-cd_eF' loses those
            // characters to give 'abcdeF', then each F or f becomes '_F', giving 'abcde_F'.
            String displayName = fileInfo.getTime();
            if (displayName.contains("-") && displayName.contains("_")) {
                displayName = displayName.replace("-", "").replace("_", "");
                displayName = displayName.replace("F", "_F");
                displayName = displayName.replace("f", "_F");
            }

            tv_file_name.setText(displayName);
            tv_file_size.setText(fileInfo.getSizeKeep2());

            if (list_files_selected.contains(fileInfo)) {
                cb_select_item.setChecked(true);
            } else {
                cb_select_item.setChecked(false);
            }

            if (showSelectedBtn) {
                cb_select_item.setVisibility(View.VISIBLE);
            } else {
                cb_select_item.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the source list and rebuilds all_files but keeps list_files_selected, so earlier
     * selections stay checked for entries that compare equal in the new list.
     */
    public void notifyDataSetChanged(List<FileInfo> mList_files) {
        this.list_files = mList_files;

        initAllFiles();
        super.notifyDataSetChanged();
    }

    /**
     * Host callbacks: a tap on a file row reports its position, and checkbox changes report
     * reaching (true) or leaving (false) the all-selected state.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onManualSelectedAll(boolean isAdd);
    }
}
