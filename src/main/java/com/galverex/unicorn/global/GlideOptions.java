/*
 * Subclasses Glide's RequestOptions only to narrow return types: each override calls the
 * superclass and casts the result back to GlideOptions, so a chain such as
 * placeholder(...).error(...).centerCrop() keeps the app type from start to end. GlideRequest
 * copies plain options into this class, calls these methods and stores whatever each one returns.
 */
package com.galverex.unicorn.global;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * The app's RequestOptions, in the form Glide 4.6.1's annotation processor generates it (with the
 * options the app sets): each option returns GlideOptions so that calls stay chained.
 *
 * @see RequestOptions
 */
@SuppressWarnings("deprecation")
public final class GlideOptions extends RequestOptions implements Cloneable {

  @Override
  @NonNull
  @CheckResult
  public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    // The cast holds because RequestOptions returns either this object or a clone of it, and a
    // clone keeps the GlideOptions runtime class.
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideOptions priority(@NonNull Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideOptions placeholder(@DrawableRes int resourceId) {
    return (GlideOptions) super.placeholder(resourceId);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideOptions error(@DrawableRes int resourceId) {
    return (GlideOptions) super.error(resourceId);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideOptions skipMemoryCache(boolean skip) {
    return (GlideOptions) super.skipMemoryCache(skip);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideOptions centerCrop() {
    return (GlideOptions) super.centerCrop();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideOptions centerInside() {
    return (GlideOptions) super.centerInside();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideOptions apply(@NonNull RequestOptions other) {
    // apply merges the other options into these ones, and values that the other set explicitly
    // win.
    return (GlideOptions) super.apply(other);
  }

  @Override
  @CheckResult
  public final GlideOptions clone() {
    // The copy lets a shared base set of options be varied per request without changing the base.
    return (GlideOptions) super.clone();
  }
}
