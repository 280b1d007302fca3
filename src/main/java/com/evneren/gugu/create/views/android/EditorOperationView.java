/*
 * Overlay panel for the comic editor that switches between a resource-selection panel and an
 * element-control panel as the editor reports selection changes. The editor calls the
 * on...Selected callbacks and the clear, reset and delete callbacks. Each of these posts its
 * visibility change through a Handler, so the swap runs later on the thread that built this view.
 * onNewIntent takes results returned to the activity: new dialog text, or a background image that
 * is copied locally, uploaded and then sent to the editor as a bgChanged event. setEditorView must
 * be called before any callback that reaches the editor. show and hide register and unregister
 * this view as a ReceiverUtils message receiver.
 */
package com.evneren.gugu.create.views.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.cloud.CloudShopView;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.activity.CutImageActivity;
import com.evneren.gugu.create.events.EditorEvent;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.data.BgData;
import com.evneren.gugu.create.game.data.CharacterData;
import com.evneren.gugu.create.game.data.DialogData;
import com.evneren.gugu.create.game.data.ResData;
import com.evneren.gugu.create.views.EditorView;
import com.evneren.gugu.create.views.android.data.CacheManager;
import com.evneren.gugu.create.views.android.view.edit.CreateSelectResView;
import com.evneren.gugu.create.views.android.view.edit.element.ElementControlView;
import com.evneren.gugu.json2model.cloud.ResList;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.SecureUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.qiniu.QiniuManager;

import java.io.File;

import org.andengine.entity.Rect;

public class EditorOperationView extends FrameLayout implements ReceiverUtils.MessageReceiver{
    public static final String TAG = "EditorOperationView";

    /**
     * onNewIntent reads one of these codes from the KEY_REQUEST extra. A missing extra defaults to
     * 0, so it is handled as REQUEST_TEXT.
     */
    public static final int REQUEST_TEXT = 0;
    public static final int REQUEST_BACKGROUND = 1;
    public static final int REQUEST_CAPTURE = 2;
    public static final int REQUEST_TURN = 3;
    public static final int REQUEST_PUBLISH = 4;
    public static final String KEY_REQUEST = "request";
    public static final String KEY_RESULT = "result";

    private View mOverview;

    private View mAddOnePage;
    private ElementControlView mElementControlView;
    private CreateSelectResView mEditCreateView;
    private EditorView _editorView;
    /**
     * Set by onDialogSelected and read by the REQUEST_TEXT branch. That branch only writes text if
     * a dialog has been selected before.
     */
    private DialogData mCurrentDialogData;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread. Every post below
     * runs there, in the order it was posted.
     */
    private Handler mHandler = new Handler();


    public EditorView getEditorView() {
        return _editorView;
    }

    /**
     * Both panels are given the editor, and the view is resized to the editor's area. Callbacks
     * that touch _editorView need this call first.
     */
    public void setEditorView(EditorView editorView) {
        CreateUtils.trace(this, "setEditorView() " + editorView);
                _editorView = editorView;
                mEditCreateView.init(editorView);
                mElementControlView.setEditorView(editorView);
                setSize();
    }

    public EditorView get_editorView() {
        return _editorView;
    }

    public EditorOperationView(Context context) {
        super(context);
        initView();
    }

