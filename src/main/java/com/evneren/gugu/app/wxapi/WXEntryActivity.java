package com.evneren.gugu.app.wxapi;

import com.evneren.lib.share.wechat.AbsWechatEntityActivity;

/**
 * Missing from the tree; written from AbsWechatEntityActivity, whose comment asks for this class
 * in the wxapi package (beside WXPayEntryActivity). WeChat's answers to share and sign-in requests
 * arrive here and go to the WeChat platform of lib/share.
 */
public class WXEntryActivity extends AbsWechatEntityActivity {
}
