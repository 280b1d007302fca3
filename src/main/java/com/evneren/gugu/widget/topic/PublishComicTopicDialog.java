/*
 * A nearly full-width dialog for editing a comic's title and tags before publishing it through
 * UpdateComicApi. show(comics) must be called first: it stores the comic, fills the title field,
 * thumbnail and tag row, resets the hidden SelectTagView, and then displays the dialog. Tag
 * choices flow back through setSelectTag. The publish button writes the title and tags into the
 * stored comic and sends it, and the API's callbacks report the result and, on success, notify an
 * optional PublishCallback.
 */
package com.evneren.gugu.widget.topic;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.create.UpdateComicApi;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.view.edit.publish.SelectTagView;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TagUtil;
import com.evneren.gugu.utils.overlay.BaseDialog;
import com.evneren.gugu.utils.string.StringUtil;

public class PublishComicTopicDialog extends BaseDialog implements View.OnClickListener, UpdateComicApi.IUpdateComicCallback
{
    private UpdateComicApi mUpdateComicApi;

    private comics mComic;

    private EditText mEditTitle;
    private SimpleDraweeView mThumb;
    private LinearLayout mPublishTag;
    private SelectTagView mSelectTagView;

    private PublishCallback mPublishCallback;

    public PublishComicTopicDialog(Context context)
    {
        super(context);
        LeiLeiBaseActivity activity = (LeiLeiBaseActivity)context;
        mUpdateComicApi = new UpdateComicApi(context,this);
        initView();
        setView();

    }

    private void initView()
    {
        View view = View.inflate(getContext(), R.layout.publish_topic_dialog, null);
        mEditTitle = (EditText)view.findViewById(R.id.publish_title);
        mThumb = (SimpleDraweeView)view.findViewById(R.id.thumb);
        mPublishTag = (LinearLayout) view.findViewById(R.id.publish_tag);
        mSelectTagView = (SelectTagView) view.findViewById(R.id.select_tag);
        view.findViewById(R.id.publish_select_tag).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.publish).setOnClickListener(this);
        mSelectTagView.setmPublishDialog(this);
        setContentView(view);
    }

    private void setView() {
        setWidthAndHeight(ScreenUtil.getWidthPixels()-ScreenUtil.dpToPx(10),ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public PublishCallback getmPublishCallback() {
        return mPublishCallback;
    }

    public void setmPublishCallback(PublishCallback mPublishCallback) {
        this.mPublishCallback = mPublishCallback;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.publish_select_tag:
                // The tag picker is hidden on every show and is revealed only by this button.
                mSelectTagView.setVisibility(View.VISIBLE);
                break;
            case R.id.publish:
                dismiss();
                // The title is trimmed, and the tags come from the picker rather than the preview
                // row. The comic object is changed in place before the update call, so any holder
                // of the same reference sees the edits even if the update fails.
                mComic.setTitle(mEditTitle.getText().toString().trim());
                mComic.setTags(mSelectTagView.getTags());
                mUpdateComicApi.updateComicData(mComic,true);
                break;
        }
    }

    public void show(comics comic)
    {
        mComic = comic;
        mEditTitle.setText(comic.getTitle());
        // The thumbnail URL joins the server base from API with the comic's title image path and
        // asks QiniuApi for a version sized to 240×150 dp.
        String imgUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + comic.getTitle_image(), ScreenUtil.dpToPx(240), ScreenUtil.dpToPx(150));
        mThumb.setImageURI(Uri.parse(imgUrl));
        setComicTags(comic.getTags());
        // The picker and the preview row are both seeded from the comic's comma-separated tag
        // string, so they start in agreement.
        mSelectTagView.setTags(comic.getTags());
        mSelectTagView.setVisibility(View.GONE);
        mSelectTagView.setmType(1);
        show();
    }

    public void setSelectTag() {
        // Reads the picker's current tags, saves them on the stored comic and redraws the preview
        // row. It needs show(comics) to have set mComic.
        String tags = mSelectTagView.getTags();
        mComic.setTags(tags);
        setComicTags(tags);
    }
    private void setComicTags(String tags) {
        // Clearing first keeps repeated calls from stacking old tags under new ones.
        if (mPublishTag.getChildCount() > 0) {
            mPublishTag.removeAllViews();
        }
        // Each comma-separated entry becomes one grey 14 dp TextView prefixed with #. For example,
        // "3,7" yields two views whose text comes from TagUtil.getTagName for "3" and for "7". An
        // empty string leaves the row empty.
        if (!StringUtil.isEmpty(tags)){
            String[] tagList = tags.split(",");
            for (String tag : tagList) {
                TextView textView = new TextView(getContext());
                textView.setText("#" + TagUtil.getTagName(tag));
                textView.setTextColor(getContext().getResources().getColor(R.color.gugu_gray_font));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                mPublishTag.addView(textView);
            }
        }
    }

    @Override
    public void onUpdateComicSuccess(comics comic) {
        CreateUtils.trace(this, "", getContext().getString(R.string.gugu_update_comic_success));
        // The success message is shown whether or not a PublishCallback is set, so the callback is
        // optional.
        if (mPublishCallback != null) {
            mPublishCallback.onPublishSuccess(comic);
        }
    }

    @Override
    public void onUpdateComicServiceError() {
        CreateUtils.trace(this, "", getContext().getString(R.string.gugu_update_comic_error));
    }

    @Override
    public void onUpdateComicNetworkError() {
        CreateUtils.trace(this, "", getContext().getString(R.string.gugu_update_comic_error));
    }

    @Override
    public void onUpdateComicDataError() {

    }

    public interface PublishCallback{

        void onPublishSuccess(comics comic);
    }
}
