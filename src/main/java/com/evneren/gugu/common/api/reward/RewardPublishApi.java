/*
 * Declares the reward publishing calls. These post a reward with its content, money and
 * attachments, post or modify an answer from an ImageBean or a single image file, and list the
 * money options, works and works in a series for a reward type. Every call reports asynchronously
 * through an HttpCallback typed to its result.
 */
package com.evneren.gugu.common.api.reward;

import com.evneren.gugu.common.interfaces.HttpCallback;
import com.evneren.gugu.common.model.reward.AllRewardMoney;
import com.evneren.gugu.common.model.reward.AllWorks;
import com.evneren.gugu.common.model.reward.RewardType;
import com.evneren.gugu.common.model.reward.SingleWorks;
import com.evneren.gugu.data.model.image.ImageBean;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.model.works.WorksType;

import java.io.File;
import java.util.List;

public interface RewardPublishApi {

    void publish(RewardType type, WorksType workType, String content, long money,
            String toRewardId, File cameraImg, List<File> attachFile, HttpCallback<String> callback);

    /**
     * Posts an answer whose images come from an ImageBean. The overload below takes one image File
     * instead.
     */
    void publishAnswer(long toRewardId, String toAnswerId, ImageBean imageBean, HttpCallback<Boolean> callback);

    void modifyAnswer(long toRewardId, String toAnswerId, ImageBean imageBean, HttpCallback<Boolean> callback);

    void publishAnswer(long toRewardId, String toAnswerId, File imgFile, HttpCallback<Boolean> callback);

    void listMoney(RewardType type, HttpCallback<AllRewardMoney> callback);

    void listWorks(RewardType type, WorksClassify classify, HttpCallback<AllWorks> callback);

    /**
     * Narrows the works listing to one series, given by serialId, within the classify grouping.
     */
    void listWorksBySerials(RewardType type, final WorksClassify classify, String serialId,
            HttpCallback<List<SingleWorks>> callback);
}
