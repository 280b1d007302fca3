package com.evneren.gugu.common.api.drama;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.model.drama.CreateDramaSingleResult;
import com.evneren.gugu.modules.drama.domain.DramaCategory;

import io.reactivex.Observable;

import java.util.List;

/**
 * 戏本api
 */
public interface DramaApi {

    /**
     * 获取分类标签
     */
    Observable<List<DramaCategory>> getTags();

    /**
     * 创建系列
     * @param coverUri 封面uri可以为空
     * @param title 标题不能为空
     * @param tags 类型不能为空
     * @param intro 简介不能空
     * @return 创建成功的系列的id
     */
    Observable<String> createDramaSerails(Uri coverUri, String title,
                                          List<DramaCategory> tags, String intro);

    /**
     * 修改系列
     * @param coverUri 封面uri可以为空
     * @param title 标题不能为空
     * @param tags 类型不能为空
     * @param intro 简介不能为空
     * @return 修改是否成功
     */
    Observable<Boolean> modifyDramaSerails(@android.support.annotation.NonNull String serailsId,
                                           Uri coverUri, String title,
                                           List<DramaCategory> tags, String intro);

    /**
     * @param coverUri 封面uri可以为空
     * @param serailsId 系列id可以为空(代表无系列)
     * @param title 标题不能为空
     * @param tags 类型不能为空
     * @param isOpen 是否开放
     * @return 创建结果
     */
    Observable<CreateDramaSingleResult> createDramaSingle(@Nullable String serailsId,
            Uri coverUri, String title,
            List<DramaCategory> tags, boolean isOpen);

    /**
     * @param coverUri 封面uri可以为空
     * @param serailsId 系列id可以为空(代表无系列)
     * @param title 标题不能为空
     * @param tags 类型不能为空
     * @param isOpen 是否开放
     * @return 修改是否成功
     */
    Observable<Boolean> modifyDramaSingle(@android.support.annotation.NonNull String dramaId, @Nullable String serailsId,
            Uri coverUri, String title, List<DramaCategory> tags, boolean isOpen);

}
