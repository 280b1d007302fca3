/*
 * Checks a file picked in the image selector. A GIF larger than the config's maximum GIF size is
 * rejected with a message, and every other file passes.
 */
package com.evneren.gugu.module.post.publish;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.component.photo.ImageChooseFilter;
import com.evneren.gugu.component.photo.ImageSelectorConfig;
import com.evneren.gugu.component.photo.ShouldChooseResult;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.filetype.FileType;
import com.evneren.lib.core.filetype.FileTypeUtils;

import java.io.File;

public class PostImageChooseFilter implements ImageChooseFilter {
    @Override
    public ShouldChooseResult isShouldChoose(@NonNull ImageSelectorConfig imageSelectorConfig, @NonNull File file) {
        if (isGifFile(file)) {
            // Strict comparison, so a GIF whose size equals the maximum is still accepted; only a
            // larger one is rejected.
            if (FileUtils.size(file) > imageSelectorConfig.getMaxGifFileSize()) {
                return new ShouldChooseResult(false, ResourcesUtils.getString(R.string.publish_post_toast_gif_too_big));
            }
        }
        // Returns null rather than a result for every file this filter does not reject.
        return null;
    }

    private boolean isGifFile(@NonNull File file) {
        FileType type = FileTypeUtils.getType(file);
        return type == FileType.GIF;
    }
}
