/*
 * Screen for composing a post. Static entry points check publish permission and phone binding
 * before launching it, passing the target circle id, a belong type and the check result as intent
 * extras. onCreate binds the views and applies title and content limits supplied by the presenter.
 * It also sets up a four-column grid that shows either the image adapter, one cell per item, or a
 * full-width comic serialization adapter. The presenter holds the logic: this activity forwards
 * lifecycle calls, clicks, back presses and activity results to it, and exposes getters and
 * setters through the contract view. EventBus events close the screen after a successful publish
 * and refresh the VIP hint when a VipPrice arrives.
 */
package com.evneren.gugu.modules.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.widget.text.LimitEditText;
import com.evneren.gugu.common.widget.text.LimitEditorLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.model.square.CheckPublishPostResult;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.channel.widget.NoScollRecyclerView;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.drama.widget.NestedEditText;
import com.evneren.gugu.modules.vip.domain.VipPrice;
import com.evneren.gugu.modules.weibo.adapter.PublishPostComicSerializeAdapter;
import com.evneren.gugu.modules.weibo.contract.PublishPostActivityContract;
import com.evneren.gugu.modules.weibo.dialog.BindPhoneDialog;
import com.evneren.gugu.modules.weibo.event.SelectComicPostBarEvent;
import com.evneren.gugu.modules.weibo.presenter.PublishPostActivityComicSerializePresenter;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublishPostActivity extends BaseActivity implements PublishPostActivityContract.View {

    /**
     * Created first in onCreate; every view callback below delegates to it.
     */
    private PublishPostActivityContract.ImgPresenter presenter;
    private BackTitleBar backTitleBar;
    private LimitEditText limitEditTextTitle;
    private LimitEditorLayout lelContent;
    private NestedEditText editTextContent;
    private NoScollRecyclerView rvWorks;
    /**
     * Image grid adapter built in setImgAdapter; the item decoration compares the attached adapter
     * to it by identity.
     */
    private HeadFootRecyclerAdapter adapter;
    private TextView tvVipTip;
    /**
     * Created on the first setVipHint call and cleared on each later call, so the hint text is
     * rebuilt rather than appended to.
     */
    private HtmlStringBuilder builder;
    /**
     * 漫画连载适配器
     */
    private PublishPostComicSerializeAdapter comicSerializeAdapter;
    /**
     * Four spans per row; the span lookup below decides whether an item fills one span or the
     * whole row.
     */
    private GridLayoutManager manager;

    /**
     * 打开发布页-选择其他类型发布帖子-圈子信息
     */
    public static void openSelectComicPostBar(final Context context) {
        // Belong type 0 with an empty circle id; getBelongType reads the type back, and -1 there
        // means the extra was missing.
        open(context, "", 0);
    }

    /**
     * 打开发布页-为普通类型的圈子发布漫画
     *
     * @param context   对应Activity
     * @param postBarId 圈子ID
     */
    public static void openForNormalComicPostBar(final Context context, final String postBarId) {
        open(context, postBarId, 1);
    }

    /**
     * 打开发布页-为官方类型的圈子发布漫画
     *
     * @param context   对应Activity
     * @param postBarId 圈子ID
     */
    public static void openForOfficialComicPostBar(final Context context, final String postBarId) {
        open(context, postBarId, 2);
    }

    /**
     * Fetches publish permission first. A status other than 1 shows the server message, a good
     * status without a bound phone (isBindPhone not 1) shows BindPhoneDialog, and only when both
     * are 1 is the screen started. Errors are logged and shown as a toast.
     */
    private static void open(final Context context, final String postBarId, final int belongType) {
        Observable<CheckPublishPostResult> checkPublishPostObservable = RepositoryProvider.providerSquareRepository().checkPublishPostAuthority();
        // Only a BaseActivity context gets its bindLoadingAndLife transformer; other contexts
        // subscribe to the bare observable.
        if (context instanceof BaseActivity) {
            checkPublishPostObservable = checkPublishPostObservable.compose(((BaseActivity) context).<CheckPublishPostResult>bindLoadingAndLife(null, true));
        }
        checkPublishPostObservable.subscribe(new Consumer<CheckPublishPostResult>() {
            @Override
            public void accept(CheckPublishPostResult result) throws Exception {
                if (result.status != 1) {
                    ToastUtils.show(result.message);
                } else if (result.isBindPhone != 1) {
                    new BindPhoneDialog(context).show();
                } else {
                    final Intent intent = new Intent();
                    intent.putExtra("extra_id", postBarId);
                    intent.putExtra("extra_type", belongType);
                    // The whole check result travels as a parcelable and is read back by
                    // getPublishPostCheckData for the VIP quota text.
                    intent.putExtra("extra_data", result);
                    intent.setClass(context, PublishPostActivity.class);
                    IntentUtil.startActivity(context, intent);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.e(throwable);
                ToastUtils.show(ExceptionUtils.getDescription(throwable));
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_post);
        // The presenter must exist before the title listener and the limit setters below read from
        // it.
        presenter = new PublishPostActivityComicSerializePresenter(this);
        backTitleBar = (BackTitleBar) this.findViewById(R.id.titleBar);
        limitEditTextTitle = (LimitEditText) this.findViewById(R.id.let_post_title);
        lelContent = (LimitEditorLayout) this.findViewById(R.id.lel_content);
        editTextContent = (NestedEditText) this.findViewById(R.id.et_content);
        rvWorks = (NoScollRecyclerView) this.findViewById(R.id.rv_works);
        tvVipTip = (TextView) this.findViewById(R.id.tv_vip_tip);
        backTitleBar.setOnBackTitleListener(new BackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(BackTitleBar titleBar, TextView tvAction) {
                super.onClickActionText(titleBar, tvAction);
                presenter.onTitleActionClick();
            }
        });
        limitEditTextTitle.setMaxCount(presenter.getPostTitleMaxCount());
        limitEditTextTitle.setLimitMode(presenter.getPostTitleLimitMode());
        lelContent.setMaxCount(presenter.getPostContentMaxCount());
        // A formatter of 0 means there is no string resource, so no formatter is set on the
        // content layout.
        if (presenter.getPostContentMaxCountFormatter() != 0) {
            lelContent.setMaxCountFormatter(getString(presenter.getPostContentMaxCountFormatter()));
        }
        manager = new GridLayoutManager(this, 4);
        rvWorks.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Image items take one of four spans, so four fit in a row; any other adapter,
                // such as the comic serialization list, gets the full row per item.
                return rvWorks.getAdapter() instanceof HeadFootRecyclerAdapter ? 1 : 4;
            }
        });
        rvWorks.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Image cells get left/right offsets by column: 12/3, 9/6, 6/9 and 3/12 dp. Each
                // pair sums to 15 dp, so all four cells shrink equally. The gaps between
                // neighbours come to 3+9, 6+6 and 9+3, which is 12 dp each and matches the 12 dp
                // outer edges. Every cell also gets 15 dp on top.
                if (rvWorks.getAdapter() == adapter) {
                    final int position = parent.getChildAdapterPosition(view);
                    // A child with no adapter position (-1) gives -1 % 4 == -1, matches no branch
                    // and keeps the zero offsets set by super.
                    if (position == 0 || position % 4 == 0) {
                        outRect.set(ScreenUtil.dpToPx(12f), ScreenUtil.dpToPx(15f), ScreenUtil.dpToPx(3f), 0);
                    } else if (position % 4 == 1) {
                        outRect.set(ScreenUtil.dpToPx(9f), ScreenUtil.dpToPx(15f), ScreenUtil.dpToPx(6f), 0);
                    } else if (position % 4 == 2) {
                        outRect.set(ScreenUtil.dpToPx(6f), ScreenUtil.dpToPx(15f), ScreenUtil.dpToPx(9f), 0);
                    } else if (position % 4 == 3) {
                        outRect.set(ScreenUtil.dpToPx(3f), ScreenUtil.dpToPx(15f), ScreenUtil.dpToPx(12f), 0);
                    }
                } else if (rvWorks.getAdapter() instanceof PublishPostComicSerializeAdapter) {
                    // Serialization rows span the full width, so they get equal 12 dp sides.
                    outRect.set(ScreenUtil.dpToPx(12f), ScreenUtil.dpToPx(15f), ScreenUtil.dpToPx(12f), 0);
                }
            }
        });
        setImgAdapter();
        rvWorks.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Runs last, after the image adapter is attached, so the presenter can use getAdapter() or
        // switchAdapter during its own setup.
        presenter.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The presenter writes into the same bundle that super then fills with view state.
        presenter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, while unregistering happens only in
        // onDestroy. The check stops a second register call, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen closes on back only through what the presenter does.
        presenter.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishEvent(SelectComicPostBarEvent event) {
        // Non-Integer data and other codes are ignored; only the publish-success code records the
        // tracking event and closes the screen.
        if (event.getData() instanceof Integer && (Integer) event.getData() == SelectComicPostBarEvent.TYPE_PUBLISH_SUCCESS) {
            UmengTrackUtils.track(UMActionId.UM_201710_52);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipResultEvent(final VipPrice vipPrice) {
        // Any non-null VipPrice switches the hint to its VIP form; the price itself is not read.
        if (vipPrice != null) {
            setVipHint(true);
        }
    }

    /**
     * Grid cell for a chosen image. The delete button removes it and a tap elsewhere previews it,
     * both by adapter position.
     */
    private class PhotoHolder extends BaseRecyclerHolder<ImageItem> implements View.OnClickListener {
        private AppCompatImageView pic;
        private View btnDel;
        /**
         * Pixel size requested for remote thumbnails.
         */
        private int size85 = ScreenUtil.dpToPx(85f);
        private View itemView;

        public PhotoHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            this.itemView = itemView;
            pic = (AppCompatImageView) getView(R.id.img);
            btnDel = getView(R.id.btn_del);
            btnDel.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ImageItem data) {
            super.setData(data);
            // Items without a full remote path load from the local file at path; otherwise the
            // remote URL is requested at 85 dp square. centerCrop fills the cell.
            Glide.with(itemView.getContext()).load(TextUtils.isEmpty(data.getFullQiniuPath()) ? Uri.fromFile(new File(data.path)) : TPUtil.parseImgUrl(data.fullQiniuPath, size85, size85, 0)).centerCrop().into(pic);
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            // Margins are zeroed and the height is wrapped on each bind, because the item
            // decoration supplies the spacing.
            lp.setMargins(0, 0, 0, 0);
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 while the item is being removed or before a pending
            // layout, so such clicks are dropped.
            if (getAdapterPosition() > -1) {
                switch (v.getId()) {
                    case R.id.btn_del:
                        presenter.onDeleteImg(getAdapterPosition());
                        break;
                    default:
                        presenter.onPreviewImg(getAdapterPosition());
                }
            }
        }
    }

    /**
     * Add-button cell. Its label and VIP badge depend on the ImageItem type, and a click asks the
     * presenter to add works of that type.
     */
    private class AddPhotoHolder extends BaseRecyclerHolder<ImageItem> implements View.OnClickListener {

        public View itemView;
        public TextView text;
        public View vipTag;
        private RelativeLayout btnVip;

        public AddPhotoHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            // The field is set to the btn_vip_add child, while the click listener below goes on
            // the whole item view passed in.
            this.itemView = itemView.findViewById(R.id.btn_vip_add);
            btnVip = (RelativeLayout) itemView.findViewById(R.id.btn_vip_view);
            text = (TextView) itemView.findViewById(R.id.text);
            vipTag = itemView.findViewById(R.id.bq_vip);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ImageItem data) {
            super.setData(data);
            switch (data.getType()) {
                case 3:
                    // Type 3 shows the VIP badge only to non-VIP users; every other type hides it.
                    vipTag.setVisibility(presenter.isVip() ? View.GONE : View.VISIBLE);
                    break;
                default:
                    vipTag.setVisibility(View.GONE);
                    break;
            }
            final int btnText;
            // Type 3 gets the serialization label; type 1 and every other type get the photo
            // label.
            switch (data.getType()) {
                case 3:
                    btnText = R.string.add_blog_add_serial;
                    break;
                case 1:
                    btnText = R.string.add_blog_add_photo;
                    break;
                default:
                    btnText = R.string.add_blog_add_photo;
                    break;
            }
            text.setText(btnText);
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) btnVip.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            btnVip.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        }

        @Override
        public void onClick(View v) {
            presenter.onAddWorks(getData().getType());
        }
    }

    /**
     * Builds the image grid adapter with one register that picks, per item, between the add-button
     * layout and the photo layout, then attaches it as the initial adapter.
     */
    private void setImgAdapter() {
        adapter = new HeadFootRecyclerAdapter();
        adapter.addRegister(new AbsRecyclerRegister<ImageItem>(R.layout.view_add_blog_btn, R.layout.view_add_blog_photo) {

            @Override
            public Class getDataClass() {
                return ImageItem.class;
            }

            @Override
            public int getLayoutRes(ImageItem data) {
                // Types 1, 10, 3 and 13 are add buttons; anything else binds as an image, e.g. a
                // type 2 item maps to the photo layout.
                return data.getType() == 1 || data.getType() == 10 || data.getType() == 3 || data.getType() == 13 ? R.layout.view_add_blog_btn : R.layout.view_add_blog_photo;
            }

            @Override
            public BaseRecyclerHolder onCreateHolder(View itemView, int layoutRes) {
                // The holder class follows the layout chosen above, so add buttons and photos
                // never share a holder.
                return layoutRes == R.layout.view_add_blog_btn ? new AddPhotoHolder(itemView, layoutRes) : new PhotoHolder(itemView, layoutRes);
            }
        });
        rvWorks.setAdapter(adapter);
    }

    @Override
    public void setPostTitleEditTextHint(final String hintText) {
        limitEditTextTitle.setHint(hintText);
    }

    @Override
    public void setPostContentEditTextHint(final String hintText) {
        editTextContent.setHint(hintText);
    }

    @Override
    public String getPostTitle() {
        // Trimmed, so whitespace-only input comes back as an empty string.
        return limitEditTextTitle.getEditableText().toString().trim();
    }

    @Override
    public String getPostContent() {
        return editTextContent.getEditableText().toString().trim();
    }

    @Override
    public HeadFootRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public String getPostBarId() {
        // Falls back to an empty id only when there is no intent; with an intent but no extra,
        // getStringExtra returns null.
        return getIntent() != null ? getIntent().getStringExtra("extra_id") : "";
    }

    @Override
    public CheckPublishPostResult getPublishPostCheckData() {
        return getIntent() != null ? (CheckPublishPostResult) getIntent().getParcelableExtra("extra_data") : null;
    }

    @Override
    public int getBelongType() {
        // -1 when the intent or extra is absent; the open helpers pass 0, 1 or 2.
        return getIntent() != null ? getIntent().getIntExtra("extra_type", -1) : -1;
    }

    @Override
    public void switchAdapter(final int type) {
        // Type 1 restores the image grid and type 3 shows the serialization list; other types
        // leave the current adapter in place. The span lookup and item decoration follow whichever
        // adapter is attached.
        switch (type) {
            case 1:
                rvWorks.setAdapter(adapter);
                break;
            case 3:
                if (presenter instanceof PublishPostActivityComicSerializePresenter) {
                    // Created once and reused on later switches rather than rebuilt.
                    if (comicSerializeAdapter == null) {
                        comicSerializeAdapter = new PublishPostComicSerializeAdapter(this, (PublishPostActivityContract.ComicSerializePresenter) presenter);
                    }
                    rvWorks.setAdapter(comicSerializeAdapter);
                }
                break;
        }
    }

    /**
     * 设置连载VIP信息
     *
     * @param isVip VIP或非VIP
     */
    @Override
    public void setVipHint(final boolean isVip) {
        if (builder == null) {
            builder = new HtmlStringBuilder(getResources());
        }
        // Cleared on every call, so switching between the VIP and non-VIP text replaces the old
        // content.
        builder.clear();
        if (!isVip) {
            builder.appendColorStr("#666666", getString(R.string.pro_comment_not_vip_text));
            // The link has an empty URL; the listener below handles the click, and it acts only
            // when the presenter is a ComicSerializePresenter.
            builder.appendLink(getString(R.string.pro_comment_become_vip), "");
            builder.setLinkClickable(tvVipTip, new HtmlStringBuilder.IOnClickLink() {
                @Override
                public void onClickLink(final View view, final String text) {
                    if (presenter instanceof PublishPostActivityContract.ComicSerializePresenter) {
                        ((PublishPostActivityContract.ComicSerializePresenter) presenter).onClickDredgeVip();
                    }
                }
            });
        } else if (presenter instanceof PublishPostActivityContract.ComicSerializePresenter) {
            // For a VIP user with check data, this shows the remaining quota. The expression runs
            // left to right, so the subtraction happens before the concatenation: allowTimes 5 and
            // usedTimes 2 give "3/5". Without check data, or with another presenter type, the tip
            // stays empty.
            final CheckPublishPostResult publishPostCheck = getPublishPostCheckData();
            if (publishPostCheck != null) {
                builder.appendColorStr("#666666", getString(R.string.activity_publish_post_vip_push_works_limit))
                        .appendColorStr("#fc6970", (publishPostCheck.allowTimes - publishPostCheck.usedTimes + "/" + publishPostCheck.allowTimes));
            }
        }
        tvVipTip.setText(builder.build());
    }
}
