/*
 * Declares no Glide extension methods yet, and its private constructor blocks instantiation.
 */
package com.evneren.gugu.common.glide;

import com.bumptech.glide.annotation.GlideExtension;

@SuppressWarnings("unused")
@GlideExtension
public class GuguGlideExtension {

  private GuguGlideExtension() {
    // utility class
  }
}
