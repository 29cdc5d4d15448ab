package com;

import com.bumptech.glide.request.RequestOptions;

/**
 * Builds Glide's request options: the picture shown while loading and the one shown on failure.
 */
public final class ImageOptions {
    private RequestOptions options = new RequestOptions();

    public ImageOptions placeholder(int resId) {
        options = options.placeholder(resId);
        return this;
    }

    public ImageOptions error(int resId) {
        options = options.error(resId);
        return this;
    }

    public RequestOptions build() {
        return options;
    }
}
