/*
 * Acts as the passive view of the answer-publishing screen. Its presenter class arrives in the
 * launching intent and is built by ControllerBuilder. The title, hint, length limits and send
 * action all come from that presenter. onCreate builds the presenter first, then the text box,
 * counter and four-column image grid, and calls presenter.onCreate last so the presenter finds
 * every view ready. Activity results, state saving, back presses and image-cell taps are forwarded
 * to the presenter. The presenter reaches the views through getAdapter, getEditTextContent and
 * getId.
 */
package com.evneren.gugu.modules.weibo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswers;
import com.evneren.gugu.modules.weibo.contract.ImaginationAnswerPublishActivityContract;

import java.io.File;

/**
 * 悬赏回答: writes (or, with the modify presenter, edits) the answer to a reward question, with up
 * to a few images. The presenter class is carried in the intent and decides what is sent.
 */
public class ImaginationAnswerPublishActivity extends BaseActivity implements ImaginationAnswerPublishActivityContract.View {
    /**
     * Request code of both entries; the caller gets RESULT_OK after a successful send.
     */
    public static final int REQUEST_CODE_PUBLISH = 1020;
    private static final String EXTRA_ID = "extra_id";
    private static final String EXTRA_DATA = "extra_data";

    private ImaginationAnswerPublishActivityContract.Presenter presenter;
    private HeadFootRecyclerAdapter adapter;
    private EditText editTextContent;
    private TextView tvCount;

    /**
     * New answers carry only the question id under extra_id, which getId reads.
     */
    public static void createAnswerForResult(Activity activity, Class<? extends ImaginationAnswerPublishActivityContract.Presenter> presenterClass, long rewardQuestionId) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(activity, ImaginationAnswerPublishActivity.class), presenterClass);
        intent.putExtra(EXTRA_ID, rewardQuestionId);
        activity.startActivityForResult(intent, REQUEST_CODE_PUBLISH);
    }

    /**
     * Edits carry the whole answer under extra_data instead of an id, so getId returns 0 for them.
     */
    public static void modifyAnswerForResult(Activity activity, Class<? extends ImaginationAnswerPublishActivityContract.Presenter> presenterClass, NewOfferRewardAnswers answer) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(activity, ImaginationAnswerPublishActivity.class), presenterClass);
        intent.putExtra(EXTRA_DATA, answer);
        activity.startActivityForResult(intent, REQUEST_CODE_PUBLISH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagination_answer_publish);
        // This must run before the title bar and text box are set up, because both read their
        // strings and limits from the presenter.
        presenter = (ImaginationAnswerPublishActivityContract.Presenter) ControllerBuilder
                .create(getIntent(), ImaginationAnswerPublishActivityContract.View.class).build(this);

        BackTitleBar titleBar = (BackTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(presenter.getTitleStrRes()));
        titleBar.setActionText(getString(presenter.getTitleActionStrRes()));
        // The title action text is the send button; its click goes to
        // presenter.onTitleActionClick.
        titleBar.setOnBackTitleListener(new BackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(BackTitleBar titleBar, TextView tvAction) {
                super.onClickActionText(titleBar, tvAction);
                presenter.onTitleActionClick();
            }
        });

        editTextContent = (EditText) findViewById(R.id.et_content);
        tvCount = (TextView) findViewById(R.id.tv_count);
        editTextContent.setHint(presenter.getEditTextHintStrRes());
        // LengthFilter truncates typed or pasted text at getTextMaxCount characters, so the
        // counter never shows more than the maximum.
        editTextContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(presenter.getTextMaxCount())});
        editTextContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount(s.length());
            }
        });
        // Shows "0/max" before anything is typed; later changes go through the watcher.
        updateCount(0);

        RecyclerView rvImages = (RecyclerView) findViewById(R.id.rv_images);
        rvImages.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new HeadFootRecyclerAdapter();
        // Both layouts are registered because getLayoutRes returns one of the two for each
        // ImageItem.
        adapter.addRegister(new AbsRecyclerRegister<ImageItem>(R.layout.view_add_blog_btn, R.layout.view_add_blog_photo) {
            @Override
            public Class getDataClass() {
                return ImageItem.class;
            }

            @Override
            public int getLayoutRes(ImageItem data) {
                // Type 3 is the add button; every other item is a picked or uploaded image.
                return data.getType() == 3 ? R.layout.view_add_blog_btn : R.layout.view_add_blog_photo;
            }

            @Override
            public BaseRecyclerHolder onCreateHolder(View itemView, int layoutRes) {
                return layoutRes == R.layout.view_add_blog_btn ? new AddPhotoHolder(itemView, layoutRes) : new PhotoHolder(itemView, layoutRes);
            }
        });
        rvImages.setAdapter(adapter);

        // Called after the adapter is attached, so the presenter can fill the grid and text box at
        // once.
        presenter.onCreate(savedInstanceState);
    }

    /**
     * Writes "length/max" and colors it red while the text is under the least count. Example: with
     * least 10 and max 500, 5 characters show "5/500" in color_fc6970, and 10 show "10/500" in
     * color_999999.
     */
    private void updateCount(int length) {
        tvCount.setText(length + "/" + presenter.getTextMaxCount());
        tvCount.setTextColor(getResources().getColor(length < presenter.getTextLeastCount() ? R.color.color_fc6970 : R.color.color_999999));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    /**
     * super is not called, so the presenter alone decides whether and how the screen closes.
     */
    @Override
    public void onBackPressed() {
        presenter.onBackPressed();
    }

    @Override
    public HeadFootRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public EditText getEditTextContent() {
        return editTextContent;
    }

    @Override
    public long getId() {
        return getIntent().getLongExtra(EXTRA_ID, 0);
    }

    /**
     * The toast text is formatted with the least count, so the user sees the number required.
     */
    @Override
    public void setLimitWarningText() {
        tvCount.setTextColor(getResources().getColor(R.color.color_fc6970));
        ToastUtil.makeToast(getString(R.string.activity_imagination_publish_warning, presenter.getTextLeastCount()));
    }

    private class PhotoHolder extends BaseRecyclerHolder<ImageItem> implements View.OnClickListener {
        private AppCompatImageView pic;
        /**
         * The thumbnail size requested from the image server for uploaded images.
         */
        private int size85 = ScreenUtil.dpToPx(85f);

        PhotoHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            pic = (AppCompatImageView) getView(R.id.img);
            getView(R.id.btn_del).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ImageItem data) {
            super.setData(data);
            // A picked image with no fullQiniuPath is loaded from its local file. An uploaded one
            // is loaded from TPUtil.parseImgUrl, sized to 85dp square.
            Glide.with(itemView.getContext()).load(TextUtils.isEmpty(data.fullQiniuPath) ? Uri.fromFile(new File(data.path)) : TPUtil.parseImgUrl(data.fullQiniuPath, size85, size85, 0)).centerCrop().into(pic);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 while the holder is being removed or not yet laid out; the
            // check keeps that value from reaching the presenter. The delete button deletes the
            // image, and a tap anywhere else on the cell previews it.
            if (getAdapterPosition() > -1) {
                if (v.getId() == R.id.btn_del) {
                    presenter.onDeleteImg(getAdapterPosition());
                } else {
                    presenter.onPreviewImg(getAdapterPosition());
                }
            }
        }
    }

    private class AddPhotoHolder extends BaseRecyclerHolder<ImageItem> implements View.OnClickListener {

        AddPhotoHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            presenter.onAddImg();
        }
    }
}
