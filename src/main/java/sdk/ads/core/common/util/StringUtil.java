package sdk.ads.core.common.util;

public class StringUtil {

    /**
     * Replaces each character that a file name may not hold (path separators, ':', '*', '?',
     * quotes, '<', '>', '|' and control characters) with '_'.
     */
    public static String toFileName(String name) {
        // Example: "a/b:c" becomes "a_b_c". A null name throws NullPointerException.
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
