/*
 * Typed request options. Every override defers to RequestOptions and narrows the return to
 * GlideOptions, so a chain such as new GlideOptions().centerCrop().placeholder(id) keeps its
 * static type. The casts rely on the base methods returning the same instance or a clone of it,
 * and clone keeps the runtime class. GlideRequests converts plain options into this type before
 * storing them as a manager's defaults.
 */
package app.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * Copies the fields set on the other options into this one, and later values win.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions apply(@NonNull RequestOptions options) {
        return (GlideOptions) super.apply(options);
    }

    /**
     * Locks this instance, so later setters act on a fresh copy instead of throwing or mutating
     * it.
     */
    @NonNull
    @Override
    public final GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    /**
     * Scales to fill the target and crops the overflow. Unlike optionalCenterCrop, it fails for
     * resource types that have no matching transformation.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    /**
     * Scales down to fit inside the target and leaves smaller images at their size.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    /**
     * Center-crops and then masks the result to a circle.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    /**
     * Object.clone keeps the runtime class, which is what makes this cast hold.
     */
    @CheckResult
    @Override
    public final GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    /**
     * Limits decoding to resources assignable to the given class.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    /**
     * Keeps bitmaps out of the hardware config so their pixels stay readable by software drawing.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions disallowHardwareConfig() {
        return (GlideOptions) super.disallowHardwareConfig();
    }

    /**
     * Per-request override of the AUTOMATIC strategy set in AppCacheGlideModule.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    /**
     * Stops animated resources such as GIFs from playing.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    /**
     * Drops every transformation, including ones a target's scale type would add.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    /**
     * Picks how large sources are reduced while decoding.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    /**
     * Compression used when transformed bitmaps are written to the disk cache.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideOptions) super.encodeFormat(format);
    }

    /**
     * Matters only for lossy encode formats, and values outside 0 to 100 are invalid.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions encodeQuality(@IntRange(from = 0L, to = 100L) int quality) {
        return (GlideOptions) super.encodeQuality(quality);
    }

    /**
     * Shown when the load fails. The overload below takes a ready drawable instead of a resource
     * id.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions error(@DrawableRes int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public final GlideOptions error(@Nullable Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    /**
     * Shown instead of the error image when the model is null.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions fallback(@DrawableRes int resourceId) {
        return (GlideOptions) super.fallback(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public final GlideOptions fallback(@Nullable Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    /**
     * Scales uniformly so the whole image fits inside the target.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    /**
     * Preferred bitmap config, which AppCacheGlideModule defaults to PREFER_RGB_565.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions format(@NonNull DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    /**
     * Chooses the video frame to decode at this time in microseconds.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions frame(@IntRange(from = 0L) long frameTimeMicros) {
        return (GlideOptions) super.frame(frameTimeMicros);
    }

    /**
     * Any later setter on a locked, non-auto-cloning instance throws, so clone it to get an
     * editable copy.
     */
    @NonNull
    @Override
    public final GlideOptions lock() {
        return (GlideOptions) super.lock();
    }

    /**
     * With true, the load fails rather than fetching from the source when nothing is cached.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    /**
     * The optional variants skip resource types that have no matching transformation instead of
     * failing the load.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public final GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    @Override
    public final GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public final GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    /**
     * Adds the transformation only for types that can take it, as the optional crops do.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.optionalTransform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public final <T> GlideOptions optionalTransform(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        return (GlideOptions) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * Uses one value for both sides, so override(300) means 300x300.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions override(int size) {
        return (GlideOptions) super.override(size);
    }

    /**
     * Loads at this exact size instead of the target's measured size.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    /**
     * Shown while the load runs, and also on failure when no error image is set.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions placeholder(@DrawableRes int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public final GlideOptions placeholder(@Nullable Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    /**
     * Orders this load relative to other queued loads.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    /**
     * Stores a typed option that decoders and encoders can read by its Option key.
     */
    @CheckResult
    @NonNull
    @Override
    public final <T> GlideOptions set(@NonNull Option<T> option, @NonNull T value) {
        return (GlideOptions) super.set(option, value);
    }

    /**
     * Mixed into cache keys, so a new key forces a new cache entry for the same model.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions signature(@NonNull Key key) {
        return (GlideOptions) super.signature(key);
    }

    /**
     * Scales the target size: 0.5 on a 200x100 target loads 100x50.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * With true, results are neither read from nor written to the memory cache.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    /**
     * Theme used when resolving resource drawables for this request.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions theme(@Nullable Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    /**
     * Timeout in milliseconds for loads fetched over HTTP.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions timeout(@IntRange(from = 0L) int timeoutMs) {
        return (GlideOptions) super.timeout(timeoutMs);
    }

    /**
     * Replaces earlier transformations, and it applies to bitmaps and bitmap-backed drawables.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    /**
     * Transformation limited to resources of the given class.
     */
    @CheckResult
    @NonNull
    @Override
    public final <T> GlideOptions transform(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        return (GlideOptions) super.transform(resourceClass, transformation);
    }

    /**
     * Applies the transformations in the given order. SafeVarargs is only legal here because the
     * method is final.
     */
    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transforms(transformations);
    }

    /**
     * Decodes animated resources on a separate pool.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    /**
     * Removes the cap on concurrent source-fetch threads for this load.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }
}
