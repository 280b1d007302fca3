/*
 * Shows one question: an image list inside a corner container, the answer options, and a single
 * button that first confirms and then moves on. The button follows a small state machine. It stays
 * disabled until OptionContainer reports a selected option, is then enabled to confirm, which runs
 * judge() and passes the result to onClickSure, and, when more questions remain, enters the next
 * state, whose click calls onClickNextQuestion. setQuestionData fills the options and images, and
 * getTotalHeightWithoutOptionContainer lets callers size the options area from fixed layout
 * heights.
 */
package com.evneren.gugu.module.school.question.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.question.QuestionEntity;
import com.evneren.gugu.data.model.question.QuestionImageEntity;
import com.evneren.lib.core.app.DisplayUtils;

import java.util.List;

public class QuestionView extends LinearLayout {

    private OnNextQuestionClickListener onQuestionBtnClickListener;
    private BaseRecyclerAdapter mAdapter;

    //按钮状态
    /**
     * 默认，不可点击
     */
    private static final int STATE_DISABLED = -1;
    /**
     * 选择了答案，可点击
     */
    private static final int STATE_ENABLED = -2;
    /**
     * 下一题
     */
    private static final int STATE_NEXT = -3;

    private CornerView corner_container;
    private RecyclerView rv_img_container;
    private OptionContainer option_container;
    private TextView btn_sure_and_next;
    private ScrollView scroll_view;

    /**
     * Holds one of the three private STATE_ codes; the click handler and the option callbacks move
     * it between them.
     */
    private int btnStatus = STATE_DISABLED;
    /**
     * When false, confirming leaves the button in STATE_ENABLED instead of switching it to next.
     */
    private boolean hasMoreQuestion = true;
    private Context mContext;

    public QuestionView(Context context) {
        this(context, null);
    }

