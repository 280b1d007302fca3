/*
 * Routes a square post to the screen for its numeric type code and, for logged-in users, builds a
 * matching share model and shows a share dialog. jump maps each type to an activity or web page.
 * share maps the same type codes to a share-model factory, and after a completed share of a
 * post-like type it reports the share to the post repository. An unknown type shows a toast in
 * jump and does nothing in share.
 */
package com.evneren.gugu.module.square;

import android.content.Context;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.module.school.shortvideo.detail.SchoolShortVideoListActivity;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.web_h5.WebHelper;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.functions.Consumer;

public class SquarePostJumpHelper {
    /**
     * Types 1 and 6 open the reward detail and 2, 5, 8 and 9 open the post detail, all by id.
     * Types 3 and 4 open the web page by url. Type 7 opens the short video list at position 0.
     * Each branch reads only id or only url, so the other argument may be anything.
     */
    public static void jump(Context context, int type, String id, String url){
        switch (type) {
            case 1:
            case 6:
                NewOfferRewardBaseDetailActivity.open(context, id);
                return;

            case 2:
                PostDetailActivity.open(new ContextProxy(context), id);
                return;

            case 3:
                WebHelper.openDreamIsland(new ContextProxy(context), url);
                return;

            case 4:
                WebHelper.openDreamIsland(new ContextProxy(context), url);
                return;

            case 5:
                PostDetailActivity.open(new ContextProxy(context), id);
                return;

            case 7:
                SchoolShortVideoListActivity.open(context, id, 0);
                return;
            case 8:
                PostDetailActivity.open(new ContextProxy(context), id);
                return;

            case 9:
                PostDetailActivity.open(new ContextProxy(context), id);
                return;

            default:
                ToastUtils.show(R.string.message_update);
                return;
        }
    }

    /**
     * Called only after a share completes, before the success report is sent; failed and cancelled
     * shares do not call it.
     */
    public interface ShareCallback{
        void onShare();
    }

    /**
     * Same as the three-argument form with no callback.
     */
    public static void share(final Context context, final SquarePostInfo info){
        share(context, info, null);
    }

    public static void share(final Context context, final SquarePostInfo info, final ShareCallback callback){
        // A user who is not logged in is sent to the welcome screen and no dialog opens.
        if (!SettingsManagement.isLogin()){
            WelcomeActivity.openWelcome(context, false);
            return;
        }
        // Stays null for any type not listed below, which skips the dialog entirely.
        ShareUtil.ShareModel shareModel = null;
        switch (info.type) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 8:
            case 9:
                shareModel = ShareUtil.ShareModel.createPostShareModel(info);
                break;

            case 3:
                shareModel = ShareUtil.ShareModel.createIslandLetterShareModel(info.id);
                break;

            case 4:
                // Types 4 and 7 read info.shareObj, so posts of these types need a non-null
                // shareObj.
                shareModel = ShareUtil.ShareModel.createIslandFmShareModel(info.shareObj.getObjToken(), info.title, info.shareObj.getObjImg());
                break;

            case 7:
                shareModel = ShareUtil.ShareModel.createSchoolShortVideoShareModel(info.shareObj.getObjToken(), info.shareObj.getObjImg(), info.content);
                break;

            default:
                break;
        }
        if (shareModel != null){
            ShareDialog shareDialog = new ShareDialog(context);
            shareDialog.setShareModel(shareModel);
            // Only completion has an effect; the fail and cancel handlers are empty.
            shareDialog.setOnShareResultListener(new OnShareResultListener() {
                @Override
                public void onShareComplete(String result) {
                    if (callback != null){
                        callback.onShare();
                    }
                    // Only the post-like types, the same set that uses createPostShareModel,
                    // report the share; letter, FM and video shares do not.
                    switch (info.type){
                        case 1:
                        case 2:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                            // Fire-and-forget: the response and any error are only logged.
                            RepositoryProvider.providerPost()
                                    .sharePostSuccess(info.id)
                                    .subscribe(new Consumer<JsonElement>() {
                                        @Override
                                        public void accept(JsonElement jsonElement) throws Exception {
                                            LogUtils.d("share post success");
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            LogUtils.e(throwable);
                                        }
                                    });
                            break;
                    }
                }

                @Override
                public void onShareFail(String error) {

                }

                @Override
                public void onShareCancel() {

                }
            });
            shareDialog.show();
        }

    }
}
