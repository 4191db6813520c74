/*
 * Answers whether the activity's window reports a display cutout; on API levels below 28, or for a
 * context that is not an Activity, it always answers false.
 */
package cn.sh;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

public class NotchScreenUtil {

    /**
     * 是否为刘海屏：API 28 起看窗口的 DisplayCutout
     */
    public static boolean checkNotchScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return false;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        // getRootWindowInsets is null until the decor view is attached, so a call made that early
        // also answers false.
        return insets != null && insets.getDisplayCutout() != null;
    }
}
