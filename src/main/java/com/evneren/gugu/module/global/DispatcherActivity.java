/*
 * Routes VIEW intents to app screens. The URI port selects the target screen, and the "id" query
 * parameter or the Base64 "s" parameter carries its argument. Intents are handled both on first
 * creation and when redelivered through onNewIntent. The activity finishes itself after each
 * intent, even when nothing is opened. HomeActivity is started first whenever GuGuContextUtil
 * reports that it has not started.
 */
package com.evneren.gugu.module.global;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.gugu.modules.web_h5.WebHelper;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.security.EncodeUtils;

/**
 *
 * url 分流
 *
 */

public class DispatcherActivity extends AppCompatActivity {

    private final static String TAG = "DispatcherActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handelIntent(getIntent());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handelIntent(intent);
    }

    private void handelIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                // Uri.getPort returns -1 when the URI has no port, which falls to the default case
                // and opens nothing.
                int type = uri.getPort();
                String id = uri.getQueryParameter("id");
                // Holds a Base64-encoded URL, used only by the web cases.
                String url = uri.getQueryParameter("s");
                startActivityInternal(type, id, url);
            }
            // Finishes even when the URI is null or no case matches.
            finish();
        } else {
            finish();
        }
    }

    private void startActivityInternal(int type, String id, String encodeUrl) {

        if (!GuGuContextUtil.isHomeStated()) {
            Log.d(TAG, "startActivityInternal: HomeActivity");
            startActivity(new Intent(this, HomeActivity.class));
        }
        // Every case skips silently when its argument is empty: cases 1–3, 5–7 and 10 use id,
        // while 4, 8 and 9 use the decoded s.
        switch (type) {
            case 1: // 阅读漫画
                if (!TextUtils.isEmpty(id)) {
                    ReadComicUtil.open(new ContextProxy(this), id);
                }
                break;
            case 2: // 漫画连载
                if (!TextUtils.isEmpty(id)) {
                    ComicSerialsActivity.read(this, id);
                }
                break;
            case 3: // 阅读剧本
                if (!TextUtils.isEmpty(id)) {
                    H5PlaysActivity.readDramaByID(new ContextProxy(this), id);
                }
                break;
            case 4:
                if (!TextUtils.isEmpty(encodeUrl)) {
                    // A null decode result skips the open; the bytes are turned into a String with
                    // the platform default charset.
                    byte[] bytes = EncodeUtils.decodeBase64(encodeUrl);
                    if (bytes != null) {
                        String url = new String(bytes);
                        GuguWebActivity.open(new ContextProxy(this), url);
                    }
                }
                break;
            case 5:
                if (!TextUtils.isEmpty(id)) {
                    PostDetailActivity.open(new ContextProxy(this), id);
                }
                break;
            case 6:
                if (!TextUtils.isEmpty(id)) {
                    NewsActivity.open(new ContextProxy(this), id);
                }
                break;
            case 7:
                if (!TextUtils.isEmpty(id)) {
                    // id is parsed to an int by TypeParseUtil and passed together with the fixed
                    // value 2.
                    ComicProjectActivity.open(this, TypeParseUtil.parseInt(id), 2);
                }
                break;
            case 8:
                if (!TextUtils.isEmpty(encodeUrl)) {
                    byte[] bytes = EncodeUtils.decodeBase64(encodeUrl);
                    if (bytes != null) {
                        String url = new String(bytes);
                        WebHelper.openDreamIsland(new ContextProxy(this), url);
                    }
                }
                break;
            case 9:
                if (!TextUtils.isEmpty(encodeUrl)) {
                    byte[] bytes = EncodeUtils.decodeBase64(encodeUrl);
                    if (bytes != null) {
                        String url = new String(bytes);
                        GuguWebActivity.open(new ContextProxy(this), url);
                    }
                }
                break;
            case 10:
                if (!TextUtils.isEmpty(id)) {
                    // Case 10 has no break and falls into default, which only breaks.
                    LiveAudienceActivity.open(new ContextProxy(this), id);
                }
            default:
                break;
        }
    }

}
