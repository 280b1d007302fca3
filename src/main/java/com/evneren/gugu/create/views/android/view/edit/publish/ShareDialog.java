/*
 * Shows a ShareView in a 280 dp wide dialog and registers itself as both the view's cancel
 * listener and its share result listener, so platform results arrive here instead of at the view's
 * built-in handler. Callers pass the content with onShowShare and the analytics mode with setMode
 * before the user taps a target. A completed share records a flag in Settings, closes the dialog
 * and then notifies the optional IOnekeyShare. Errors and cancellations only report a message and
 * leave the dialog open.
 */
package com.evneren.gugu.create.views.android.view.edit.publish;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.interfaces.IOnekeyShare;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.ShareUtil;
import com.evneren.gugu.utils.overlay.BaseDialog;

import java.util.HashMap;

public class ShareDialog extends BaseDialog implements ShareView.CancelListener, PlatformActionListener {
    private ShareView mShareView;
    private IOnekeyShare mIOneKeyShare;

    public ShareDialog(Context context) {
        super(context);
        mShareView = new ShareView(context);
        mShareView.setmCancelListener(this);
        mShareView.setmShareListener(this);
        setContentView(mShareView);
        setWidthAndHeight(ScreenUtil.dpToPx(280.0F), -2);
    }

    /**
     * Must run before a target is tapped; otherwise ShareView falls back to a fixed default model
     * of its own.
     */
    public void onShowShare(ShareUtil.ShareModel shareModel){
        mShareView.setmShareModel(shareModel);
    }
    public void hideTitle(){
        mShareView.hideTitle();
    }

    public IOnekeyShare getmIOneKeyShare() {
        return mIOneKeyShare;
    }

    public void setmIOneKeyShare(IOnekeyShare mIOneKeyShare) {
        this.mIOneKeyShare = mIOneKeyShare;
    }

    @Override
    public void onCancel() {
        dismiss();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        CreateUtils.trace(this,"分享成功", ContextUtils.getInstance(), R.string.share_completed);
        // Records KEY_SHARE as TRUE through Settings; this happens only on completion, never on
        // error or cancel.
        Settings.setVal(Constants.KEY_SHARE, Constants.TRUE);
        dismiss();
        CreateUtils.trace(this,"onComplete() ");
        // Notified after the dialog is dismissed, and only when a share completes.
        if(mIOneKeyShare != null){
            CreateUtils.trace(this,"mIOneKeyShare()");
            mIOneKeyShare.onShareComplete();
        }

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        CreateUtils.trace(this,"分享错误", ContextUtils.getInstance(), R.string.share_failed);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        CreateUtils.trace(this,"分享取消", ContextUtils.getInstance(), R.string.share_canceled);
    }

    public void setMode(String mode){
        mShareView.setmMode(mode);
    }
}
