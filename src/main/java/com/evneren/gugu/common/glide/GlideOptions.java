package com.evneren.gugu.common.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type of the app's GlideRequests (what Glide's annotation processor would
 * generate from GuguGlideExtension, which adds no options).
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
