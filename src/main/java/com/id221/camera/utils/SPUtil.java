/*
 * The app's stored preferences, in one SharedPreferences file: the chosen app language (null
 * when none is stored), whether the policy was agreed to, whether the permission reminder was
 * handled, the swCodec switch, and the records of the files downloaded from the camera. The
 * records are kept as one serialized list, so every FileInfo field, its URLs included, comes back
 * as it was saved.
 */
package com.id221.camera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.id221.camera.entity.FileInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SPUtil {
    private static final String TAG = "SPUtil";
    private static final String SP_NAME = "idCam";
    private static final String KEY_APP_LANGUAGE = "app_language";
    private static final String KEY_AGREE_AGREEMENT = "agree_agreement";
    private static final String KEY_CHECKED_PERMISSION = "checked_permission";
    private static final String KEY_SW_CODEC = "sw_codec";
    private static final String KEY_VIDEOS_INFO = "videos_info";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getAppLanguage(Context context) {
        return getSP(context).getString(KEY_APP_LANGUAGE, null);
    }

    public static void saveAppLanguage(Context context, String language) {
        getSP(context).edit().putString(KEY_APP_LANGUAGE, language).apply();
    }

    public static boolean getAgreement(Context context) {
        return getSP(context).getBoolean(KEY_AGREE_AGREEMENT, false);
    }

    public static void saveAgreeAgreement(Context context) {
        getSP(context).edit().putBoolean(KEY_AGREE_AGREEMENT, true).apply();
    }

    public static boolean getCheckedPermission(Context context) {
        return getSP(context).getBoolean(KEY_CHECKED_PERMISSION, false);
    }

    public static void saveCheckedPermission(Context context) {
        getSP(context).edit().putBoolean(KEY_CHECKED_PERMISSION, true).apply();
    }

    public static void setswCodec(Context context, boolean swCodec) {
        getSP(context).edit().putBoolean(KEY_SW_CODEC, swCodec).apply();
    }

    /**
     * Never null: with nothing stored, or a record that cannot be read, the list is empty. The
     * caller may change the list it gets.
     */
    public static List<FileInfo> getVideosInfoFromLocal(Context context) {
        String data = getSP(context).getString(KEY_VIDEOS_INFO, null);
        if (data == null) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)))) {
            return (List<FileInfo>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            LogUtils.e(TAG, "getVideosInfoFromLocal", e);
            return new ArrayList<>();
        }
    }

    public static void saveVideosInfoToLocal(Context context, List<FileInfo> fileInfos) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ArrayList<>(fileInfos));
        } catch (IOException e) {
            LogUtils.e(TAG, "saveVideosInfoToLocal", e);
            return;
        }
        getSP(context).edit().putString(KEY_VIDEOS_INFO, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
    }
}
