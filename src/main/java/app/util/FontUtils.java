package app.util;

import android.graphics.Typeface;

import com.tormerio.app.framework.HSApplication;

import java.util.EnumMap;
import java.util.Map;

/**
 * Custom fonts read from the assets once and cached; a font file the assets do not hold gives the
 * default typeface.
 */
public class FontUtils {

    public enum FontType {
        CUSTOM_FONT_REGULAR("fonts/custom_font_regular.ttf");

        public final String assetPath;

        FontType(String assetPath) {
            this.assetPath = assetPath;
        }
    }

    /**
     * One entry per FontType. A fallback is cached too.
     */
    public static final Map<FontType, Typeface> typefaces = new EnumMap<>(FontType.class);

    public static synchronized Typeface getTypeface(FontType type) {
        Typeface typeface = typefaces.get(type);
        if (typeface == null) {
            try {
                // createFromAsset throws a RuntimeException when the asset is missing.
                typeface = Typeface.createFromAsset(HSApplication.getAppContext().getAssets(), type.assetPath);
            } catch (RuntimeException e) {
                // The fallback is cached, so a missing font file is tried only once.
                typeface = Typeface.DEFAULT;
            }
            typefaces.put(type, typeface);
        }
        return typeface;
    }
}
