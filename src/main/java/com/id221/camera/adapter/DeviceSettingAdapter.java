/*
 * Backs the device settings list with a list of string maps, one per row, and keeps each row's
 * list index in the public kTableType fields so binding and clicks can tell rows apart by
 * position. The constructor builds six fixed rows. updataOtherData then appends the optional
 * G-sensor, microphone and Bluetooth recording rows, using -1 for any that are absent, followed by
 * the storage and version rows. Each bind reads the owning activity's public cmd status strings to
 * fill the right-hand text or switch state, and each refresh method stores a value and redraws
 * only the row at its recorded index. Taps and manual switch changes go back through
 * DeviceSettingOnClickListener.
 */
package com.id221.camera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.id221.camera.R;
import com.id221.camera.activity.DeviceSettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备设置界面的适配器
 */
public class DeviceSettingAdapter extends RecyclerView.Adapter<DeviceSettingAdapter.DeviceSettingViewHolder> {

    private DeviceSettingActivity mActivity;
    private DeviceSettingOnClickListener mListener;

    /**
     * Map keys shared by every row map; bindData reads the same three keys for each row.
     */
    public String kCellLeftText = "cell_left_text";
    public String kCellRightText = "cell_right_text";
    public String kCellRightArrow = "cell_right_arrow";

    //TableView的数据，判断需要显示的cell是否是相应的type的依据，=-1时不显示此cell
    private List<Map<String, String>> mList;
    /**
     * Each holds the position its row was appended at, so it equals the list index used by
     * bindData and notifyItemChanged; optional rows hold -1 when absent, and all stay 0 until
     * assigned.
     */
    public int kTableTypeDeviceInfo;//设备信息（WIFI名）
    public int kTableTypeDevicePassword;//设备密码
    public int kTableTypeTimeImprint;//水印
    public int kTableTypeLensRotation;//镜头翻转
    public int kTableTypeRecordDuration;//录制时间
    public int kTableTypeVideoDefinition;//视频清晰度
    public int kTableTypeGSensor;//碰撞灵敏度
    public int kTableTypeMicrophoneMode;//麦克风模式 0表示内置麦克风，1表示外接麦克风
    public int kTableTypeRecordAudio;//蓝牙录音switch
    public int kTableTypeFreeSpace;//设备存储空间
    public int kTableTypeDeviceVersionInfo;//设备版本信息

    /**
     * The click handler fills these with the tapped row's right-hand text just before
     * didClickCell, so the listener can read the value currently shown.
     */
    public String str_record_time;//录制时间
    public String str_video_definition;//视频清晰度
    public String str_photo_definition;//拍照清晰度
    public String str_g_sensor;//碰撞灵敏度
    public String str_microphone_mode;//麦克风模式

    /**
     * These are kept in fields and not in the row maps, so bindData always draws these rows from
     * whatever the refresh methods last stored.
     */
    private String gCurSSID = "";//默认设备wifi名
    private String deviceCurVersion = "";//设备固件版本

    private String deviceFreeSpace = "";//设备空闲存储空间

    public DeviceSettingAdapter(DeviceSettingActivity activity, DeviceSettingOnClickListener listener) {
        mActivity = activity;
        mListener = listener;

        // Builds rows 0 to 5 only; updataOtherData must run afterwards to add the rest and assign
        // their indices.
        initData();
    }

