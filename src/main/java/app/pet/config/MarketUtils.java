package app.pet.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class MarketUtils {

    /**
     * 本机厂商的应用市场包名，未知厂商返回空（由系统选择市场）
     */
    public static String getMarketPackage() {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        // Honor devices use Huawei's market; the other makers match by substring of the
        // lower-cased manufacturer.
        if (HuaweiUtils.isHuawei() || manufacturer.contains("honor")) {
            return "com.huawei.appmarket";
        } else if (manufacturer.contains("xiaomi")) {
            return "com.xiaomi.market";
        } else if (manufacturer.contains("oppo")) {
            return "com.heytap.market";
        } else if (manufacturer.contains("vivo")) {
            return "com.bbk.appstore";
        }
        return "";
    }

    /**
     * 打开应用市场的详情页；appPackage 为空时打开本应用。指定的市场未安装时交给系统选择
     */
    public static void openMarket(Activity activity, String marketPackage, String appPackage) {
        String packageName = TextUtils.isEmpty(appPackage) ? activity.getPackageName() : appPackage;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // An empty market package leaves the intent implicit from the start.
        if (!TextUtils.isEmpty(marketPackage)) {
            intent.setPackage(marketPackage);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The retry drops the package so that any installed store can take the intent; if
            // there is none, nothing happens.
            intent.setPackage(null);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // 没有任何应用市场
            }
        }
    }
}
