/*
 * Integer XML resource ID for the framework provider's path configuration.
 */
package com.tormerio.appframework;

public final class R$xml {
    public static final int framework_provider_paths = 2131886081;
}
