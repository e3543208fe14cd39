/*
 * Base of the file-list pages: the selection state their host screen reads, the selection and
 * select-all actions it calls, and the storage-permission check a download starts with.
 */
package com.id221.camera.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.id221.camera.R;
import com.id221.camera.utils.ToastHelper;

import java.util.List;

public abstract class BaseFragment extends Fragment {
    /**
     * True while the page is in selection mode.
     */
    public boolean currentDownloadState = false;

    /**
     * Toggles selection mode and returns whether it is now on.
     */
    public abstract boolean setDownloadState();

    /**
     * Selects all or none and returns true when the label should offer "all" again.
     */
    public abstract boolean onSelectAllOrNone();

    /**
     * After a recreation ViewPager2 shows the pages it restored itself, tagged "f" + position: puts
     * those in place of the new ones, so the host screen acts on the pages shown.
     */
    public static void useRestoredPages(FragmentManager fragmentManager, List<Fragment> pages) {
        for (int i = 0; i < pages.size(); i++) {
            Fragment restored = fragmentManager.findFragmentByTag("f" + i);
            if (restored != null) {
                pages.set(i, restored);
            }
        }
    }

    /**
     * Returns true only when write permission is already granted. Otherwise it requests read and
     * write permission with request code 1, shows a toast and returns false.
     */
    protected boolean verifyStoragePermissions(Activity activity) {
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            ToastHelper.show(activity, activity.getString(R.string.idcam_need_call_storage_space));
            return false;
        }
        return true;
    }
}
