/*
 * Holds string checks: whether every char falls in the CJK range U+4E00 to U+9FA5, and whether the
 * whole input matches a compiled pattern.
 */
package app.pet.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

    public static boolean isAllChinese(String str) {
        for (int i = 0; i < str.length(); i++) {
            // The first char outside the range returns false, so "中a" fails at 'a'; an empty
            // string returns true.
            if ('\u4E00' > str.charAt(i) || str.charAt(i) > '\u9FA5') {
                return false;
            }
        }
        return true;
    }

    public static boolean matchesPattern(String charSequence) {
        // The pattern is compiled on every call, and matches() needs the whole input to match, not
        // just a part.
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(charSequence);
        return matcher.matches();
    }
}