    private void initData() {
        mList = new ArrayList<Map<String, String>>();

        //设备信息（WIFI名）
        kTableTypeDeviceInfo = 0;
        // Row 0; each later row takes mList.size() just before its add, which keeps every index
        // equal to the row's position.
        Map<String, String> map = new HashMap<>();
        map.put(kCellLeftText, mActivity.getString(R.string.device_name));
        map.put(kCellRightText, "");
        //非空时显示右箭头，空字符串隐藏
        map.put(kCellRightArrow, "YES");
        mList.add(map);

        //设备密码
        kTableTypeDevicePassword = mList.size();
        map = new HashMap<>();
        map.put(kCellLeftText, mActivity.getString(R.string.device_pwd));
        map.put(kCellRightText, "");
        map.put(kCellRightArrow, "YES");
        mList.add(map);

        //水印
        kTableTypeTimeImprint = mList.size();
        map = new HashMap<>();
        map.put(kCellLeftText, mActivity.getString(R.string.time_imprint));
        map.put(kCellRightText, "");
        // An empty arrow value hides the arrow; switch rows like this one show the switch instead.
        map.put(kCellRightArrow, "");
        mList.add(map);

        //镜头翻转
        kTableTypeLensRotation = mList.size();
        map = new HashMap<>();
        map.put(kCellLeftText, mActivity.getString(R.string.lens_rotation));
        map.put(kCellRightText, "");
        map.put(kCellRightArrow, "");
        mList.add(map);

        //录制时间
        kTableTypeRecordDuration = mList.size();
        map = new HashMap<>();
        map.put(kCellLeftText, mActivity.getString(R.string.record_time));
        map.put(kCellRightText, "");
        map.put(kCellRightArrow, "YES");
        mList.add(map);

        //视频清晰度
        kTableTypeVideoDefinition = mList.size();
        map = new HashMap<>();
        map.put(kCellLeftText, mActivity.getString(R.string.video_definition));
        map.put(kCellRightText, "");
        map.put(kCellRightArrow, "YES");
        mList.add(map);
    }

    /**
     * 更新内容
     *
     * @param isHaveG1
     * @param isHaveMicModel
     * @param isHaveBTAudio
     */
    public void updataOtherData(boolean isHaveG1, boolean isHaveMicModel, boolean isHaveBTAudio) {
        // Appends rather than rebuilds, so it is meant to run once after the constructor, because
        // a second call would add the rows again. Example: with G-sensor and Bluetooth present and
        // the microphone absent, GSensor is 6, MicrophoneMode is -1, RecordAudio is 7, FreeSpace
        // is 8, DeviceVersionInfo is 9, and there are ten rows.
        Map<String, String> map;
        //碰撞灵敏度
        if (isHaveG1) {
            kTableTypeGSensor = mList.size();
            map = new HashMap<>();
            map.put(kCellLeftText, mActivity.getString(R.string.g_sensor));
            map.put(kCellRightText, "");
            map.put(kCellRightArrow, "YES");
            mList.add(map);
        } else {
            // -1 never matches a position, so this row's branches in bindData and in the click
            // handler are skipped.
            kTableTypeGSensor = -1;
        }

        //麦克风模式
        if (isHaveMicModel) {
            kTableTypeMicrophoneMode = mList.size();
            map = new HashMap<>();
            map.put(kCellLeftText, mActivity.getString(R.string.microphone_mode));
            map.put(kCellRightText, "");
            map.put(kCellRightArrow, "YES");
            mList.add(map);
        } else {
            kTableTypeMicrophoneMode = -1;
        }

        //是否有蓝牙模块，若有则显示蓝牙录音
        if (isHaveBTAudio) {
            kTableTypeRecordAudio = mList.size();
            map = new HashMap<>();
            map.put(kCellLeftText, mActivity.getString(R.string.bluetooth_audio_recording));
            map.put(kCellRightText, "");
            map.put(kCellRightArrow, "");
            mList.add(map);
        } else {
            kTableTypeRecordAudio = -1;
        }

        //设备存储空间
        kTableTypeFreeSpace = mList.size();
        map = new HashMap<>();
        map.put(kCellLeftText, mActivity.getString(R.string.device_storage_space));
        map.put(kCellRightText, "");
        map.put(kCellRightArrow, "");
        mList.add(map);

        //设备版本信息
        kTableTypeDeviceVersionInfo = mList.size();
        map = new HashMap<>();
        map.put(kCellLeftText, mActivity.getString(R.string.device_version_info));
        map.put(kCellRightText, "");
        map.put(kCellRightArrow, "");
        mList.add(map);

        // Redraws everything because several rows were added at once.
        notifyDataSetChanged();
    }

