// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect): reaches no QQ service; sign-in and shares end in IUiListener.onError.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() { return appId; }

    public String getAccessToken() { return accessToken; }

    public String getOpenId() { return openId; }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) { this.openId = openId; }

    public boolean isSessionValid() { return accessToken != null && openId != null; }
}
