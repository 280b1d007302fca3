/*
 * Shows a horizontal list of downloadable fonts and drives their download and selection. The font
 * list comes from FontListDownLoadManager, which calls back here. The adapter calls back for
 * start, cancel and select, and this view forwards those to the manager. Every event updates the
 * model's cache and downloading flags through setFontListState, which then rebinds the whole list.
 * Selecting a font loads it in three sizes into the TypeManager, passes it to the text edit dialog
 * and DialogData, and posts an EditorEvent. setEditorView must run before setData or a retry tap,
 * and setDialogData and setTextEditDialog must run before a font is selected, because those
 * methods set the fields used there.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.modules.create.controllers.CreateController;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.DialogData;
import com.evneren.gugu.modules.create.manager.FontListDownLoadManager;
import com.evneren.gugu.modules.create.manager.TypeManager;
import com.evneren.gugu.modules.create.models.FontListDownLoadModel;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.adapter.FontListDownLoadRecyclerViewAdapter;
import com.evneren.gugu.modules.create.views.android.dialog.TextEditDialog;

import java.util.List;

import org.andengine.ui.activity.BaseGameActivity;
import org.greenrobot.eventbus.EventBus;

public class FontListDownLoadRecyclerView extends LinearLayout implements FontListDownLoadManager.IFontListDownLoadManager, FontListDownLoadRecyclerViewAdapter.IFontListDownLoadRecyclerView, View.OnClickListener {
    private FontListDownLoadRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerViewFontListDownLoad;
    private FontListDownLoadManager mFontListDownLoadManager;
    private EditorView mEditorView;
    private DisplayMetrics mDisplayMetrics;
    private DialogData mDialogData;
    private TypeManager mTypeManager;
    /**
     * Download states passed to setFontListState; each maps to a pair of cache and downloading
     * flags on the model.
     */
    private final int STATE_DOWN = 1;
    private final int STATE_STOP = 2;
    private final int STATE_SUCCEED = 3;
    private TextEditDialog mTextEditDialog;
    private TextView mTextViewRefresh;
    private View mLayoutFailContent;
    /**
     * The last requested URL, kept so the refresh button can repeat the same request.
     */
    private String selectFontUrl;

    @TargetApi(11)
    public FontListDownLoadRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public FontListDownLoadRecyclerView(Context context) {
        super(context);
        initView();
    }

    public FontListDownLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_color_choose_recycler, this);
        mRecyclerViewFontListDownLoad = (RecyclerView) findViewById(R.id.recyclerViewColorChoose);
        mAdapter = new FontListDownLoadRecyclerViewAdapter(getContext());
        mAdapter.setCallBack(this);
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewFontListDownLoad.setAdapter(mAdapter);
        mRecyclerViewFontListDownLoad.setLayoutManager(mLayoutManager);
        // The context must be a BaseGameActivity, or this cast throws while the view is
        // constructed; the display metrics read here later scale the font sizes.
        BaseGameActivity bag = (BaseGameActivity) getContext();
        Resources r = bag.getWindow().getContext().getResources();
        mDisplayMetrics = r.getDisplayMetrics();
        mTextViewRefresh = (TextView) findViewById(R.id.textViewRefresh);
        mTextViewRefresh.setOnClickListener(this);
        mLayoutFailContent = findViewById(R.id.layoutFailContent);
    }

    public FontListDownLoadRecyclerViewAdapter getAdapter() {
        return mAdapter;
    }

    public void setData(String selectFontUrl) {
        this.selectFontUrl = selectFontUrl;
        // The result arrives asynchronously in onFontDownLoadListApiCallBack, because
        // setEditorView registered this view as the manager's callback.
        mFontListDownLoadManager.getFontList(selectFontUrl);
    }

    public void setDialogData(DialogData dialogData) {
        mDialogData = dialogData;
    }

    public void setEditorView(EditorView editorView) {
        this.mEditorView = editorView;
        // Takes the shared download manager from the editor's controller and registers this view
        // on it, so list, progress and result callbacks come back here.
        mFontListDownLoadManager = mEditorView.getController().getFontListDownLoadManager();
        mFontListDownLoadManager.setCallBack(this);
    }

    @Override
    public void onFontDownLoadListApiCallBack(List<FontListDownLoadModel> listData) {
        // The old items are always cleared. A null list counts as failure: the list is hidden and
        // the retry layout shown. A non-null empty list shows an empty list instead.
        mAdapter.getDataList().clear();
        if (listData != null) {
            mAdapter.getDataList().addAll(listData);
            mRecyclerViewFontListDownLoad.setVisibility(VISIBLE);
            mLayoutFailContent.setVisibility(GONE);
        } else {
            mRecyclerViewFontListDownLoad.setVisibility(GONE);
            mLayoutFailContent.setVisibility(VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setTextEditDialog(TextEditDialog textEditDialog) {
        this.mTextEditDialog = textEditDialog;
    }

    @Override
    public void onFontDownLoadSucceed(FontListDownLoadModel data) {
        CreateUtils.trace(this, "onFontDownLoadSucceed");
        setFontListState(data, STATE_SUCCEED);
    }

    @Override
    public void onFontDownLoadProgress(FontListDownLoadModel data) {
        CreateUtils.trace(this, "onFontDownLoadProgress==" + data.getProgress());
        setFontListState(data, STATE_DOWN);
    }

    @Override
    public void onFontDownLoadFail(FontListDownLoadModel data) {
        // Failure, like cancel, clears both flags, so the row returns to its not-downloaded state.
        CreateUtils.trace(this, "onFontDownLoadFail", getContext().getString(R.string.down_font_fail_warning));
        setFontListState(data, STATE_STOP);
    }

    @Override
    public void onFontDownLoadStart(FontListDownLoadModel data) {
        CreateUtils.trace(this, "onFontDownLoadStart");
        // The row is marked as downloading before the manager starts, so it shows as in progress
        // right away.
        setFontListState(data, STATE_DOWN);
        mFontListDownLoadManager.downLoadFile(data);
    }

    @Override
    public void onFontDownLoadCancel(FontListDownLoadModel data) {
        setFontListState(data, STATE_STOP);
        // cancelDownLoad takes no model, so it stops whatever download the manager is running;
        // this model is marked stopped first.
        mFontListDownLoadManager.cancelDownLoad();
    }

    @Override
    public void onFontSelect(FontListDownLoadModel data) {
        setFontListState(data, STATE_SUCCEED);
        mDialogData.setFontUrl(data.getTtf_url());
        mTypeManager = CreateController.getTypeManager();
        // An id of "0" selects the bundled fixed.ttf asset; any other id loads the downloaded file
        // at the path the manager builds from URL and name. getId must not be null here.
        if (data.getId().equals("0")) {
            // Three faces are registered under the default face name with suffixes small, medium
            // and large, each sized as a base constant times scaledDensity; e.g. a base of 10 at
            // scaledDensity 2 gives 20. The large face gets a 768 by 768 texture, the others 512
            // by 512.
            mTypeManager.loadFontFromAsset(Constants.TP_DRAW_DEFAULT_FONT_FACE + "small", "Fonts/fixed.ttf",
                    512, 512, Constants.TP_DRAW_DIALOG_FONT_SMALL_SIZE * mDisplayMetrics.scaledDensity);
            this.mTypeManager.loadFontFromAsset(Constants.TP_DRAW_DEFAULT_FONT_FACE + "medium", "Fonts/fixed.ttf",
                    512, 512, Constants.TP_DRAW_DIALOG_FONT_MEDIUM_SIZE * mDisplayMetrics.scaledDensity);
            this.mTypeManager.loadFontFromAsset(Constants.TP_DRAW_DEFAULT_FONT_FACE + "large", "Fonts/fixed.ttf",
                    768, 768, Constants.TP_DRAW_DIALOG_FONT_LARGE_SIZE * mDisplayMetrics.scaledDensity);
        } else {
            String path = mFontListDownLoadManager.getPath(data.getTtf_url(), data.getTtf_name());
            mTypeManager.loadFontFromFilePath(Constants.TP_DRAW_DEFAULT_FONT_FACE + "small", path,
                    512, 512, Constants.TP_DRAW_DIALOG_FONT_SMALL_SIZE * mDisplayMetrics.scaledDensity);
            this.mTypeManager.loadFontFromFilePath(Constants.TP_DRAW_DEFAULT_FONT_FACE + "medium", path,
                    512, 512, Constants.TP_DRAW_DIALOG_FONT_MEDIUM_SIZE * mDisplayMetrics.scaledDensity);
            this.mTypeManager.loadFontFromFilePath(Constants.TP_DRAW_DEFAULT_FONT_FACE + "large", path,
                    768, 768, Constants.TP_DRAW_DIALOG_FONT_LARGE_SIZE * mDisplayMetrics.scaledDensity);
        }
        // Once the fonts are loaded, the dialog text and DialogData are updated, then the change
        // is broadcast on the default EventBus with the dialog data attached.
        mTextEditDialog.setTextFont(data.getTtf_url(), data.getTtf_name());
        mDialogData.setFontUrl(data.getTtf_url());
        mDialogData.setFontName(data.getTtf_name());
        EventBus.getDefault().post(new EditorEvent(12, mDialogData));
    }

    /**
     * DOWN means no cache and downloading, STOP means no cache and idle, SUCCEED means cached and
     * idle. Any other value leaves the flags as they are but still rebinds every row.
     */
    public void setFontListState(FontListDownLoadModel data, int state) {
        switch (state) {
            case STATE_DOWN:
                data.setHasCache(false);
                data.setDownLoading(true);
                break;
            case STATE_STOP:
                data.setHasCache(false);
                data.setDownLoading(false);
                break;
            case STATE_SUCCEED:
                data.setHasCache(true);
                data.setDownLoading(false);
                break;
        }
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        // The refresh button repeats the last list request with the stored URL.
        setData(selectFontUrl);
    }
}
