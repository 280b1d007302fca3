/*
 * Top-level data-binding model for a reward-question detail. It holds the comic id, title and
 * image, the question's OfferRewardDetailInfo, the list of OfferRewardDetailComment items and the
 * accepted comment. All fields are fixed by the constructor and exposed through @Bindable getters,
 * with no setters.
 */
package com.evneren.gugu.modules.offer_reward_detail.vaule;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import java.util.List;

public class OfferRewardDetailVO extends BaseObservable {
    private int comic_id;
    private String comic_title;
    private String comic_image;
    private OfferRewardDetailInfo reward_question_info;
    private List<OfferRewardDetailComment> comment_list;
    private OfferRewardDetailComment accept_info;

    public OfferRewardDetailVO(int comic_id, String comic_title, String comic_image, OfferRewardDetailInfo reward_question_info, List<OfferRewardDetailComment> comment_list, OfferRewardDetailComment accept_info) {
        this.comic_id = comic_id;
        this.comic_title = comic_title;
        this.comic_image = comic_image;
        this.reward_question_info = reward_question_info;
        // The list reference is stored as passed, and getComment_list returns that same object, so
        // edits made by the creator or by callers show through this model.
        this.comment_list = comment_list;
        this.accept_info = accept_info;
    }

    @Bindable
    public int getComic_id() {
        return comic_id;
    }

    @Bindable
    public String getComic_title() {
        return comic_title;
    }

    @Bindable
    public String getComic_image() {
        return comic_image;
    }

    @Bindable
    public OfferRewardDetailInfo getReward_question_info() {
        return reward_question_info;
    }

    @Bindable
    public List<OfferRewardDetailComment> getComment_list() {
        return comment_list;
    }

    @Bindable
    public OfferRewardDetailComment getAccept_info() {
        return accept_info;
    }
}
