/*
 * Opens the level help web page in the inherited H5DreamActivity, either at its main route or at
 * its upgrade-bonus route. Both entries build the URL by appending a hash route to
 * Config.getDreampixServer() and start the screen through openUrl.
 */
package com.evneren.gugu.modules.web_h5;

import android.content.Context;
import android.content.Intent;

import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.data.model.config.Config;

/**
 * The works level help page; the upgrade-bonus variant opens it on the bonus section.
 */
public class H5LevelHelpActivity extends H5DreamActivity {

    public static void open(Context context) {
        openUrl(context, Config.getDreampixServer() + "#/levelHelp");
    }

    public static void openWithUpgradeBonus(Context context) {
        openUrl(context, Config.getDreampixServer() + "#/levelHelp/upgradeBonus");
    }

    private static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        // The URL is stored under key_url, the same extra that the other H5 activities here pass
        // to webView.loadUrl.
        intent.putExtra("key_url", url);
        intent.setClass(context, H5LevelHelpActivity.class);
        IntentUtil.startActivityWithAnim(context, intent);
    }
}
