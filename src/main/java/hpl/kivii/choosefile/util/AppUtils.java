/*
 * Android helpers that read metadata from an APK archive on disk, draw a Drawable into a Bitmap,
 * and put plain text on the system clipboard. getApkInfo parses the archive, logs its package,
 * version and label, and passes the icon through drawableToBitmap to build a single-line PNG data
 * URI.
 */
package hpl.kivii.choosefile.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 应用工具
 */
public class AppUtils {


    private AppUtils() {
    }

    /**
     * 获取应用文件里的包名、版本号、应用名和icon
     */
    public static void getApkInfo(Context context, String apkFile) {
        PackageManager pm = context.getPackageManager();
        // Returns null when the path is not a parseable APK, and in that case the method does
        // nothing.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_ACTIVITIES);

        if(packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;

            // Both source dirs point at the archive so that getApplicationLabel and loadIcon can
            // read resources from the uninstalled file rather than from an installed package.
            appInfo.sourceDir = apkFile;
            appInfo.publicSourceDir = apkFile;

            String appName = pm.getApplicationLabel(appInfo).toString();
            String packageName = appInfo.packageName; // 得到安装包名称
            String version = packageInfo.versionName; // 得到版本信息
            Drawable d = appInfo.loadIcon(pm);
            String icon;
            if(d != null) {
                /* icon to base64 */
                Bitmap bitmap = drawableToBitmap(d);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The PNG format is lossless, so the quality value of 100 has no effect on the
                // output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] bytes = stream.toByteArray();
                icon = Base64.encodeToString(bytes, Base64.DEFAULT);
            } else
                icon = "";

            L.i(String.format("package:%s, version: %s, app name: %s", packageName, version, appName));

            if(icon.length() > 0) {
                if(!icon.startsWith("data:"))
                    icon = "data:image/png;base64," + icon;

                // Base64.DEFAULT inserts a line break every 76 characters, so all whitespace is
                // removed to leave one continuous data URI.
                icon = icon.replaceAll("\\s", "");
            }
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size, and createBitmap throws for non-positive
        // sizes, so a drawable that reports -1 (no intrinsic size) fails here.
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 复制文本
     */
    public static void copyText(Context context, CharSequence label, CharSequence text) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is the user-visible description of the clip, and setPrimaryClip replaces
        // whatever the clipboard held before.
        ClipData cd = ClipData.newPlainText(label, text);
        cmb.setPrimaryClip(cd);
    }
}
