/*
 * Wraps runtime permission requests for subclasses and reduces every outcome to one of two hooks,
 * onPermsGranted or onPermsDenied, keyed by the caller's request code. On API 30 and above,
 * storage access means all-files access. It is requested through the system settings screen and
 * read again in onActivityResult. Below API 30 it goes through the normal
 * READ/WRITE_EXTERNAL_STORAGE dialog and onRequestPermissionsResult. A single reused Toast shows
 * short messages.
 */
package hpl.kivii.choosefile.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import hpl.kivii.choosefile.util.KeyBoardUtils;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Created on the first toast and reused, so a new message replaces the text of the one shown
     * instead of stacking another toast.
     */
    protected Toast mToast;
    /**
     * Holds the code passed to requestStoragePermission on API 30 and above, so onActivityResult
     * can tell the settings screen's return apart from other results; it stays 0 until set.
     */
    private int mExternalStorageManagerRequestCode;

    /**
     * 申请权限
     *
     * @param requestCode 请求编号
     * @param permissions 权限表
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void requestPerms(int requestCode, String... permissions) {

        // Before API 23, permissions are granted at install time, so the granted hook fires at
        // once without any dialog.
        if (Build.VERSION.SDK_INT < 23) {
            onPermsGranted(requestCode);
        } else {
            requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 检查某些权限是否缺少授权
     *
     * @param permissions 权限表
     * @return 缺少任一权限返回true,否则返回false
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected boolean lacksPermissions(String... permissions) {

        // Below API 23 nothing can be missing at runtime.
        if (Build.VERSION.SDK_INT < 23) return false;
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    //权限请求结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //请求被打断时结果为空，视为拒绝
        if (grantResults.length == 0) {
            onPermsDenied(requestCode);
            return;
        }
        // One denied entry fails the whole request; granted is reported only when every result is
        // PERMISSION_GRANTED.
        for (int code : grantResults) {
            if (code != PackageManager.PERMISSION_GRANTED) {
                onPermsDenied(requestCode);
                return;
            }
        }
        onPermsGranted(requestCode);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns no grant result, so access is read again from
        // Environment.isExternalStorageManager when the user comes back.
        if (requestCode == mExternalStorageManagerRequestCode && Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                onPermsGranted(requestCode);
            } else {
                onPermsDenied(requestCode);
            }
        }
    }

    @SuppressLint("NewApi")
    protected void requestStoragePermission(int requestCode) {

        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                onPermsGranted(requestCode);
            } else {
                //申请获取全部文件的权限
                mExternalStorageManagerRequestCode = requestCode;
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // The outcome arrives in onActivityResult under this same request code.
                startActivityForResult(intent, requestCode);
            }
        } else {
            //针对小于Android 11以下 ，申请访问外部储存 权限
            requestPerms(requestCode, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    protected boolean lacksStoragePermissions() {
        if (Build.VERSION.SDK_INT >= 30) {
            // On API 30 and above the legacy read/write permissions are not checked; only
            // all-files access counts.
            return !Environment.isExternalStorageManager();
        } else {
            return lacksPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    //权限授权回调
    protected void onPermsGranted(int requestCode) {
    }

    //权限拒绝回调
    protected void onPermsDenied(int requestCode) {
    }

    /**
     * 显示一条toast
     *
     * @param msg 显示得内容
     */
    public void toast(String msg) {
        // Skips showing a toast from an activity that is already going away.
        if (isDestroyed() || isFinishing()) return;
        KeyBoardUtils.closeKeyboard(BaseActivity.this);
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else mToast.setText(msg);
        mToast.show();
    }
}
