package com.evneren.gugu.component.photo;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * Image选择的过滤器
 */
public interface ImageChooseFilter {

    /**
     * 是否应该加入已选择
     * @param config  ImageSelectorConfig
     * @param image    需要选择的图片
     * @return 是否应该选择
     */
    ShouldChooseResult isShouldChoose(@NonNull ImageSelectorConfig config, @NonNull File image);
}
