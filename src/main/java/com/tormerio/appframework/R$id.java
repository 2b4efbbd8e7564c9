/*
 * Integer view ID constants that layouts and code resolve by name, such as the continue and no
 * buttons and the web view.
 */
package com.tormerio.appframework;

public final class R$id {
    public static final int button_continue = 2131230811;
    public static final int button_no = 2131230815;
    public static final int circle = 2131230840;
    public static final int round_rect = 2131231121;
    public static final int tv_message = 2131231252;
    public static final int webView = 2131231287;
}
