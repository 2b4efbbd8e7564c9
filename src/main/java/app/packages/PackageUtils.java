/*
 * Helpers that list installed packages and check whether a given activity component resolves to
 * its own package.
 */
package app.packages;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.WorkerThread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
	/**
	 * Static synchronized, so concurrent calls run one at a time. If the package manager list
	 * throws, it falls back to the output of the pm list packages shell command and looks up each
	 * name in turn.
	 */
	@WorkerThread
	public static synchronized List<PackageInfo> listInstalledPackages(Context context) {
		PackageManager packageManager = context.getPackageManager();

		try {
			return packageManager.getInstalledPackages(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 获取失败时改用 `pm list packages` 命令列出包名
		List<PackageInfo> result = new ArrayList<>();
		BufferedReader bufferedReader = null;
		try {
			java.lang.Process process = Runtime.getRuntime().exec("pm list packages");
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// Keeps the text after the first colon, so package:x.y becomes x.y. A line without
				// a colon is used whole, since indexOf returns -1.
				String packageName = line.substring(line.indexOf(':') + 1);
				// A lookup that throws ends the loop, leaving only the packages gathered so far in
				// the result.
				result.add(packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES));
			}

			process.waitFor();
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static boolean isActivityResolvable(Context context, String packageName, String className) {
		List<ResolveInfo> resolveInfos;

		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, className));
		resolveInfos = context.getPackageManager().queryIntentActivities(intent, 131072);
		// True only when some activity matches and the first match belongs to the requested
		// package.
		return resolveInfos.size() > 0 && resolveInfos.get(0).activityInfo.packageName.equals(packageName);
	}
}
