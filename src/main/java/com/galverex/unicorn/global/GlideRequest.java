/*
 * Extends Glide's RequestBuilder so that option calls can be written straight on a request. Each
 * option method takes a changeable GlideOptions from mutableGlideOptions, sets one value on it,
 * stores the result in the inherited requestOptions field and returns this. The apply, transition,
 * load and clone overrides only cast the superclass's result. The constructor is package-private,
 * so only code in this package creates these requests.
 */
package com.galverex.unicorn.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * The app's RequestBuilder, in the form Glide 4.6.1's annotation processor generates it (with the
 * calls the app makes): options are set on the request's GlideOptions and every call returns
 * GlideRequest so that chains compile.
 *
 * @see RequestBuilder
 * @see GlideOptions
 */
@SuppressWarnings({"unused", "deprecation"})
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
      Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * The options to change: the request's own GlideOptions, or a GlideOptions copy of plain ones.
   */
  private GlideOptions mutableGlideOptions() {
    // getMutableOptions, inherited from RequestBuilder, yields options this request may change
    // rather than ones shared with other requests.
    RequestOptions options = getMutableOptions();
    // Options that are already GlideOptions are used as they are. Plain RequestOptions, such as
    // ones passed to apply, are copied into a new GlideOptions so the calls below return the app
    // type.
    return options instanceof GlideOptions
        ? (GlideOptions) options : new GlideOptions().apply(options);
  }

  /**
   * @see GlideOptions#diskCacheStrategy(DiskCacheStrategy)
   */
  @CheckResult
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    // The result is stored back because the options call may return another instance than the one
    // it was called on, and only requestOptions is read when the request runs.
    this.requestOptions = mutableGlideOptions().diskCacheStrategy(strategy);
    return this;
  }

  /**
   * @see GlideOptions#priority(Priority)
   */
  @CheckResult
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    this.requestOptions = mutableGlideOptions().priority(priority);
    return this;
  }

  /**
   * @see GlideOptions#placeholder(int)
   */
  @CheckResult
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    this.requestOptions = mutableGlideOptions().placeholder(resourceId);
    return this;
  }

  /**
   * @see GlideOptions#error(int)
   */
  @CheckResult
  public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
    this.requestOptions = mutableGlideOptions().error(resourceId);
    return this;
  }

  /**
   * @see GlideOptions#skipMemoryCache(boolean)
   */
  @CheckResult
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
    this.requestOptions = mutableGlideOptions().skipMemoryCache(skip);
    return this;
  }

  /**
   * @see GlideOptions#centerCrop()
   */
  @CheckResult
  public GlideRequest<TranscodeType> centerCrop() {
    this.requestOptions = mutableGlideOptions().centerCrop();
    return this;
  }

  /**
   * @see GlideOptions#centerInside()
   */
  @CheckResult
  public GlideRequest<TranscodeType> centerInside() {
    this.requestOptions = mutableGlideOptions().centerInside();
    return this;
  }

  /**
   * @see GlideOptions#transform(Transformation)
   */
  @CheckResult
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    // This follows the same pattern as the calls above, and the Bitmap transformation acts on the
    // decoded image.
    this.requestOptions = mutableGlideOptions().transform(transformation);
    return this;
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> apply(@NonNull RequestOptions options) {
    // This cast, and the ones in transition and load, hold because RequestBuilder returns this
    // same builder from each of these calls.
    return (GlideRequest<TranscodeType>) super.apply(options);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> transition(
      @NonNull TransitionOptions<?, ? super TranscodeType> options) {
    return (GlideRequest<TranscodeType>) super.transition(options);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    // A null string is accepted and passed on to RequestBuilder unchanged.
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
    // The copy carries the builder's options and keeps the GlideRequest class, which makes the
    // cast valid.
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
