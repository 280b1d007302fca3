/*
 * Base entry activity for WeChat callbacks. Each intent it receives, from creation or a later
 * delivery, goes to a WechatEventHandler. That handler routes it to the registered WeChat platform
 * and finishes this activity once a request or response has been handled.
 */
package com.evneren.lib.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 拷贝到项目包名下的wxapi.WXEntryActivity
 * <PRE>
 *     ┌────────────────────────────────────────────────────────────────────┐
 *     │包名：com.x.app.business.wxapi                                      │
 *     │文件：WXEntryActivity.java                                          │
 *     │内容：                                                              │
 *     │package com.x.app.business.wxapi;                                   │
 *     │                                                                    │
 *     │public class WXEntryActivity extends AbsWechatEntityActivity {      │
 *     │}                                                                   │
 *     └────────────────────────────────────────────────────────────────────┘
 * </PRE>
 */
public abstract class AbsWechatEntityActivity extends Activity {

    /**
     * Created in onCreate and used again in onNewIntent, which is safe because Android always runs
     * onCreate on an instance before onNewIntent.
     */
    private WechatEventHandler mWechatEventHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWechatEventHandler = new WechatEventHandler(this);
        mWechatEventHandler.onAttachCreate(savedInstanceState, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused, later intents arrive here rather than through onCreate, so
        // they take the same route to the handler.
        mWechatEventHandler.onAttachNewIntent(intent);
    }
}
