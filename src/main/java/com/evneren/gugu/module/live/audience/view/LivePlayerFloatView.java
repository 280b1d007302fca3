/*
 * A small floating window shows a live room's character image, room name and a looping SVGA voice
 * animation while playback runs in LivePlayerService. While attached, it binds to the service and
 * sends a register message carrying its own Messenger. ServiceCommandHandler turns the service's
 * messages into buffering, error and quit actions. The close button, a QuitFloatLiveEvent, a
 * LogoutEvent, or a ban or kick message each go through quitLivePlayerInternal. That method
 * reports the visitor leaving when a live id is known, then unbinds and stops the service.
 */
package com.evneren.gugu.module.live.audience.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.FloatView;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.gugu.module.live.audience.LivePlayerService;
import com.evneren.gugu.module.live.audience.event.QuitFloatLiveEvent;
import com.evneren.gugu.modules.welcome.event.LogoutEvent;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LivePlayerFloatView extends FloatView {
    private SimpleDraweeView characterView;
    private View bufferView;
    private TextView bufferText;
    private TextView errorText;
    private TextView roomNameText;
    private SVGAImageView voiceAnim;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; the unregister send checks
     * it before use.
     */
    @Nullable
    private Messenger mService = null;
    /**
     * Set from the return value of bindService, so it can be true before onServiceConnected runs,
     * while mService is still null.
     */
    private boolean mBoundService = false;
    private String mLiveId;

    public LivePlayerFloatView(@NonNull Context context) {
        this(context, null, null, null);
    }

    /**
     * The lookups below rely on the content being in place once super(context) returns. liveId may
     * be null, as the one-argument constructor passes, and then quitting skips the leave report.
     */
    public LivePlayerFloatView(@NonNull Context context, @Nullable String imgUrl, @Nullable String roomName, String liveId) {
        super(context);
        mLiveId = liveId;

        voiceAnim = findViewById(R.id.voice_anim);

        characterView = findViewById(R.id.character_view);

        bufferView = findViewById(R.id.buffer_view);
        bufferText = findViewById(R.id.loading_text);

        errorText = findViewById(R.id.error_text);

        roomNameText = findViewById(R.id.live_name);

        View closeView = findViewById(R.id.close_btn);
        closeView.setOnClickListener(v -> {
            //关闭直播视图
            quitLivePlayerInternal();
        });

        initVoiceAnim();

        loadCharacterImage(imgUrl);
        setRoomName(roomName);
    }

    /**
     * A parse failure is ignored, leaving voiceAnim without a drawable.
     */
    private void initVoiceAnim() {
        new SVGAParser(getContext()).parse("anim/live_player_float.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                voiceAnim.setImageDrawable(drawable);
                voiceAnim.startAnimation();
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * A null or empty name keeps whatever text the layout already shows.
     */
    private void setRoomName(@Nullable String roomName) {
        if (TextUtils.isEmpty(roomName)) {
            return;
        }
        if (roomNameText == null) {
            return;
        }
        roomNameText.setText(roomName);
    }

    /**
     * A missing URL falls back to a bundled drawable; a real URL is rewritten by QiniuUtil and
     * then loaded through a cropping postprocessor.
     */
    private void loadCharacterImage(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            characterView.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_renwu_gril));
        } else {
            BasePostprocessor postprocessor = new BasePostprocessor() {
                private final Paint mPaint = new Paint();
                @Override
                public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                    // Copies the 332x416 region whose top-left corner is at (346, 104) in the
                    // source onto a new 332x416 bitmap at one-to-one scale, so the whole region
                    // needs a source of at least 678x520.
                    int newWidth = 332;
                    int newHeight = 416;
                    CloseableReference<Bitmap> bitmapRef = bitmapFactory.createBitmap(newWidth, newHeight);
                    try {
                        Bitmap bitmap = bitmapRef.get();
                        Canvas canvas = new Canvas(bitmap);
                        // 去除不要的背景边框
                        Rect srcRect = new Rect(346, 104, newWidth + 346, newHeight + 104);
                        Rect dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawBitmap(sourceBitmap, srcRect, dstRect, mPaint);
                        // cloneOrNull gives the caller its own reference, and the finally block
                        // closes this method's reference, so the bitmap lives as long as the
                        // returned reference.
                        return CloseableReference.cloneOrNull(bitmapRef);
                    } finally {
                        CloseableReference.closeSafely(bitmapRef);
                    }
                }
            };
            String characterImgUrl = QiniuUtil.fixQiniuServerUrl(imgUrl);

            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(characterImgUrl))
                    .setPostprocessor(postprocessor)
                    .build();
            // Passing the old controller lets Fresco reuse the view's existing controller for the
            // new request.
            characterView.setController(
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(characterView.getController())
                            .build()
            );
        }
    }

    /**
     * When a live id is present, the window closes after the leave report whether the report
     * succeeds or fails, so a network error never leaves the float open.
     */
    private void quitLivePlayerInternal() {
        if (TextUtils.isEmpty(mLiveId)) {
            quitLivePlayerInternal2();
        } else {
            RepositoryProvider.providerLiveRepo()
                    .reportVisitorLeave(mLiveId)
                    .compose(RxUtil.bindToLifecycle(this))
                    .subscribe(() -> quitLivePlayerInternal2(), throwable -> {
                        throwable.printStackTrace();
                        quitLivePlayerInternal2();
                    });
        }
    }

    private void quitLivePlayerInternal2() {
        //关闭房间
        unbindServiceInternal();
        // Unbinding comes first so the unregister message goes out while the connection is still
        // live; the service is then asked to stop.
        Intent serviceIntent = new Intent(getContext(), LivePlayerService.class);
        getContext().stopService(serviceIntent);
    }

    /**
     * Opens the full audience page for the given live id through a ContextProxy around this view's
     * context.
     */
    private void openLivePage(String liveId) {
        LiveAudienceActivity.open(new ContextProxy(getContext()), liveId);
    }

    private void showMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg);
        }
    }

    /**
     * Pairs with onDetachedFromWindow. bindServiceInternal does nothing while already bound, so
     * attaching again does not bind twice.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        bindServiceInternal();
    }

    @Override
    protected void onDetachedFromWindow() {
        unbindServiceInternal();
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread, unlike
     * onLogoutEvent, which is delivered on the main thread.
     */
    @Subscribe
    public void onQuitFloatLiveEvent(QuitFloatLiveEvent event) {
        quitLivePlayerInternal();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        quitLivePlayerInternal();
    }

    // 与直播服务建立回话
    private final Messenger mClient = new Messenger(new ServiceCommandHandler(this));

    /**
     * The bound flag is set even if the register send throws, so a later unbind still releases the
     * connection.
     */
    private final ServiceConnection serviceConnect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
            try {
                Message msg = Message.obtain();
                // register this view as a client of the service
                msg.what = 257;
                msg.replyTo = mClient;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mBoundService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays registered until unbindService, so the bound flag is kept.
            mService = null;
        }
    };

    /**
     * With flags 0, bindService does not create the service, so onServiceConnected only fires once
     * LivePlayerService has been started.
     */
    private void bindServiceInternal() {
        if (!mBoundService) {
            Intent serviceIntent = new Intent(getContext(), LivePlayerService.class);
            mBoundService = getContext().bindService(serviceIntent, serviceConnect, 0);
        }
    }

    private void unbindServiceInternal() {
        // mService is cleared on disconnect, so only the unregister message needs it; unbinding
        // needs just the bound flag.
        if (mBoundService && mService != null) {
            try {
                Message msg = Message.obtain();
                // unregister this view from the service
                msg.what = 258;
                msg.replyTo = mClient;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Clearing the flag lets a later attach bind again and makes a repeat call here do
        // nothing.
        if (mBoundService) {
            getContext().unbindService(serviceConnect);
            mBoundService = false;
        }
    }

    /**
     * Showing sets the buffering text only when the panel was hidden, so a network-error text
     * already on screen stays. Hiding also hides errorText, so one "false" clears both the
     * buffering panel and the unknown-error notice.
     */
    private void showBufferView(boolean show) {
        if (bufferView != null) {
            if (show) {
                if (bufferView.getVisibility() != VISIBLE) {
                    bufferText.setText("正在缓冲…");
                    bufferView.setVisibility(VISIBLE);
                }
            } else {
                if (errorText.getVisibility() == VISIBLE) {
                    errorText.setVisibility(GONE);
                }
                if (bufferView.getVisibility() == VISIBLE) {
                    bufferView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Shares bufferView with the buffering state, so whichever text was set first stays until the
     * panel is hidden.
     */
    private void showNetworkError() {
        if (bufferView.getVisibility() != VISIBLE) {
            bufferText.setText("网络异常，正在重连…");
            bufferView.setVisibility(VISIBLE);
        }
    }

    /**
     * errorText is separate from bufferView and is hidden again only by showBufferView(false).
     */
    private void showUnknownError() {
        if (errorText.getVisibility() != VISIBLE) {
            errorText.setText("未知直播异常…");
            errorText.setVisibility(VISIBLE);
        }
    }

    /**
     * Holds the view weakly so the Messenger handed to the service does not keep the view alive.
     * Each case reads the reference again and does nothing once it has been cleared.
     */
    private static class ServiceCommandHandler extends Handler {
        private final WeakReference<LivePlayerFloatView> mHost;
        ServiceCommandHandler(LivePlayerFloatView host) {
            mHost = new WeakReference<>(host);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 缓冲监听
                case 803:
                    LivePlayerFloatView floatView = mHost.get();
                    if (floatView != null) {
                        floatView.showBufferView(true);
                    }
                    break;
                case 790:
                    LivePlayerFloatView floatView2 = mHost.get();
                    if (floatView2 != null) {
                        // msg.obj must be a Boolean here: true shows the buffering panel, and
                        // false hides it along with the error text.
                        floatView2.showBufferView((Boolean) msg.obj);
                    }
                    break;
                case 792:
                    LivePlayerFloatView floatView3 = mHost.get();
                    if (floatView3 != null) {
                        floatView3.showNetworkError();
                    }
                    break;
                case 793:
                    LivePlayerFloatView floatView4 = mHost.get();
                    if (floatView4 != null) {
                        floatView4.showUnknownError();
                    }
                    break;
                // This case and the next show a notice, then run the same quit path as the close
                // button.
                case 801:
                    LivePlayerFloatView floatView5 = mHost.get();
                    if (floatView5 != null) {
                        floatView5.showMessage("你被禁了");
                        floatView5.quitLivePlayerInternal();
                    }
                    break;
                case 802:
                    LivePlayerFloatView floatView6 = mHost.get();
                    if (floatView6 != null) {
                        floatView6.showMessage("你被房主请出了房间");
                        floatView6.quitLivePlayerInternal();
                    }
                    break;
                case 791:
                    LivePlayerFloatView floatView7 = mHost.get();
                    if (floatView7 != null) {
                        // Quits the float first, then opens the audience page for the live id
                        // carried in msg.obj, which must be a String.
                        floatView7.quitLivePlayerInternal();
                        floatView7.openLivePage((String) msg.obj);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Inflated with attachToRoot false, so the returned view is attached by FloatView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView) {
        return inflater.inflate(R.layout.view_live_player_float_window, parentView, false);
    }

    /**
     * These sizes, 116 by 101 dp, are converted to pixels for FloatView's window size.
     */
    @Override
    public int preferWidth() {
        return DisplayUtils.dp2px(116);
    }
    @Override
    public int preferHeight() {
        return DisplayUtils.dp2px(101);
    }
}
