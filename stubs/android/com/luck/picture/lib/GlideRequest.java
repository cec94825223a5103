// Stand-in for the generated GlideRequest (PictureSelector's Glide module): Glide's RequestBuilder with the option methods chained.
package com.luck.picture.lib;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequest<T> extends RequestBuilder<T> {
    GlideRequest(Class<T> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    private GlideRequest<T> with(RequestOptions options) {
        apply(options);
        return this;
    }

    public GlideRequest<T> placeholder(int resourceId) {
        return with(new RequestOptions().placeholder(resourceId));
    }

    public GlideRequest<T> skipMemoryCache(boolean skip) {
        return with(new RequestOptions().skipMemoryCache(skip));
    }

    public GlideRequest<T> fitCenter() {
        return with(new RequestOptions().fitCenter());
    }

    public GlideRequest<T> centerCrop() {
        return with(new RequestOptions().centerCrop());
    }

    public GlideRequest<T> override(int width, int height) {
        return with(new RequestOptions().override(width, height));
    }

    @Override
    public GlideRequest<T> thumbnail(RequestBuilder<T> thumbnail) {
        super.thumbnail(thumbnail);
        return this;
    }

    @Override
    public GlideRequest<T> listener(RequestListener<T> listener) {
        super.listener(listener);
        return this;
    }
}