    @Override
    public DeviceSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_device_setting, parent, false);
        return new DeviceSettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceSettingViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public String getgCurSSID() {
        return gCurSSID;
    }

    /**
     * 刷新SSID
     *
     * @param gCurSSID
     */
    public void refreshCurrentSSID(String gCurSSID) {
        this.gCurSSID = gCurSSID;
        // Redraws only row 0, where bindData reads gCurSSID.
        notifyItemChanged(kTableTypeDeviceInfo);
    }

    /**
     * 刷新设备版本号
     *
     * @param version
     */
    public void refreshDeviceVersion(String version) {
        deviceCurVersion = version;
        // Uses the recorded index, so it reaches the version row only after updataOtherData has
        // assigned that index.
        notifyItemChanged(kTableTypeDeviceVersionInfo);
    }

    /**
     * 刷新设备空闲存储空间
     *
     * @param space
     */
    public void refreshDeviceFreeSpace(String space) {
        deviceFreeSpace = space;
        notifyItemChanged(kTableTypeFreeSpace);
    }

    class DeviceSettingViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_left;
        private TextView tv_right;
        private ImageView iv_right_arrow;
        private Switch switch_right;
        /**
         * Position of the last bound row; both listeners read it because the holder is reused for
         * different rows.
         */
        private int current_position = -1;

        public DeviceSettingViewHolder(View itemView) {
            super(itemView);

            tv_left = itemView.findViewById(R.id.tv_left);
            tv_right = itemView.findViewById(R.id.tv_right);
            iv_right_arrow = itemView.findViewById(R.id.iv_right_arrow);
            iv_right_arrow.setVisibility(View.GONE);

            switch_right = itemView.findViewById(R.id.switch_right);
            switch_right.setVisibility(View.GONE);
            //开关状态变化
            switch_right.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // bindData calls setChecked to show the device state, which also fires this
                // listener; the isPressed check passes on only changes the user makes.
                if (buttonView.isPressed()) {                                    //只有手动点击才改状态
                    mListener.didSwitchCell(current_position, buttonView, isChecked);
                }
            });

            itemView.setOnClickListener(v -> {
                //记住当前的cell相应的内容
                if (current_position == kTableTypeRecordDuration) {     //录像时间
                    // Copies the displayed text before calling the listener, so the str fields
                    // hold the value the user saw.
                    str_record_time = tv_right.getText().toString();
                } else if (current_position == kTableTypeVideoDefinition) {       //视频分辨率
                    str_video_definition = tv_right.getText().toString();
                } else if (current_position == kTableTypeGSensor) {       //碰撞灵敏度
                    str_g_sensor = tv_right.getText().toString();
                } else if (current_position == kTableTypeMicrophoneMode) {        //麦克风模式
                    str_microphone_mode = tv_right.getText().toString();
                }

                mListener.didClickCell(current_position);
            });
        }

        /**
         * 赋值需要的数据
         *
         * @param position
         */
        public void bindData(int position) {
            // Holders are recycled, so both extras are hidden first and each branch then turns on
            // only what its row needs.
            switch_right.setVisibility(View.GONE);
            iv_right_arrow.setVisibility(View.GONE);

            current_position = position;
            Map<String, String> map = mList.get(position);
            tv_left.setText(map.get(kCellLeftText));
            tv_right.setText(map.get(kCellRightText));
            // Assumes every row map has the arrow key, which holds for all rows built here.
            if (!map.get(kCellRightArrow).isEmpty()) {
                iv_right_arrow.setVisibility(View.VISIBLE);
            }

            //刷新数据
            if (position == kTableTypeDeviceInfo) {
                //设备名
                tv_right.setText(gCurSSID);
            } else if (position == kTableTypeDevicePassword) {
                //设备密码
                tv_right.setText("");
            } else if (position == kTableTypeTimeImprint) {
                //水印
                switch_right.setVisibility(View.VISIBLE);
                // Only "1" and "0" change the switch; null or any other value leaves the checked
                // state the recycled view already had.
                if (mActivity.cmd2008status != null && mActivity.cmd2008status.equals("1")) {
                    switch_right.setChecked(true);
                } else if (mActivity.cmd2008status != null && mActivity.cmd2008status.equals("0")) {
                    switch_right.setChecked(false);
                }
            } else if (position == kTableTypeLensRotation) {
                //镜头翻转
                switch_right.setVisibility(View.VISIBLE);
                if (mActivity.cmd3044status != null && mActivity.cmd3044status.equals("1")) {
                    switch_right.setChecked(true);
                } else if (mActivity.cmd3044status != null && mActivity.cmd3044status.equals("0")) {
                    switch_right.setChecked(false);
                }
            } else if (position == kTableTypeRecordDuration) {
                //录制时间
                if (mActivity.cmd2003status != null && !mActivity.cmd2003status.isEmpty() && !mActivity.cmd2003status.equals("2003")) {
                    // Text comes from the activity only when the status is non-empty and not the
                    // literal "2003"; otherwise the cell is blank.
                    tv_right.setText(mActivity.getDuration_text());
                } else {
                    tv_right.setText("");
                }
            } else if (current_position == kTableTypeVideoDefinition) {
                //视频清晰度
                if (mActivity.cmd2002status != null && !mActivity.cmd2002status.isEmpty()) {
                    tv_right.setText(mActivity.getVideoDefinition_text());
                } else {
                    tv_right.setText("");
                }
            } else if (position == kTableTypeGSensor) {
                //碰撞灵敏度
                if (mActivity.cmd2011status != null && mActivity.cmd2011status.equals("0")) {
                    // Status values "0" to "3" map to the activity's off, low, medium and high
                    // labels; anything else leaves the text blank.
                    tv_right.setText(mActivity.kGSensorOFF); //OFF
                } else if (mActivity.cmd2011status != null && mActivity.cmd2011status.equals("1")) {
                    tv_right.setText(mActivity.kGSensorLow);//低
                } else if (mActivity.cmd2011status != null && mActivity.cmd2011status.equals("2")) {
                    tv_right.setText(mActivity.kGSensorMed);//中
                } else if (mActivity.cmd2011status != null && mActivity.cmd2011status.equals("3")) {
                    tv_right.setText(mActivity.kGSensorHigh);//高
                } else {
                    tv_right.setText("");
                }
            } else if (position == kTableTypeMicrophoneMode) {
                //麦克风模式
                if (mActivity.cmd8010status != null && mActivity.cmd8010status.equals("1")) {  //0表示内置麦克风，1表示外置麦克风
                    // "1" shows the headphone label and "0" the built-in label; any other value
                    // leaves the text blank.
                    tv_right.setText(mActivity.kMicrophoneModeHeadphone);//耳机
                } else if (mActivity.cmd8010status != null && mActivity.cmd8010status.equals("0")) {
                    tv_right.setText(mActivity.kMicrophoneModeNoumenon);//主机
                } else {
                    tv_right.setText("");
                }

                //耳机默认设置+录音开关状态，为关闭
                if (mActivity.cmd8012status != null && mActivity.cmd8012status.equals("0")) {
                    // Runs after the mode text is set, so a "0" here blanks it whatever the mode.
                    tv_right.setText("");
                }
            } else if (position == kTableTypeRecordAudio) {
                //蓝牙录音
                if (mActivity.cmd8010status != null && mActivity.cmd8010status.equals("1") && mActivity.cmd8012status != null && mActivity.cmd8012status.equals("1")) {
                    //插入耳机 + 录音开关开启时才可操作
                    switch_right.setVisibility(View.VISIBLE);
                    // The switch appears only when cmd8010status and cmd8012status both equal "1";
                    // the arrow turned on from the row map is hidden then.
                    iv_right_arrow.setVisibility(View.GONE);

                    if (mActivity.cmd8011status != null && mActivity.cmd8011status.equals("1")) {
                        //开
                        switch_right.setChecked(true);
                    } else if (mActivity.cmd8011status != null && mActivity.cmd8011status.equals("0")) {
                        //关
                        switch_right.setChecked(false);
                    }
                } else {
                    //其他情况不可操作，显示跳转箭头
                    switch_right.setVisibility(View.GONE);
                    // In every other case the row acts as a link, so the arrow is forced on
                    // whatever the row map says.
                    iv_right_arrow.setVisibility(View.VISIBLE);
                }
            } else if (current_position == kTableTypeFreeSpace) {
                //可用存储空间
                tv_right.setText(deviceFreeSpace);
            } else if (position == kTableTypeDeviceVersionInfo) {
                //设备固件版本信息
                tv_right.setText(deviceCurVersion);
            }
        }
    }

    //Cell的点击事件
    public interface DeviceSettingOnClickListener {
        //点击cell响应事件
        void didClickCell(int index);

        //点击开关响应事件
        void didSwitchCell(int index, CompoundButton compoundButton, boolean isChecked);
    }
}
