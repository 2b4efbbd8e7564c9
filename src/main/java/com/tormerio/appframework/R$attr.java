/*
 * Integer attribute resource IDs for the shaped image view and shadow layout; R$styleable builds
 * its attribute arrays from these constants.
 */
package com.tormerio.appframework;

public final class R$attr {
    public static final int round_radius = 2130903473;
    public static final int shape_mode = 2130903484;
    public static final int sl_cornerRadius = 2130903493;
    public static final int sl_dx = 2130903494;
    public static final int sl_dy = 2130903495;
    public static final int sl_shadowColor = 2130903496;
    public static final int sl_shadowRadius = 2130903497;
}
