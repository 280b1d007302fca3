/*
 * Lists the user's series groups and single works from one request and lets the user pick a work
 * to submit as homework or to add for guidance, depending on mType. The request is built lazily in
 * onResume and sent again on every resume, on pull-to-refresh and on retry. Its callback refills
 * the adapter with groups first and then works. ViewHolder fills both kinds of row, and the item
 * decoration draws a sticky section header from the title text of the first visible holder.
 * Tapping a work calls the API chosen by mType and closes with RESULT_OK on success. Tapping a
 * group passes its group id, mType and mTutorID to GuideComicListActivityController.open.
 */
package com.evneren.gugu.modules.tribe.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.tribe.api.AddGuidanceApi;
import com.evneren.gugu.modules.tribe.api.TribeApi;
import com.evneren.gugu.modules.tribe.controller.GuideComicListActivityController;
import com.evneren.gugu.modules.tribe.domain.Homework;
import com.evneren.gugu.modules.tribe.domain.SerializeComic;

import java.util.List;

/**
 * 选择作品列表
 */
public class GuideSerializeComicListActivity extends BaseActivity {

    private ChuManRefreshLayout    mSwipeRefreshLayout;
    private RecyclerView           mRecyclerViewContent;
    private BackTitleBar           mBackTitleBar;
    private HeadFootRecyclerAdapter mAdapter;
    private Request                mRequest;
    /**
     * Number of groups in the last load. Groups are added before works, so this is also the
     * adapter position of the first Homework row.
     */
    private int                    mSerializeComicSize;
    /**
     * Read from "extra_type" and defaults to 0. With 0 a tapped work is submitted as homework, and
     * with 1 it is added for guidance; any other value ignores taps on works.
     */
    private int                    mType;
    private String                 mTutorID;
    /**
     * Created on the first guidance tap and reused afterwards, so its callback stays bound to this
     * activity.
     */
    private AddGuidanceApi         mAddGuidanceApi;
    private Paint                  mBackgroundPaint;
    private Paint                  mTextPaint;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a screen started with request code 1017 reports success, this screen also returns
        // RESULT_OK and closes, passing the outcome on to its own caller.
        if (requestCode == 1017 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_tutor_record);
        mSwipeRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.srl_content);
        mRecyclerViewContent = (RecyclerView) findViewById(R.id.rv_content);
        // The title bar is taken as the first child of the refresh layout's parent, so the layout
        // must keep it in that position.
        mBackTitleBar = (BackTitleBar) ((LinearLayout) mSwipeRefreshLayout.getParent()).getChildAt(0);
        mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {

            @Override
            public void onRefresh() {
                // Refreshing after 500 ms calls onResume directly, which resends the same
                // mRequest.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onResume();
                    }
                }, 500);
            }
        });
        mAdapter = new HeadFootRecyclerAdapter();

        // Both registers use the same layout and ViewHolder class; the holder branches on the data
        // type in setData.
        mAdapter.addRegister(new AbsRecyclerRegister<SerializeComic>(R.layout.recyclerview_guide_comic_item) {
            @Override
            public Class<? extends SerializeComic> getDataClass() {
                return SerializeComic.class;
            }

            @Override
            public int getLayoutRes(SerializeComic data) {
                return R.layout.recyclerview_guide_comic_item;
            }

            @Override
            public BaseRecyclerHolder<SerializeComic> onCreateHolder(View root, int layout) {
                return new ViewHolder(root, layout);
            }
        });
        mAdapter.addRegister(new AbsRecyclerRegister<Homework>(R.layout.recyclerview_guide_comic_item) {
            @Override
            public Class<? extends Homework> getDataClass() {
                return Homework.class;
            }

            @Override
            public int getLayoutRes(Homework data) {
                return R.layout.recyclerview_guide_comic_item;
            }

            @Override
            public BaseRecyclerHolder<Homework> onCreateHolder(View root, int layout) {
                return new ViewHolder(root, layout);
            }
        });
        mRecyclerViewContent.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        mRecyclerViewContent.setAdapter(mAdapter);
        mRecyclerViewContent.setBackgroundResource(R.color.color_f2f2f2);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(getResources().getColor(R.color.color_ffffff));
        mTextPaint = new Paint();
        mTextPaint.setColor(getResources().getColor(R.color.color_222222));
        mTextPaint.setTextSize(ScreenUtil.dpToPx(14));
        mTextPaint.setAntiAlias(true);
        mRecyclerViewContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Half of dpToPx(1) using integer division. For example, 3 px per dp gives 3/2 = 1 px,
            // and 1 px per dp gives 0.
            final int size0d5 = ScreenUtil.dpToPx(1) / 2;
            final int size10  = ScreenUtil.dpToPx(10);
            final int titleHeight = ScreenUtil.dpToPx(44);
            // Baseline that centres 14dp text in the 44dp header and then lifts it by a tenth of
            // the text size. At 1 px per dp this is 44 - 15 - 1.4 = 27.6.
            final float textY = titleHeight - (titleHeight - ScreenUtil.dpToPx(14)) / 2 - ScreenUtil.dpToPx(14) * 0.1f;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                // The last group row gets a 10dp gap when the next row holds a Homework, which
                // separates the two sections. Every other row gets the thin divider gap.
                if (mAdapter.getDataByPosition(position) instanceof SerializeComic) {
                    if (mAdapter.getDataByPosition(position + 1) instanceof Homework) {
                        outRect.set(0, 0, 0, size10);
                    } else {
                        outRect.set(0, 0, 0, size0d5);
                    }
                }  else {
                    outRect.set(0, 0, 0, size0d5);
                }
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                // Sticky header: the white bar and the label of the first visible row are drawn
                // over the list's top edge after the children are drawn.
                int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
                if (position != RecyclerView.NO_POSITION) {
                    View view = parent.findViewHolderForAdapterPosition(position).itemView;
                    boolean flag = false;
                    String tag = getTag(position);
                    if (tag != null) {
                        // When the next row carries a different label and the first row's bottom
                        // has moved above the header height, the canvas is shifted up so the next
                        // section pushes the header out. For example, top -100 and height 130 give
                        // a bottom of 30, so the shift is 30 - 44 = -14.
                        if (getTag(position + 1) != null && !tag.equals(getTag(position + 1)) && (view.getHeight() + view.getTop()) < titleHeight) {
                            c.save();
                            flag = true;
                            c.translate(0, view.getHeight() + view.getTop() - titleHeight);
                        }
                        c.drawRect(parent.getLeft(), parent.getTop(), parent.getRight(), parent.getTop() + titleHeight, mBackgroundPaint);
                        c.drawText(tag, TPUtil.IMAGE_SIZE_12, textY, mTextPaint);
                        if (flag) {
                            c.restore();
                        }
                    }
                }
            }
        });
        mAdapter.setEmpty(0, 0, 0);
        // Retry resends mRequest. The request is created in onResume, which runs before any user
        // interaction.
        mAdapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                mRequest.sendRequest();
            }
        });
        // Without extras, mType stays 0 and mTutorID stays null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mType = getIntent().getExtras().getInt("extra_type", 0);
            mTutorID = getIntent().getExtras().getString("extra_user_id");
        }
        if (mType == 0) mBackTitleBar.setTitle(R.string.submit_homework);
        else mBackTitleBar.setTitle(R.string.activity_guide_comic_list_title);
    }

    /**
     * Returns the title text of the attached ViewHolder at this adapter position, or null if that
     * row is not laid out or uses a different holder. setData sets the text even when the title
     * view is GONE, so every row carries its section label.
     */
    public String getTag(int position) {
        if (mRecyclerViewContent.findViewHolderForAdapterPosition(position) != null) {
            RecyclerView.ViewHolder viewHolder = mRecyclerViewContent.findViewHolderForAdapterPosition(position);
            if (viewHolder instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) mRecyclerViewContent.findViewHolderForAdapterPosition(position);
                return holder.getTextViewTitle().getText().toString();
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built only once. Its success callback clears the adapter before adding data, so each
        // send replaces the list instead of appending to it.
        if (mRequest == null) {
            mRequest = Request.build("?m=Api&c=Tribe&a=get_my_comic_list")
                    .setMethod(0)
                    .setRequestCallback(new RequestCallback(this) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            mAdapter.clearData();
                            // Groups fill positions 0 to size-1 and works follow them. With 3
                            // groups and 5 works, the works sit at positions 3 to 7 and the works
                            // title shows on position 3.
                            List<SerializeComic> groupList = result.getSuccessList(new TypeToken<List<SerializeComic>>(){}.getType(), "group_list");
                            mSerializeComicSize = groupList.size();
                            mAdapter.addDataList(groupList);
                            List<Homework> comicList = result.getSuccessList(new TypeToken<List<Homework>>(){}.getType(), "comic_list");
                            mAdapter.addDataList(comicList);
                            // An empty result puts the adapter in empty state 2. Failure uses
                            // state 1.
                            if (mAdapter.getSrcDataCount() == 0) {
                                mAdapter.setEmpty(2, 0, 0);
                            } else mAdapter.cancelEmpty();
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            mAdapter.setEmpty(1, 0, 0);
                        }
                    });
        }
        mRequest.sendRequest();
    }

    /**
     * A single holder serves both SerializeComic and Homework rows. It stores the row's data as
     * the itemView tag so that onClick can read it back.
     */
    private class ViewHolder extends BaseRecyclerHolder implements View.OnClickListener{
        private SimpleDraweeView mImg;
        private TextView mTextViewName;
        private TextView mTextViewTitle;

        public ViewHolder(View root, int layout) {
            super(root, layout);
            mImg = (SimpleDraweeView) itemView.findViewById(R.id.imageViewImage);
            mTextViewName = (TextView) itemView.findViewById(R.id.textViewName);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            itemView.setOnClickListener(this);
        }

        public TextView getTextViewTitle() {
            return mTextViewTitle;
        }

        @Override
        public void setData(Object data) {
            super.setData(data);
            itemView.setTag(data);
            if (data instanceof Homework) {
                Homework comic = (Homework) data;
                mImg.setImageURI(TPUtil.parseImg(comic.getTitle_image(), 112, 71));
                mTextViewName.setText(comic.getTitle());
                mTextViewTitle.setText(R.string.activity_guide_comic_list_comic_title);
                // The works title shows only on the first Homework row. That row is at
                // mSerializeComicSize when groups exist and at 0 when there are none.
                if (mSerializeComicSize > 0) {
                    mTextViewTitle.setVisibility(getAdapterPosition() == mSerializeComicSize ? View.VISIBLE : View.GONE);
                } else {
                    mTextViewTitle.setVisibility(getAdapterPosition() == 0 ? View.VISIBLE : View.GONE);
                }
            } else if (data instanceof SerializeComic) {
                SerializeComic serializeComic = (SerializeComic) data;
                mImg.setImageURI(TPUtil.parseImg(serializeComic.getTitle_image(), 112, 71));
                mTextViewName.setText(serializeComic.getName());
                mTextViewTitle.setText(R.string.activity_guide_comic_list_serialize_title);
                // The groups title shows only on row 0, because groups always come first.
                mTextViewTitle.setVisibility(getAdapterPosition() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof  Homework) {
                Homework data = (Homework) v.getTag();
                // Any mType other than 0 or 1 makes a tap on a work do nothing.
                switch (mType) {
                    case 0:
                        addHomeWork(data);
                        break;
                    case 1:
                        addGuidance(data);
                        break;
                }
            } else if (v.getTag() instanceof SerializeComic) {
                SerializeComic serializeComic = (SerializeComic) v.getTag();
                GuideComicListActivityController.open(GuideSerializeComicListActivity.this, serializeComic.getGroup_id(), mType, mTutorID);
            }
        }

        /**
         * The loading dialog is shown after the call is made. On success it is dismissed and the
         * screen closes with RESULT_OK; on failure the dialog is only dismissed and the screen
         * stays open.
         */
        private void addGuidance(Homework data) {
            if (mAddGuidanceApi == null) {
                mAddGuidanceApi = new AddGuidanceApi(GuideSerializeComicListActivity.this, new IStatusCallback() {
                    @Override
                    public void onSuccess() {
                        mAddGuidanceApi.dismissLoadingDialog();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        mAddGuidanceApi.dismissLoadingDialog();
                    }
                });
            }
            mAddGuidanceApi.addGuidance(data.getComic_id());
            mAddGuidanceApi.showLoadingDialog();
        }

        /**
         * Sends mTutorID together with the comic id as a string. Success closes the screen with
         * RESULT_OK, and failure leaves the screen as it is.
         */
        private void addHomeWork(Homework data) {
            TribeApi.submitHomework(mTutorID, String.valueOf(data.getComic_id()), new StatusLoadingCallback(GuideSerializeComicListActivity.this) {
                @Override
                public void onSuccess() {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFail(String msg) {

                }
            });
        }
    }
}
