/*
 * Detects Huawei devices by a case-insensitive match on the build manufacturer.
 */
package app.pet.config;

import android.os.Build;

public class HuaweiUtils {

    /**
     * 是否华为手机
     */
    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