    public EditorOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return onBackPress();
            default:
                return false;
        }
    }

    @Override
    public void onMessage(int action, Bundle data) {
        switch (action) {
            case 12:
                CreateActivity  activity = (CreateActivity) getContext();
                CloudShopView cluodshopView = activity.getCluodshopView();
                cluodshopView.updataCoins();
                break;
        }
    }

    private void setupEvents() {
    }

    private void removeEvents() {
    }

    /**
     * The layout is inflated with this view as parent, so its children attach directly here. The
     * selection panel starts visible with type 1.
     */
    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_create_popover, this);

        mEditCreateView = (CreateSelectResView) root.findViewById(R.id.ediBaseView);
        mElementControlView = (ElementControlView) root.findViewById(R.id.element_control);
        setupEvents();

        mElementControlView.setmEditorOperationView(this);
        mEditCreateView.setType(1);
        mEditCreateView.setEditorOperationView(this);
        mEditCreateView.show(0, 0);
    }

    /**
     * Matches this view's pixel size to the editor's Android area rect, truncating the float
     * sizes, so a 720.6 by 400.9 rect becomes 720 by 400. The cast expects LinearLayout params,
     * and new ones are made when none exist yet.
     */
    private void setSize() {
        if ( _editorView != null ) {
            Rect rect = _editorView.getAndroidAreaRect();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            if ( params == null ) {
                params = new LinearLayout.LayoutParams(0, 0);
            }
            params.height = (int) rect.getHeight();
            params.width = (int) rect.getWidth();
            setLayoutParams(params);
        }
    }

    /**
     * Returns true when the back press was consumed. An open control panel is closed first;
     * otherwise the selection panel decides. The close is posted, so the control panel stays
     * visible until the queued run happens.
     */
    public boolean onBackPress () {
        boolean r = false;
        if ( mElementControlView.getVisibility() == VISIBLE ) {
            closeElementControl(true);
            r = true;
        } else if ( mEditCreateView != null ) {
            r = mEditCreateView.onBackPress();
        }
        return r;
    }

    /**
     * 当选中元素被选中时被调用
     * */
    public void onEntitySelected(final ResData data) {
        if (CharacterData.class.isInstance(data) ) {
            onCharacterSelected((CharacterData) data);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mEditCreateView.setVisibility(View.GONE);
                    mElementControlView.show(4);
                }
            });

        }

    }

    /**
     * 当选中元素组件为台词时被调用
     * */
    public void onDialogSelected(final DialogData data) {
        CreateUtils.trace(this, "onDialogSelected() "+ data.getDialogType());
        // Stored immediately rather than in the posted run, so a text result arriving before the
        // UI swap still finds this dialog.
        mCurrentDialogData = data;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEditCreateView.setVisibility(View.GONE);
                // A dialog type of "adjustable" opens mode 1; every other type opens mode 5.
                if (data.getDialogType().equals("adjustable")) {
                    mElementControlView.show(1);
                }else {
                    mElementControlView.show(5);
                }
            }
        });
    }

    /**
     * 当选中元素组件为人物时被调用
     * */
    public void onCharacterSelected(final CharacterData data) {
        CreateUtils.trace(this, "onCharacterSelected() " + data);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEditCreateView.setVisibility(View.GONE);
                // Mode 0 returns a selection view, which is set up with type 2 and the chosen
                // character.
                CreateSelectResView selectView = (CreateSelectResView) mElementControlView.show(0);
                selectView.init(getEditorView());
                selectView.setCharacterData(data);
                selectView.setType(2);
            }
        });

    }

    /**
     * 当元素组件选择成为Group时被调用
     * */
    public void onGroupSelected () {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEditCreateView.setVisibility(View.GONE);
                mElementControlView.show(2);
            }
        });

    }

    /**
     * 当多个元素被选中时被调用！
     * */
    public void onEntitiesSelected() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEditCreateView.setVisibility(View.GONE);
                mElementControlView.show(3);
            }
        });

    }

    public void onResetDefault () {
        CreateUtils.trace(this, "onResetDefault()");
        // closeElementControl posts a second run from inside this one. The selection panel's reset
        // therefore runs before the panels swap back.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                closeElementControl(true);
                mEditCreateView.reset();
            }
        });
    }

    public void onEnableOperation() {

    }

    public void onDisableOperation() {

    }

    public void onClearSelection() {
        closeElementControl(true);
    }

    /**
     * 当元素被删除时被调用！
     * */
    public void onSelectionDeleted() {
        // Queues two closes in order. The first keeps the selection; the second, with pushBack
        // false, also clears the editor's selection.
        onClearSelection();
        closeElementControl(false);
    }

    /**
     * Deferred form of closeElementView, safe to call from any thread that reaches the Handler.
     */
    public void closeElementControl(final boolean pushBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                closeElementView(pushBack);
            }
        });
    }

    /**
     * Shows the selection panel and hides the control panel. With pushBack false it also clears
     * the editor's selection with true.
     */
    public void closeElementView(boolean pushBack) {
        mEditCreateView.setVisibility(VISIBLE);
        mElementControlView.setVisibility(GONE);
        if ( !pushBack ) {
            _editorView.clearSelection(true);
        }
    }

    public void onNewIntent(Intent intent) {
        int request = intent.getIntExtra(KEY_REQUEST, 0);
        CreateUtils.trace(this, "onNewIntent() request code " + request);
        String result;
        switch (request) {
            case REQUEST_TEXT:
                result = intent.getStringExtra(KEY_RESULT);
                CreateUtils.trace(this, "onNewIntent() result data " + result);
                // A missing text result becomes an empty string, so the dialog is cleared rather
                // than left unchanged.
                if ( result == null ) result = "";
                if ( mCurrentDialogData != null ) {
                    mCurrentDialogData.setText(result);
                    _editorView.dispatchEvent(new EditorEvent("dialogChanged", mCurrentDialogData, this));
                }
                break;
            case REQUEST_BACKGROUND:
                final BgData bgData = new BgData();
                bgData.setIsCamera(true);
                String fir = intent.getStringExtra(KEY_RESULT);
                // One random name serves as both the local file name and the upload key under the
                // backgrounds path, which lets later lookups use either form.
                final String filename = "bg_" + Settings.getUserId() + "_" + SecureUtil.getRandomInt() + ".jpg";
                String toPath = Settings.getUserBGDirectory()+ File.separator + filename;
                // The local copy is made before the upload. The upload itself sends the original
                // path fir.
                TPUtil.copy(fir, toPath);
                try {
                    QiniuManager manager = QiniuManager.getInstance(_editorView.getActivity());
                    manager.upload(fir, Constants.QINIU_COMICS_BGS_PATH+File.separator+filename,
                            new QiniuManager.IQiniuDelegate() {
                                @Override
                                public void onUploadSuccess(String response) {
                                    CreateUtils.trace(EditorOperationView.this, "onNewIntent() upload success " + response);
                                    ResList res = new ResList();
                                    res.setThumbnail(filename);
                                    CreateUtils.trace(EditorOperationView.this, "onNewIntent() upload success res.setThumbnail " + res.getThumbnail());
                                    CacheManager.saveCloudCacheRes(res, "101");
                                    bgData.setFilename(filename);
                                    bgData.setKey(filename);
                                    bgData.setFullpath(API.getQiniuServerURL() + response);
                                    bgData.setPath(Constants.QINIU_COMICS_BGS_PATH);
                                    _editorView.dispatchEvent(new EditorEvent("bgChanged", bgData, this));
                                    ReceiverUtils.sendReceiver(17, null);
                                }

                                @Override
                                public void onUploadFailure(String response) {
                                    CreateUtils.trace(EditorOperationView.this, "onNewIntent() upload failure " + response);
                                }
                            });
                } catch (Exception e) {
                    // Exceptions thrown while getting the manager or starting the upload are
                    // printed and the request is dropped.
                    e.printStackTrace();
                }
                break;
            case REQUEST_CAPTURE:
            // Capture results open the image-cutting activity with "create". Turn and publish
            // results below are ignored.
            CutImageActivity.open(getContext(), "create");
             break;
            case REQUEST_TURN:
                break;
            case REQUEST_PUBLISH:
                break;
        }
    }

    public DialogData getmCurrentDialogData() {
        return mCurrentDialogData;
    }

    public void setmCurrentDialogData(DialogData mCurrentDialogData) {
        this.mCurrentDialogData = mCurrentDialogData;
    }

    public void hide() {
        // The receiver is removed at once, but the visibility change waits for the Handler.
        ReceiverUtils.removeReceiver(this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
            }
        });
    }

    public void show() {
        // The receiver is registered at once, so messages can arrive before the view turns
        // visible.
        ReceiverUtils.addReceiver(this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        });
    }
}
