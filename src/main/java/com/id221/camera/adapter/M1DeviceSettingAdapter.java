/*
 * Builds the rows of a device settings screen, where each row is a map from the kCell keys to a
 * command, a left label, a right value and an arrow flag. The constructor adds two fixed rows,
 * updataMenuData appends rows from the caller followed by free-space and version rows, and
 * removeDevicePWD drops the second fixed row. Most right-hand values are not kept in the map but
 * read at bind time, either from fields here or from the public status fields and getters of
 * M1DeviceSettingActivity. The refresh methods therefore update those fields and then ask for a
 * redraw. Taps and switch toggles go back to M1DeviceSettingOnClickListener with the row's command
 * string.
 */
package com.id221.camera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.id221.camera.R;
import com.id221.camera.activity.M1DeviceSettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * M1 设备设置列表
 */
public class M1DeviceSettingAdapter extends RecyclerView.Adapter<M1DeviceSettingAdapter.M1DeviceSettingViewHolder> {

    private List<Map<String, String>> mList;
    private M1DeviceSettingActivity mActivity;
    private M1DeviceSettingOnClickListener mListener;

    /**
     * Keys used in every row map; bindData reads the command and arrow values without a null
     * check, so each row given to updataMenuData needs both.
     */
    public String kCellMenuCmd = "cell_menu_cmd";
    public String kCellLeftText = "cell_left_text";
    public String kCellRightText = "cell_right_text";
    public String kCellRightArrow = "cell_right_arrow";

    /**
     * Command values matched in bindData and passed to the listener. The numeric ones mark the
     * fixed rows and the appended rows added here; the word ones mark switch and value rows
     * expected among those given to updataMenuData.
     */
    public String kCmdDeviceInfo = "3003";
    public String kCmdDevicePassword = "3004";

    public String kCmdSoundRecord = "mic";
    public String kCmdTimeImprint = "osd";
    public String kCmdVideoMirror = "video_mirror";
    public String kCmdFrontLensRotation = "rotate";
    public String kCmdBackLensMirrorImage = "back_mirror";
    public String kCmdRecordDuration = "rec_split_duration";
    public String kCmdVideoDefinition = "rec_resolution";

    public String kCmdFreeSpace = "2004";
    public String kCmdDeviceVersionInfo = "2002";

    private String gCurSSID = "";
    private String deviceCurVersion = "";
    private String deviceFreeSpace = "";

    public String str_photo_definition;
    public String str_video_definition;
    public String str_record_time;
    public String str_g_sensor;

    public M1DeviceSettingAdapter(M1DeviceSettingActivity mActivity, M1DeviceSettingOnClickListener listener) {
        this.mActivity = mActivity;
        this.mListener = listener;

        initData();
    }

    /**
     * Fixed rows at positions 0 and 1, each with the non-empty arrow flag 'YES', so both show the
     * right arrow.
     */
    private void initData() {
        mList = new ArrayList<>();

        // 设备信息
        Map<String, String> item = new HashMap<>();
        item.put(kCellMenuCmd, kCmdDeviceInfo);
        item.put(kCellLeftText, mActivity.getString(R.string.device_name));
        item.put(kCellRightText, "");
        item.put(kCellRightArrow, "YES");
        mList.add(item);

        // 设备密码
        item = new HashMap<>();
        item.put(kCellMenuCmd, kCmdDevicePassword);
        item.put(kCellLeftText, mActivity.getString(R.string.device_pwd));
        item.put(kCellRightText, "");
        item.put(kCellRightArrow, "YES");
        mList.add(item);
    }

    /**
     * Removes by position and relies on the password row still being at index 1, where initData
     * put it.
     */
    public void removeDevicePWD() {
        mList.remove(1);
        notifyDataSetChanged();
    }

    /**
     * Appends after whatever is already there, so each call adds another free-space row and
     * version row at the end; their arrow flags are empty, so neither shows an arrow.
     */
    public void updataMenuData(List<Map<String, String>> list) {
        mList.addAll(list);

        // 可用空间
        Map<String, String> item = new HashMap<>();
        item.put(kCellMenuCmd, kCmdFreeSpace);
        item.put(kCellLeftText, mActivity.getString(R.string.device_storage_space));
        item.put(kCellRightText, "");
        item.put(kCellRightArrow, "");
        mList.add(item);

        // 设备版本信息
        item = new HashMap<>();
        item.put(kCellMenuCmd, kCmdDeviceVersionInfo);
        item.put(kCellLeftText, mActivity.getString(R.string.device_version_info));
        item.put(kCellRightText, "");
        item.put(kCellRightArrow, "");
        mList.add(item);

        notifyDataSetChanged();
    }

    /**
     * Stores only the version, leaving gCurSSID as it is, then redraws every row.
     */
    public void refreshDeviceStatus(String deviceSSID, String curDeviceVersion) {
        deviceCurVersion = curDeviceVersion;

        notifyDataSetChanged();
    }

    public String getgCurSSID() {
        return gCurSSID;
    }

    /**
     * Searches from the end for the free-space row; if there is none it falls back to size minus
     * 2, which is where updataMenuData puts that row, just before the version row.
     */
    public void refreshDeviceFreeSpace(String deviceFreeSpace) {
        this.deviceFreeSpace = deviceFreeSpace;
        int index = mList.size() - 2;
        for(int i=mList.size()-1;i>=0;i--){
            if(mList.get(i).get(kCellMenuCmd).equals(kCmdFreeSpace)){
                index = i;
                break;
            }
        }

        notifyItemChanged(index);
    }

