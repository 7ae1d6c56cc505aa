/*
 * Narrows RequestManager's builder methods so callers get GlideRequest objects without casting.
 * as() is the one place a GlideRequest is constructed. The asBitmap, asGif, asDrawable, asFile,
 * load and download overrides call the Glide superclass, which builds its request through as(), so
 * their downcasts hold. setRequestOptions keeps the manager's stored options typed as
 * GlideOptions.
 */
package com.galverex.unicorn.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * {@link RequestManager} that returns {@link GlideRequest} instances and keeps request options
 * as {@link GlideOptions}.
 */
public class GlideRequests extends RequestManager {
  /**
   * Arguments pass unchanged to RequestManager; this class adds no state of its own.
   */
  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @Override
  @CheckResult
  public <ResourceType> GlideRequest<ResourceType> as(
      @NonNull Class<ResourceType> resourceClass) {
    // Each call returns a new request bound to this manager and its context that has not started
    // yet; @CheckResult flags callers that discard it before finishing it with into() or similar.
    return new GlideRequest<ResourceType>(glide, this, resourceClass, context);
  }


  @NonNull
  @Override
  public GlideRequests applyDefaultRequestOptions(
      @NonNull RequestOptions requestOptions) {
    // The superclass returns this manager for chaining, so the cast to this subclass holds;
    // setDefaultRequestOptions below relies on the same.
    return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
  }

  @NonNull
  @Override
  public GlideRequests setDefaultRequestOptions(
      @NonNull RequestOptions requestOptions) {
    return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Bitmap> asBitmap() {
    // Glide's asBitmap is as(Bitmap.class) plus decode options, so the object returned is the
    // GlideRequest made by the override above.
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<GifDrawable> asGif() {
    return (GlideRequest<GifDrawable>) super.asGif();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
    // Each load overload starts from asDrawable(), which is why all of them return
    // GlideRequest<Drawable>; call asBitmap() or as() first for another resource type.
    return (GlideRequest<Drawable>) super.load(bitmap);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
    return (GlideRequest<Drawable>) super.load(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> load(@Nullable String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> load(@Nullable Uri uri) {
    return (GlideRequest<Drawable>) super.load(uri);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> load(@Nullable File file) {
    return (GlideRequest<Drawable>) super.load(file);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> load(@Nullable Integer resourceId) {
    return (GlideRequest<Drawable>) super.load(resourceId);
  }

  @Override
  @CheckResult
  @Deprecated
  public GlideRequest<Drawable> load(@Nullable URL url) {
    return (GlideRequest<Drawable>) super.load(url);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> load(@Nullable byte[] model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> load(@Nullable Object model) {
    // Overload resolution picks this catch-all only when no more specific parameter type matches
    // the argument's static type, for example a Uri held in an Object variable.
    return (GlideRequest<Drawable>) super.load(model);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<File> downloadOnly() {
    // downloadOnly and download produce File requests whose result is the cached source data
    // rather than a decoded image.
    return (GlideRequest<File>) super.downloadOnly();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<File> download(@Nullable Object model) {
    return (GlideRequest<File>) super.download(model);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<File> asFile() {
    return (GlideRequest<File>) super.asFile();
  }

  // Plain RequestOptions are wrapped so the stored options are always GlideOptions.
  @SuppressWarnings("unchecked")
  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    // An instance that is already GlideOptions is stored as is; otherwise apply() copies the given
    // options onto a new, empty GlideOptions.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }
}
