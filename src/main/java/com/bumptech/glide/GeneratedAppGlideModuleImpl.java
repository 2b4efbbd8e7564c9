package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import app.glide.AppCacheGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module as Glide finds it (by this class name, as the annotation processor would
 * write it): each call goes to app.glide.AppCacheGlideModule, and no module is excluded.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * One delegate instance serves every call, so options and components come from the same module
     * object.
     */
    private final AppCacheGlideModule appGlideModule = new AppCacheGlideModule();

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    /**
     * Package-private, like the abstract method it overrides. That override only works while this
     * class stays in package com.bumptech.glide.
     */
    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