    public QuestionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_question, this);
        corner_container = (CornerView) findViewById(R.id.corner_container);
        rv_img_container = (RecyclerView) findViewById(R.id.rv_img_container);
        rv_img_container.setLayoutManager(new LinearLayoutManager(mContext));
        option_container = (OptionContainer) findViewById(R.id.option_container);
        btn_sure_and_next = (TextView) findViewById(R.id.btn_sure_and_next);
        // Starts disabled, matching STATE_DISABLED, until an option is selected.
        btn_sure_and_next.setEnabled(false);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);

        btn_sure_and_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnStatus == STATE_ENABLED) {
                    // onClickSure is called without a null check, so the listener must be set
                    // before the first confirm; judge() also locks the options against further
                    // taps.
                    onQuestionBtnClickListener.onClickSure(option_container.judge());
                    if (hasMoreQuestion) {
                        // Only the status and text change; the button is still enabled from the
                        // selection, so the next click reaches nextQuestion.
                        btnStatus = STATE_NEXT;
                        btn_sure_and_next.setText(getContext().getString(R.string.question_view_next));
                    }
                } else if (btnStatus == STATE_NEXT) {
                    nextQuestion();
                }
            }
        });

        option_container.setOnSelectOptionListener(new OptionContainer.OnSelectOptionListener() {
            @Override
            public void onSelectChanging(int selectedIndex, boolean isSelected) {
                btnStatus = STATE_DISABLED;
                btn_sure_and_next.setEnabled(false);
            }

            @Override
            public void onSelectFinished(int selectedIndex, boolean isSelected) {
                // Deselecting the only selected row sends isSelected false, which disables
                // confirming again.
                if (isSelected) {
                    btnStatus = STATE_ENABLED;
                    btn_sure_and_next.setEnabled(true);
                } else {
                    btnStatus = STATE_DISABLED;
                    btn_sure_and_next.setEnabled(false);
                }
            }
        });
    }

    private void nextQuestion() {
        if (onQuestionBtnClickListener != null) {
            onQuestionBtnClickListener.onClickNextQuestion();
        }
    }

    public RecyclerView getRecyclerView() {
        return rv_img_container;
    }

    /**
     * 设置题图
     */
    private void setImages(@Nullable List<QuestionImageEntity> imgList) {
        // With no images the whole corner container is hidden, which also drops its height from
        // getTotalHeightWithoutOptionContainer.
        if (imgList != null && imgList.size() != 0) {
            mAdapter = new BaseRecyclerAdapter();
            mAdapter.addDataList(imgList);
            mAdapter.addRegister(new ImgRvRegister(R.layout.item_bitmap_container));
            rv_img_container.setAdapter(mAdapter);
        } else {
            corner_container.setVisibility(GONE);
        }
    }

    public int getTotalHeightWithoutOptionContainer() {
        // Sums fixed layout heights in pixels, adding the corner height only while it is visible;
        // e.g. a 400px corner, 70dp converting to 140px and a 100px button give 640, or 240
        // without images. Call it after setQuestionData, since setImages may hide the corner.
        if (corner_container.getVisibility() != GONE) {
            return corner_container.getLayoutParams().height /* corner容器的高度 */
                    + ScreenUtil.dpToPx(70.0F) /* corner容器与bat之间的距离 + bat高度 */
                    + btn_sure_and_next.getLayoutParams().height /* 底部按钮的高度 */;
        } else {
            return ScreenUtil.dpToPx(70.0F) /* corner容器与bat之间的距离 + bat高度 */
                    + btn_sure_and_next.getLayoutParams().height /* 底部按钮的高度 */;
        }
    }

    /**
     * 设置数据源
     */
    public void setQuestionData(QuestionEntity questionEntity) {
        option_container.setOptionData(questionEntity.getAnswerList());
        setImages(questionEntity.getImageList());
    }

    public void setOnQuestionBtnClickListener(OnNextQuestionClickListener onQuestionBtnClickListener) {
        this.onQuestionBtnClickListener = onQuestionBtnClickListener;
    }

    public void setHasMoreQuestion(boolean hasMoreQuestion) {
        this.hasMoreQuestion = hasMoreQuestion;
    }

    /**
     * Stores the code, then updates enabled state and text; a value other than the three codes is
     * stored but leaves the button untouched.
     */
    public void setBtnStatus(int btnStatus) {
        this.btnStatus = btnStatus;
        invalidateBtnStatus();
    }

    private void invalidateBtnStatus() {
        switch (btnStatus) {
            case STATE_ENABLED:
                btn_sure_and_next.setEnabled(true);
                btn_sure_and_next.setText(getContext().getString(R.string.question_view_sure));
                break;

            case STATE_DISABLED:
                btn_sure_and_next.setEnabled(false);
                btn_sure_and_next.setText(getContext().getString(R.string.question_view_sure));
                break;

            case STATE_NEXT:
                btn_sure_and_next.setEnabled(true);
                btn_sure_and_next.setText(getContext().getString(R.string.question_view_next));
                break;
            default:
                break;
        }
    }

    public ScrollView getOptionContainerScrollView() {
        return scroll_view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnNextQuestionClickListener {
        void onClickSure(boolean isRight);

        void onClickNextQuestion();
    }

    /**
     * Binds QuestionImageEntity items to BitmapViewHolder; getLayoutRes ignores the item and
     * always returns the image item layout.
     */
    class ImgRvRegister extends AbsRecyclerRegister<QuestionImageEntity> {

        public ImgRvRegister(@LayoutRes int layoutRes) {
            super(layoutRes);
        }

        @Override
        public Class<? extends QuestionImageEntity> getDataClass() {
            return QuestionImageEntity.class;
        }

        @Override
        public BitmapViewHolder onCreateHolder(View itemView, int viewType) {
            return new BitmapViewHolder(itemView, viewType);
        }

        @Override
        public int getLayoutRes(QuestionImageEntity item) {
            return R.layout.item_bitmap_container;
        }
    }

    class BitmapViewHolder extends BaseRecyclerHolder<QuestionImageEntity> {

        SimpleDraweeView iv_question_img;

        public BitmapViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            iv_question_img = (SimpleDraweeView) getView(R.id.iv_question_img);
        }

        @Override
        public void setData(QuestionImageEntity data) {
            super.setData(data);
            // A zero width or height would leave the aspect ratio undefined, so such an image is
            // not loaded.
            if (data.getMaxWidth() == 0 || data.getMaxHeight() == 0) {
                return;
            }
            // The target width is the DisplayUtils width minus 30, and the height follows the
            // image's ratio; e.g. an 800×400 image gives a ratio of 2.0, so a width of 345 gives a
            // height of 172 after truncation.
            int oldWidth = DisplayUtils.getWidthDp() - 30;
            float aspectRatio = (float) data.getMaxWidth() / data.getMaxHeight();
            iv_question_img.setAspectRatio(aspectRatio);

            int oldHeight = (int) (oldWidth / aspectRatio);
            // The computed size is passed to QiniuUtil.fixQiniuServerUrl together with the image
            // url.
            iv_question_img.setImageURI(QiniuUtil.fixQiniuServerUrl(data.getUrl(), oldWidth, oldHeight));
        }
    }
}
