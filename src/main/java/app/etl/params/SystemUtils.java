/*
 * Resolves the current process name through up to three fallbacks and caches it in a static field.
 * getProcessName tries Application.getProcessName on API 28 and above, then
 * ActivityThread.currentProcessName by reflection, then /proc/<pid>/cmdline, and stops at the
 * first non-empty result. The file also reads a system property by running the getprop command and
 * pulls a path out of a file URL. It also runs code that may hit missing classes or fields and
 * remembers which features failed.
 */
package app.etl.params;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class SystemUtils {
    /**
     * Cache for getProcessName; it stays empty until a lookup succeeds.
     */
    public static String processName = "";
    public static String fileProtocol = "file";

    /**
     * Holds the feature keys for which runSafely caught NoClassDefFoundError or NoSuchFieldError.
     * runSafely skips any operation whose key is in this set.
     */
    public static Set<String> unsupportedFeatures = new HashSet<String>();

    /**
     * 通过反射 ActivityThread.currentProcessName 获取进程名
     * @return 进程名，获取失败时为null
     */
    public static String currentProcessName() {
        String name = null;
        try {
            // Passing false to Class.forName loads the class without running its static
            // initializer. Any failure, including a missing method, is caught and leaves the
            // result null.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method method = activityThreadClass.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            Object result = method.invoke(null);
            if (result instanceof String) {
                name = (String) result;
            }
        } catch (Throwable ignored) {
        }
        return name;
    }

    /**
     * 获取url中的文件路径
     * @param filePathStr url字符串
     * @return file协议下的文件路径，否则为null
     */
    public static String getFilePath(String filePathStr) {
        try {
            URL fileUrl      = new URL(filePathStr);
            String protocol  = fileUrl.getProtocol();
            String filePath  = null;
            if (fileProtocol.equalsIgnoreCase(protocol)) {
                filePath = fileUrl.getFile();
            }

            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            return  null;
        }
    }

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Process process = Runtime.getRuntime().exec("getprop " + key);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String value = null;
            // Returns the first non-empty output line. If the command prints only empty lines or
            // nothing at all, value ends as null and defaultValue is returned.
            while ((value = reader.readLine()) != null) {
                if (!value.isEmpty()) {
                    break;
                }
            }
            reader.close();

            if (value != null) {
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 执行可能因缺少类或字段而崩溃的操作；出错后记录该特性，之后不再执行
     * @param method 要执行的操作
     * @param unsupportedFeature 特性标识
     */
    public static void runSafely(Runnable method, String unsupportedFeature) {
        if (unsupportedFeatures.contains(unsupportedFeature)) {
            return;
        }

        try {
            method.run();
        } catch (NoClassDefFoundError e) {
            unsupportedFeatures.add(unsupportedFeature);
        } catch (NoSuchFieldError e) {
            unsupportedFeatures.add(unsupportedFeature);
        } catch (Throwable t) {

        }
    }

    /**
     * @return API 28 及以上返回 Application.getProcessName()，否则为null
     */
    public static String getApplicationProcessName() {
        String processName = null;
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        }
        return processName;
    }

    public static String readProcessCmdline() {
        String processName = null;
        try {
            // cmdline holds NUL-separated arguments, and trim removes leading and trailing NUL
            // characters because they sort below space. An empty file makes readLine return null,
            // so trim throws and the catch leaves the result null.
            File cmdlineFile = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(cmdlineFile));
            processName = reader.readLine().trim();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    public static String getProcessName() {
        // If every fallback failed, processName holds null or an empty string. The next call then
        // runs the fallbacks again instead of returning a cached failure.
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        // 优先采用 API 28 提供的方式获取进程名
        processName = getApplicationProcessName();

        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        // 通过反射 ActivityThread 获取进程名
        processName = currentProcessName();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        // 最后读取process cmdline 获取进程name
        processName = readProcessCmdline();
        return processName;
    }
}
