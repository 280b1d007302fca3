/*
 * Shows the user's comics in a grid so that one can be attached to a topic, and lets the user
 * start a new draft from the same screen. Tapping an item stamps it with the current topic id and
 * opens a publish dialog. A successful publish closes the hosting selection activity. The add view
 * on the first cell creates a new draft, either at once or after a DIY import callback. The
 * created comic gets the topic id, is saved in the draft manager and opened in the editor.
 * setmTopicModel must be called before any item click or draft success, because both read
 * mTopicModel.
 */
package com.evneren.gugu.adapter.topic;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.activity.topic.SelectComicActivity;
import com.evneren.gugu.adapter.GuguBaseAdapter;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.create.CreateComicApi;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.home.TopicModel;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.widget.NewLoadingDialog;
import com.evneren.gugu.widget.topic.PublishComicTopicDialog;

/**
 * 选择作品Adapter
 * 
 */
public class SelectComicAdapter extends GuguBaseAdapter<comics> implements
		CreateComicApi.ICreateComicCallback, AdapterView.OnItemClickListener, View.OnClickListener,
		PublishComicTopicDialog.PublishCallback, NewLoadingDialog.OnDIYImportSuccess {

	private TopicModel mTopicModel;
	/** 图片宽高 */
	private int mImageWidth, mImageHeight;
	private CreateComicApi mCreateComicApi;

	private PublishComicTopicDialog mPublishDialog;
	public Context context;

	public SelectComicAdapter(Context context) {
		super(context);
		this.context = context;
		// The cast requires the context to be a LeiLeiBaseActivity; any other context fails here
		// with a ClassCastException.
		LeiLeiBaseActivity activity = (LeiLeiBaseActivity) context;
		// Three columns share the screen width minus 48dp of spacing, and the height keeps a
		// 640:400 ratio. For example, width 1080px at density 3 gives (1080 - 144) / 3 = 312, and
		// 312 * 400 / 640 = 195.
		mImageWidth = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(48)) / 3;
		mImageHeight = (int) (mImageWidth * 400.0f / 640.0f);
		mCreateComicApi = new CreateComicApi(context, this);
	}

	@Override
	protected void bindView(View convertView, int position, comics element) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The thumbnail is requested from the image service already scaled to the cell size
		// computed in the constructor.
		String imgUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL()
				+ element.getTitle_image(), mImageWidth, mImageHeight);
		holder.mImageView.setImageURI(Uri.parse(imgUrl));
		holder.mTextView.setText(element.getTitle());
		// Only the first cell offers the add button. The else branch is needed because views are
		// recycled, so a reused first-cell view would otherwise keep showing it.
		if (position == 0) {
			holder.mAddComic.setVisibility(View.VISIBLE);
		} else {
			holder.mAddComic.setVisibility(View.GONE);
		}
	}

	@Override
	protected View newView(int position, comics element) {
		View convertView = View.inflate(mContext,
				R.layout.gridview_common_choiceness_item, null);
		ViewHolder holder = new ViewHolder();
		holder.mImageView = (SimpleDraweeView) convertView
				.findViewById(R.id.gcci_ll_ivIconTop);
		holder.mTextView = (TextView) convertView
				.findViewById(R.id.gcci_ll_tvTitleBottom);
		holder.mAddComic = convertView.findViewById(R.id.view_add);
		// The adapter itself handles add clicks; onClick dispatches on the view id.
		holder.mAddComic.setOnClickListener(this);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One dialog is created lazily and reused for all later clicks.
		if (mPublishDialog == null) {
			mPublishDialog = new PublishComicTopicDialog(mContext);
			mPublishDialog.setmPublishCallback(this);
		}
		// The click position indexes straight into the backing list.
		comics comic = getmList().get(position);
		comic.setTopic_id(mTopicModel.getmId());
		mPublishDialog.show(comic);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_add:
			if (!Settings.hasDIYImported()) {
				loadingIn();
			} else {
				mCreateComicApi.createNewDraft();
			}
			break;
		}
	}

	private void loadingIn() {
		NewLoadingDialog dialog = new NewLoadingDialog(mContext, this);
	}

	@Override
	public void onPublishSuccess(comics comic) {
		// Publishing ends the selection flow, so the hosting SelectComicActivity is finished.
		CreateUtils.trace(this, "----remove=" + comic);
		((SelectComicActivity) context).finish();
	}

	@Override
	public void onDIYImportSuccess() {
		mCreateComicApi.createNewDraft();
	}

	@Override
	public void onCreateComicServiceError() {
		// Both failure callbacks report the same error string and leave the screen as it is.
		CreateUtils.trace(this, "", mContext.getString(R.string.gugu_create_comic_error));
	}

	@Override
	public void onCreateComicSuccess(comics comic) {
		// The new draft carries the topic id before it is saved and handed to the editor.
		comic.setTopic_id(mTopicModel.getmId());
		UserDraftManager.getInstance().updateComic(comic);
		CreateActivity.open(mContext, comic.getId(),
				comic.getTitle(), comic.getData_json(), false);

	}

	@Override
	public void onCreateComicNetworkError() {
		CreateUtils.trace(this, "", mContext.getString(R.string.gugu_create_comic_error));
	}

	public void setmTopicModel(TopicModel mTopicModel) {
		this.mTopicModel = mTopicModel;
	}

	private class ViewHolder {
		private SimpleDraweeView mImageView;
		private TextView mTextView;
		private View mAddComic;
	}

}
