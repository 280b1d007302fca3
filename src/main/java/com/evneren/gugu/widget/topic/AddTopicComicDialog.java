/*
 * A 260×140 dp dialog offering two ways to attach a comic to a topic: pick an existing one through
 * SelectComicActivity, or create a new draft. Creation goes through CreateComicApi, whose
 * callbacks land back on this dialog. If Settings reports the DIY import as not done, a
 * NewLoadingDialog runs first, and its onDIYImportSuccess callback then starts the draft.
 */
package com.evneren.gugu.widget.topic;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.topic.SelectComicActivity;
import com.evneren.gugu.api.create.CreateComicApi;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.home.TopicModel;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.overlay.BaseDialog;
import com.evneren.gugu.widget.NewLoadingDialog;

public class AddTopicComicDialog extends BaseDialog implements View.OnClickListener, CreateComicApi.ICreateComicCallback,NewLoadingDialog.OnDIYImportSuccess
{
    private TopicModel mTopicModel;

    private Context mContext;

    private CreateComicApi mCreateComicApi;

    public AddTopicComicDialog(Context context,TopicModel topicModel)
    {
        super(context);
        mContext = context;
        mTopicModel = topicModel;
        mCreateComicApi = new CreateComicApi(context,this);
        iniView();
    }

    private void iniView()
    {
        View view = View.inflate(getContext(), R.layout.view_add_topic_comic, null);
        setContentView(view);
        view.findViewById(R.id.mine_comic).setOnClickListener(this);
        view.findViewById(R.id.add_comic).setOnClickListener(this);
        setWidthAndHeight(ScreenUtil.dpToPx(260),ScreenUtil.dpToPx(140));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.mine_comic:
                dismiss();
                SelectComicActivity.open(mContext,mTopicModel);
                break;
            case R.id.add_comic:
                // The dialog closes before either branch runs, whichever path the choice leads to.
                dismiss();
                if (!Settings.hasDIYImported()) {
                    loadingIn();
                } else {
                    mCreateComicApi.createNewDraft();
                }
                break;
        }
    }

    private void loadingIn() {
        // Passes this dialog as the import callback, which links the loader's success to
        // onDIYImportSuccess and so to draft creation.
        new NewLoadingDialog(mContext,this);
    }

    @Override
    public void onCreateComicServiceError() {
        // Service and network failures show the same error string.
        CreateUtils.trace(this, "", getContext().getString(R.string.gugu_create_comic_error));
    }

    @Override
    public void onCreateComicSuccess(comics comic) {
        // Stamps the new draft with the topic's id before saving it in UserDraftManager, so the
        // draft opened in CreateActivity already carries this topic. The final false argument is
        // passed through as is.
        comic.setTopic_id(mTopicModel.getmId());
        UserDraftManager.getInstance().updateComic(comic);
        CreateActivity.open(getContext(), comic.getComic_id(), comic.getTitle(), comic.getData_json(),false);
    }

    @Override
    public void onCreateComicNetworkError() {
        CreateUtils.trace(this, "", getContext().getString(R.string.gugu_create_comic_error));
    }

    @Override
    public void onDIYImportSuccess() {
        mCreateComicApi.createNewDraft();
    }
}
