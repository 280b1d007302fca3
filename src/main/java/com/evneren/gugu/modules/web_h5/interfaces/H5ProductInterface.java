/*
 * Extends the dream-page bridge for a product page with a product comment call, its own share
 * dialog, and navigation from a work to its comic or drama detail screen.
 */
package com.evneren.gugu.modules.web_h5.interfaces;

import android.webkit.JavascriptInterface;

import cn.sharesdk.framework.Platform;

import com.evneren.gugu.common.interfaces.IOnekeySharePlatform;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.web_h5.H5DreamActivity;
import com.evneren.gugu.modules.web_h5.H5ProductActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;

public class H5ProductInterface extends H5DreamJSInterface {

    private H5ProductActivity h5ProductActivity;

    public H5ProductInterface(H5DreamActivity h5ShopActivity) {
        super(h5ShopActivity);
        // Needs an H5ProductActivity even though the parameter type is H5DreamActivity; any other
        // activity fails this cast.
        this.h5ProductActivity = (H5ProductActivity) h5ShopActivity;
    }

    @JavascriptInterface
    public void gochupinComment(String id){
        // Registered users open product comments with an empty author id and a fixed "0"; other
        // users get the welcome screen.
        if (Settings.isRegistered())
            CommentActivity.openProductComment(new ContextProxy(h5ProductActivity),"",id,"0");
        else
            WelcomeActivity.openWelcome(h5ProductActivity, true);
    }

    @JavascriptInterface
    @Override
    public void appShare(String url, String title, String desc, String img, String dramaId) {
        h5ProductActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the parent's version, the URL goes into the model untrimmed.
                ShareUtil.ShareModel model = ShareUtil.ShareModel.createWebShareModel(url, title, desc, img);
                ShareDialog shareDialog = new ShareDialog(h5ProductActivity);
                shareDialog.onShowShare(model);
                if(!TPUtil.isStrEmpty(dramaId))
                    shareDialog.setiOnekeySharePlatform(new IOnekeySharePlatform() {
                        @Override
                        public void onShareComplete(Platform platform) {
                            h5ProductActivity.onShareComplete(platform);
                        }
                    });
                shareDialog.show();
            }
        });
    }

    @JavascriptInterface
    public void goZuopin(int type,String id){
        // Type 1 opens the comic serials reader and type 2 opens the drama serial detail; any
        // other type only writes a trace message.
        if(type==1)
            ComicSerialsActivity.read(h5ProductActivity,id);
        else if (type==2)
           DramaSerialsActivity.openDetail(h5ProductActivity,id);
        else
            CreateUtils.trace(this,"","请升级新版");
    }
}
