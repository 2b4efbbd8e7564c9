/*
 * Attribute ID arrays for the shaped image view and the shadow layout, with an index constant for
 * each attribute's position in its array.
 */
package com.tormerio.appframework;

public final class R$styleable {
    
    public static final int AcbAppAdsShapedImageView_round_radius = 0;
    public static final int AcbAppAdsShapedImageView_shape_mode = 1;
    
    /**
     * Each index is the attribute's position in the ShadowLayout array below; for example, sl_dy
     * is 2, the third entry.
     */
    public static final int ShadowLayout_sl_cornerRadius = 0;
    public static final int ShadowLayout_sl_dx = 1;
    public static final int ShadowLayout_sl_dy = 2;
    public static final int ShadowLayout_sl_shadowColor = 3;
    public static final int ShadowLayout_sl_shadowRadius = 4;
    
    /**
     * Entry order must match the index constants above, because typed-array lookups read values
     * through those indexes.
     */
    public static final int[] AcbAppAdsShapedImageView = {
        R$attr.round_radius, R$attr.shape_mode
    };
    
    public static final int[] ShadowLayout = {
        R$attr.sl_cornerRadius, R$attr.sl_dx, R$attr.sl_dy,
        R$attr.sl_shadowColor, R$attr.sl_shadowRadius
    };
}
