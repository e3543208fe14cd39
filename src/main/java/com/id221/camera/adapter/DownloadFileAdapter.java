/*
 * Lists downloaded video files, each row showing a thumbnail, a formatted name, a size and a
 * progress bar, all bound from a shared FileInfo list. Full binds set up a whole row. Partial
 * binds carry Integer progress values for the file being downloaded and record its position in
 * current_download_index. Later full binds use that index to show earlier rows as finished (100),
 * later rows as not started (0) and that row at its last progress.
 */
package com.id221.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.id221.camera.R;
import com.id221.camera.entity.FileInfo;

import java.util.List;

/**
 * 下载文件的适配器
 */
public class DownloadFileAdapter extends RecyclerView.Adapter<DownloadFileAdapter.DownloadFileViewHolder> {

    private Context mContext;
    private List<FileInfo> list_files;

    /**
     * Holds only the most recently inflated row view.
     */
    private View mRootView;
    private LayoutInflater inflater;

    //当前正在下载的文件序号，用于初始化进度值
    private int current_download_index = 0;
    // Last progress of that row, for a full rebind of it.
    private int current_progress = 0;

    public DownloadFileAdapter(Context context, List<FileInfo> _list) {
        this.mContext = context;
        this.list_files = _list;

        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public DownloadFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mRootView = inflater.inflate(R.layout.item_video_file, parent, false);
        return new DownloadFileViewHolder(mRootView);
    }

    @Override
    public void onBindViewHolder(DownloadFileViewHolder holder, int position) {
        holder.bindData(position, list_files.get(position));
    }

    @Override
    public void onBindViewHolder(DownloadFileViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind of the row.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Records which row is downloading, so full binds of the other rows can choose 0 or
            // 100.
            current_download_index = position;

            //获取要刷新的数据
            List<Integer> list_progress = (List<Integer>) (List<?>) payloads;
            for (Integer progress : list_progress) {
                holder.setProgress(progress);
                current_progress = progress;
            }
        }
    }

    @Override
    public int getItemCount() {
        return list_files.size();
    }

    public class DownloadFileViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_video_file;
        private TextView tv_file_name;
        private TextView tv_file_size;
        private ProgressBar pb_progress;
        private int current_position = -1;

        public DownloadFileViewHolder(View itemView) {
            super(itemView);

            iv_video_file = itemView.findViewById(R.id.iv_video_file);
            tv_file_name = itemView.findViewById(R.id.tv_file_name);
            tv_file_size = itemView.findViewById(R.id.tv_file_size);
            pb_progress = itemView.findViewById(R.id.pb_progress);
            pb_progress.setVisibility(View.VISIBLE);
        }

        /**
         * 绑定数据
         *
         * @param position  当前位置
         * @param fileInfo
         */
        public void bindData(int position, FileInfo fileInfo) {
            current_position = position;

            //显示文件缩略图
            Glide.with(mContext)
                    .load(fileInfo.getTurl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)       //缓存
                    .skipMemoryCache(false)     //使用内存缓存
                    .centerCrop()
                    .placeholder(R.mipmap.device_video)
                    .error(R.mipmap.icon_load_default)
                    .into(iv_video_file);

            //录像时间
            String video_time = fileInfo.getTime();
            // Only names with both a dash and an underscore are reformatted: both marks are
            // removed and an F of either case becomes _F, so 12-34_56f becomes 123456_F.
            if (video_time.contains("-") && video_time.contains("_")) {
                //处理时间格式
                video_time = video_time.replace("-", "");
                video_time = video_time.replace("_", "");
                if(video_time.toUpperCase().contains("F")){
                    video_time = video_time.replace("F", "_F");
                    video_time = video_time.replace("f", "_F");
                }
            }
            tv_file_name.setText(video_time);
            tv_file_size.setText(fileInfo.getSizeKeep2());

            //初始化进度条默认值，已下载完的100，未下载的0
            if (position > current_download_index) {
                setProgress(0);
            } else if (position < current_download_index) {
                setProgress(100);
            } else {
                setProgress(current_progress);
            }
        }

        /**
         * 设置进度值
         *
         * @param _progress
         */
        public void setProgress(int _progress) {
            pb_progress.setProgress(_progress);
        }
    }
}