    /**
     * Sets both values read at bind time by the device-info row and the version row, then redraws
     * every row.
     */
    public void refreshCurrentSSIDAndVersion(String strSSID,String strVersion) {
        gCurSSID=strSSID;
        deviceCurVersion = strVersion;

        notifyDataSetChanged();
    }

    /**
     * The host gets the row's command string, not its position, so it keeps working after rows are
     * removed.
     */
    public interface M1DeviceSettingOnClickListener {
        void didClickCell(String cmd);

        void didSwitchCell(String cmd, CompoundButton buttonView, boolean isChecked);
    }

    /**
     * Redraws the first row whose command equals cmd; if nothing matches, row 0 is redrawn.
     */
    public void notifyItemChangedForCMD(String cmd) {
        int index = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).get(kCellMenuCmd).equals(cmd)) {
                index = i;
                break;
            }
        }
        notifyItemChanged(index);
    }

    @Override
    public M1DeviceSettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_device_setting, parent, false);
        return new M1DeviceSettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull M1DeviceSettingViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class M1DeviceSettingViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_left;
        private TextView tv_right;
        private ImageView iv_right_arrow;
        private Switch switch_right;
        private int current_position = -1;

        public M1DeviceSettingViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_left = itemView.findViewById(R.id.tv_left);
            tv_right = itemView.findViewById(R.id.tv_right);
            iv_right_arrow = itemView.findViewById(R.id.iv_right_arrow);
            iv_right_arrow.setVisibility(View.GONE);
            switch_right = itemView.findViewById(R.id.switch_right);
            switch_right.setVisibility(View.GONE);

            // isPressed filters out the setChecked calls made in bindData, so only a user's own
            // toggle reaches didSwitchCell.
            switch_right.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed()) {
                    String cmd = mList.get(current_position).get(kCellMenuCmd);
                    mListener.didSwitchCell(cmd, buttonView, isChecked);
                }
            });

            itemView.setOnClickListener(v -> {
                String cmd = mList.get(current_position).get(kCellMenuCmd);
                mListener.didClickCell(cmd);
            });
        }

        /**
         * Holders are reused, so the switch and arrow are hidden first and shown again only when
         * this row needs them.
         */
        public void bindData(int position) {
            switch_right.setVisibility(View.GONE);
            iv_right_arrow.setVisibility(View.GONE);
            current_position = position;
            Map<String, String> item = mList.get(position);

            tv_left.setText(item.get(kCellLeftText));
            tv_right.setText(item.get(kCellRightText));
            if (!item.get(kCellRightArrow).isEmpty())
                iv_right_arrow.setVisibility(View.VISIBLE);

            String cmd = item.get(kCellMenuCmd);
            // The command picks the right-hand content: device info shows gCurSSID, switch rows
            // follow activity status fields, value rows call activity getters, and the last two
            // show strings set by the refresh methods. Other commands keep the map's right text.
            if (cmd.equals(kCmdDeviceInfo)) {
                // 设备信息
                tv_right.setText(gCurSSID);
            } else if (cmd.equals(kCmdDevicePassword)) {
                // 设备密码
                tv_right.setText("");
            } else if (cmd.equals(kCmdSoundRecord)) {
                // 录音
                switch_right.setVisibility(View.VISIBLE);
                // A status value of 1 means on, and any other value shows the switch off; the same
                // rule holds for each switch row below.
                if (mActivity.sound_record_status == 1) {
                    switch_right.setChecked(true);
                } else {
                    switch_right.setChecked(false);
                }
            } else if (cmd.equals(kCmdTimeImprint)) {
                // 时间水印
                switch_right.setVisibility(View.VISIBLE);
                if (mActivity.time_imprint_status == 1) {
                    switch_right.setChecked(true);
                } else {
                    switch_right.setChecked(false);
                }
            } else if (cmd.equals(kCmdVideoMirror)) {
                // 视频镜像
                switch_right.setVisibility(View.VISIBLE);
                if (mActivity.video_mirror == 1) {
                    switch_right.setChecked(true);
                } else {
                    switch_right.setChecked(false);
                }
            } else if (cmd.equals(kCmdFrontLensRotation)) {
                // 前置摄像头翻转
                switch_right.setVisibility(View.VISIBLE);
                if (mActivity.front_cam_rotation_status == 1) {
                    switch_right.setChecked(true);
                } else {
                    switch_right.setChecked(false);
                }
            } else if (cmd.equals(kCmdBackLensMirrorImage)) {
                // 后置摄像头镜像
                switch_right.setVisibility(View.VISIBLE);
                if (mActivity.back_cam_image_status == 1) {
                    switch_right.setChecked(true);
                } else {
                    switch_right.setChecked(false);
                }
            } else if (cmd.equals(kCmdRecordDuration)) {
                // 录像时长
                tv_right.setText(mActivity.getRecordDuration());
            } else if (cmd.equals(kCmdVideoDefinition)) {
                // 视频清晰度
                tv_right.setText(mActivity.getVideoDefinition());
            } else if (cmd.equals(kCmdFreeSpace)) {
                // 可用空间
                tv_right.setText(deviceFreeSpace);
            } else if (cmd.equals(kCmdDeviceVersionInfo)) {
                // 设备版本信息
                tv_right.setText(deviceCurVersion);

            }
        }
    }
}
