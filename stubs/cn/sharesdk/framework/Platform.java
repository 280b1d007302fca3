// Stand-in for ShareSDK (cn.sharesdk): reaches no sign-in/share service; authorize/share end in onError, clients are never valid.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() { return db; }

    public void setPlatformActionListener(PlatformActionListener listener) { this.listener = listener; }

    /**
     * The flag is ignored here; in ShareSDK, passing true turns off authorization through the
     * platform's client app.
     */
    public void SSOSetting(boolean disabled) {
    }

    /** The platform's client app is never present here. */
    public boolean isClientValid() { return false; }

    public boolean isAuthValid() { return false; }

    public void removeAccount() { db.clear(); }

    public void removeAccount(boolean removeCookie) { db.clear(); }

    public void authorize() { fail(ACTION_AUTHORIZING); }

    /**
     * Ends in onError with ACTION_USER_INFOR; ShareSDK would fetch the account's profile and
     * return it through onComplete.
     */
    public void showUser(String account) { fail(ACTION_USER_INFOR); }

    /**
     * The params are never read.
     */
    public void share(ShareParams params) { fail(ACTION_SHARE); }

    private void fail(final int action) {
        final PlatformActionListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, action, new Throwable(getName() + " is not available"));
            }
        });
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String titleUrl;
        private String url;
        private String imageUrl;
        private Bitmap imageData;
        private String site;
        private String siteUrl;
        private String comment;
        private int shareType;

        public void setTitle(String title) { this.title = title; }

        public void setText(String text) { this.text = text; }

        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }

        public void setUrl(String url) { this.url = url; }

        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

        public void setImageData(Bitmap imageData) { this.imageData = imageData; }

        public void setSite(String site) { this.site = site; }

        public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

        public void setComment(String comment) { this.comment = comment; }

        public void setShareType(int shareType) { this.shareType = shareType; }
    }
}
