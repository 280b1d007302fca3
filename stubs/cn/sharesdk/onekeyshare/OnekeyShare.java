// Stand-in for ShareSDK (cn.sharesdk): reaches no sign-in/share service; authorize/share end in onError, clients are never valid.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** Collects the share content; show() has no platform to offer, so no share dialog appears. */
public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();
    private Object callback;
    private ShareContentCustomizeCallback customizeCallback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) { params.setTitle(title); }

    public void setTitleUrl(String titleUrl) { params.setTitleUrl(titleUrl); }

    public void setText(String text) { params.setText(text); }

    public void setImageUrl(String imageUrl) { params.setImageUrl(imageUrl); }

    public void setComment(String comment) { params.setComment(comment); }

    public void setSite(String site) { params.setSite(site); }

    public void setSiteUrl(String siteUrl) { params.setSiteUrl(siteUrl); }

    /** The app's own completion callback (its IOnekeyShare); never called, as nothing is shared. */
    public void setiOnekeyShareCallback(Object callback) { this.callback = callback; }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void show(Context context) {
    }
}
