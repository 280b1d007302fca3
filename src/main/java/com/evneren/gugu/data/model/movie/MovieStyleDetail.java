/*
 * Serializable style sheet for a movie: button and image strings, color strings, two FontInfo font
 * download URLs, a style_id, a title and an is_default flag. Gson fills each field from its JSON
 * key; getters return the values as they are, and only is_default has a setter, so other values
 * change only through the public fields or a new parse. Colors are plain strings, and nothing in
 * this class parses or checks their format.
 */
package com.evneren.gugu.data.model.movie;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable with a nested FontInfo that is Serializable too; with no serialVersionUID, changing
 * the fields breaks reading older serialized copies.
 */
public class MovieStyleDetail implements Serializable {
    @SerializedName("auto_play_button")
    public String autoPlayButton;
    @SerializedName("begin_button")
    public String beginButton;
    @SerializedName("comment_button_new")
    public String commentButtonNew;
    @SerializedName("content_color")
    public String contentColor;
    /**
     * FontInfo holding only a download_url; null when the key is absent, so
     * getContentFontInfo().downloadUrl needs a null check first.
     */
    @SerializedName("content_font_info")
    public FontInfo contentFontInfo;
    @SerializedName("continue_button")
    public String continueButton;
    @SerializedName("cover_image")
    public String coverImage;
    @SerializedName("dialog_image")
    public String dialogImage;
    @SerializedName("dialog_title_color")
    public String dialogTitleColor;
    @SerializedName("follow_button")
    public String followButton;
    /**
     * Int flag, 0 when absent; the only field here with a setter, setIsDefault.
     */
    @SerializedName("is_default")
    public int isDefault;
    @SerializedName("narration_color")
    public String narrationColor;
    @SerializedName("progress_bar_colour")
    public String progressBarColour;
    /**
     * The review_ fields form a separate set of title, content and mask colors, buttons and an
     * image, distinct from the non-review fields above.
     */
    @SerializedName("review_aside_title_color")
    public String reviewAsideTitleColor;
    @SerializedName("review_button_new")
    public String reviewButtonNew;
    @SerializedName("review_content_color")
    public String reviewContentColor;
    @SerializedName("review_dialog_title_color")
    public String reviewDialogTitleColor;
    @SerializedName("review_event_button")
    public String reviewEventButton;
    @SerializedName("review_image")
    public String reviewImage;
    @SerializedName("review_mask_color")
    public String reviewMaskColor;
    @SerializedName("share_button")
    public String shareButton;
    @SerializedName("stop_play_button")
    public String stopPlayButton;
    @SerializedName("style_id")
    public String styleId;
    @SerializedName("title")
    public String title;
    /**
     * Second FontInfo, independent of content_font_info; either can be null when its key is
     * absent.
     */
    @SerializedName("title_font_info")
    public FontInfo titleFontInfo;
    @SerializedName("title_image")
    public String titleImage;
    @SerializedName("unfollow_button")
    public String unfollowButton;

    /**
     * Getters return each field unchanged; string getters return null for keys absent from the
     * JSON.
     */
    public String getAutoPlayButton() {
        return autoPlayButton;
    }

    public String getBeginButton() {
        return beginButton;
    }

    public String getCommentButtonNew() {
        return commentButtonNew;
    }

    public String getContentColor() {
        return contentColor;
    }

    public FontInfo getContentFontInfo() {
        return contentFontInfo;
    }

    public String getContinueButton() {
        return continueButton;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getDialogImage() {
        return dialogImage;
    }

    public String getDialogTitleColor() {
        return dialogTitleColor;
    }

    public String getFollowButton() {
        return followButton;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getNarrationColor() {
        return narrationColor;
    }

    public String getProgressBarColour() {
        return progressBarColour;
    }

    public String getReviewAsideTitleColor() {
        return reviewAsideTitleColor;
    }

    public String getReviewButtonNew() {
        return reviewButtonNew;
    }

    public String getReviewContentColor() {
        return reviewContentColor;
    }

    public String getReviewDialogTitleColor() {
        return reviewDialogTitleColor;
    }

    public String getReviewEventButton() {
        return reviewEventButton;
    }

    public String getReviewImage() {
        return reviewImage;
    }

    public String getReviewMaskColor() {
        return reviewMaskColor;
    }

    public String getShareButton() {
        return shareButton;
    }

    public String getStopPlayButton() {
        return stopPlayButton;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getTitle() {
        return title;
    }

    public FontInfo getTitleFontInfo() {
        return titleFontInfo;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public String getUnfollowButton() {
        return unfollowButton;
    }

    /**
     * Only assigns the field; no other style value is touched.
     */
    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Serializable so that a MovieStyleDetail holding two of these can be serialized; it carries
     * only a download_url string.
     */
    public static class FontInfo implements Serializable {
        @SerializedName("download_url")
        public String downloadUrl;
    }
}
