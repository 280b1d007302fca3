/*
 * Shows one work slot in four states on a single inflated layout: a filled work (setArtData), a
 * waiting placeholder (setEmptyNone), an add button (setEmptyAdd) and a chosen work with a change
 * button (setEmptyAddedData). Each state method sets the visibility of all five areas itself, so
 * they may be called in any order and the last call decides what shows. Type 3 picks the comic
 * label, color and count suffix, and every other type picks the drama ones. Add and change taps
 * reach the OnActionListener, which is read at tap time, and setupTags rebuilds the tag row for
 * each filled state.
 */
package com.evneren.gugu.module.cooperation.apply;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.tag.FlowLayout;
import com.evneren.gugu.data.model.cooperation.ArtInfo;
import com.evneren.gugu.data.model.cooperation.UpdateRate;

import java.util.List;
import java.util.Locale;

public class ApplyArtView extends LinearLayout {

    private View artViewArea;
    private SimpleDraweeView artCover;
    private TextView artCount;
    private TextView artType;
    private TextView artTitle;
    private FlowLayout tagContainer;
    private View addViewArea;
    private TextView addBtnText;
    private View noneViewArea;
    /**
     * Shown only by setEmptyAddedData; a tap asks the listener for another work of the same type.
     */
    private View changeBtn;

    /**
     * May stay null, in which case add and change taps do nothing.
     */
    private OnActionListener mOnActionListener;

    public void setOnActionListener(OnActionListener onActionListener) {
        this.mOnActionListener = onActionListener;
    }

    /**
     * Add and change taps both call onAddComic for type 3 and onAddDrama for any other type.
     */
    public interface OnActionListener {
        void onAddComic();
        void onAddDrama();
    }

    public ApplyArtView(Context context) {
        this(context, null);
    }

    public ApplyArtView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApplyArtView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.component_apply_art_block, this);
        artViewArea = findViewById(R.id.art_area);
        artCover = findViewById(R.id.image);
        artCount = findViewById(R.id.art_num);
        artType = findViewById(R.id.art_type);
        artTitle = findViewById(R.id.title);
        tagContainer = findViewById(R.id.tags);
        addViewArea = findViewById(R.id.add_btn);
        addBtnText = findViewById(R.id.add_btn_text);
        changeBtn = findViewById(R.id.change_btn);
        noneViewArea = findViewById(R.id.no_art);
        // 5 dp gaps between tag views in both directions of the flow.
        tagContainer.setHorizontalSpacing(dp2px(5));
        tagContainer.setVerticalSpacing(dp2px(5));
        // Layout editor preview only: sample data so the design shows a filled block.
        if (isInEditMode()) {
            ArtInfo artInfo = new ArtInfo();
            artInfo.id = "1234";
            artInfo.type = 3;
            artInfo.title = "床前明月光";
            artInfo.count = 2;
            UpdateRate updateRate = new UpdateRate();
            updateRate.color = "#ffb61e";
            updateRate.name = "周更";

            setArtData(artInfo, updateRate);
        }
    }

    /**
     * Filled state for the user's own work: the tags include the update rate badge, and no change
     * button is shown.
     */
    public void setArtData(@NonNull final ArtInfo artInfo, @NonNull UpdateRate updateRate) {
        artViewArea.setVisibility(VISIBLE);
        addViewArea.setVisibility(GONE);
        tagContainer.setVisibility(VISIBLE);
        changeBtn.setVisibility(GONE);
        noneViewArea.setVisibility(GONE);

        // The cover is loaded only outside the editor preview, requested through TPUtil.parseImg
        // with 140 and 89, the same ratio ApplyArtGroupView uses to center its icon.
        if (!isInEditMode())
            artCover.setImageURI(TPUtil.parseImg(artInfo.cover, 140, 89));
        // Any type other than 3, including unknown ones, is shown as drama; a count of 2 reads
        // "2话" for type 3 and "2章" otherwise.
        if (artInfo.type == 3) {
            artType.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.color_fc6970));
            artType.setText("漫画");
            artCount.setText(String.format(Locale.CHINA, "%d话", artInfo.count));
        } else {
            artType.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.color_ffc440));
            artType.setText("对话剧");
            artCount.setText(String.format(Locale.CHINA, "%d章", artInfo.count));
        }

        artTitle.setTextColor(
                ContextCompat.getColor(getContext(), R.color.color_222222));
        artTitle.setText(artInfo.title);

        // updateRate is passed on to setupTags, which skips the badge if it is null or reports
        // isNull.
        setupTags(updateRate, artInfo.tags);
    }

    /**
     * Placeholder state: only the type label and a grey fixed title change, and the cover and
     * count text keep whatever an earlier state set.
     */
    public void setEmptyNone(int type) {
        noneViewArea.setVisibility(View.VISIBLE);
        addViewArea.setVisibility(GONE);
        artViewArea.setVisibility(GONE);
        tagContainer.setVisibility(GONE);
        changeBtn.setVisibility(GONE);

        if (type == 3) {
            artType.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.color_fc6970));
            artType.setText("漫画");
        } else {
            artType.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.color_ffc440));
            artType.setText("对话剧");
        }
        artTitle.setTextColor(
                ContextCompat.getColor(getContext(), R.color.color_999999));
        artTitle.setText("等待合作");
    }

    /**
     * type is captured by the click listener, so a later call with another type replaces the
     * listener and its routing. Example: setEmptyAdd(13) puts the drama label in the title and
     * button text, and a tap calls onAddDrama.
     */
    public void setEmptyAdd(final int type) {
        addViewArea.setVisibility(VISIBLE);
        addViewArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 3) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onAddComic();
                    }
                } else {
                    if (mOnActionListener != null) {
                        mOnActionListener.onAddDrama();
                    }
                }
            }
        });
        noneViewArea.setVisibility(View.GONE);
        artViewArea.setVisibility(GONE);
        tagContainer.setVisibility(GONE);
        changeBtn.setVisibility(GONE);

        if (type == 3) {
            artType.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.color_fc6970));
            artType.setText("漫画");
        } else {
            artType.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.color_ffc440));
            artType.setText("对话剧");
        }
        artTitle.setTextColor(
                ContextCompat.getColor(getContext(), R.color.color_999999));
        artTitle.setText("我的合作" + (type == 3 ? "漫画" : "对话剧"));

        addBtnText.setText((type == 3 ? "漫画" : "对话剧") + "连载");
    }

    /**
     * Chosen-work state: like setArtData, but with the change button shown and no update rate
     * badge.
     */
    public void setEmptyAddedData(@NonNull final ArtInfo artInfo) {
        artViewArea.setVisibility(View.VISIBLE);
        addViewArea.setVisibility(GONE);
        noneViewArea.setVisibility(View.GONE);
        tagContainer.setVisibility(VISIBLE);
        changeBtn.setVisibility(VISIBLE);
        // The change button asks for the same type again, so the user can pick a different work of
        // that kind.
        changeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (artInfo.type == 3) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onAddComic();
                    }
                } else {
                    if (mOnActionListener != null) {
                        mOnActionListener.onAddDrama();
                    }
                }
            }
        });

        if (!isInEditMode())
            artCover.setImageURI(TPUtil.parseImg(artInfo.cover, 140, 89));
        if (artInfo.type == 3) {
            artCount.setText(String.format(Locale.CHINA, "%d话", artInfo.count));
            artType.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.color_fc6970));
            artType.setText("漫画");
        } else {
            // For drama the count here comes from playsCount, while setArtData uses count.
            artCount.setText(String.format(Locale.CHINA, "%d章", artInfo.playsCount));
            artType.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.color_ffc440));
            artType.setText("对话剧");
        }
        artTitle.setTextColor(
                ContextCompat.getColor(getContext(), R.color.color_222222));
        artTitle.setText(artInfo.title);

        setupTags(null, artInfo.tags);
    }

    /**
     * Converts dp to pixels, truncating toward zero: 5 dp at density 2.75 is 13.75, which gives
     * 13.
     */
    protected int dp2px(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    /**
     * Clears the container first so repeated state changes do not stack tags; the update rate
     * badge, when present, comes before the plain tags, and a null or empty tag list adds nothing.
     */
    private void setupTags(@Nullable UpdateRate updateRate, List<String> tags) {
        tagContainer.removeAllViews();

        if (updateRate != null && !updateRate.isNull()) {
            View updateView = createUpdateRateView(updateRate);
            tagContainer.addView(updateView);
        }

        if (tags != null && !tags.isEmpty()) {
            for (String tag : tags) {
                View tagView = createTagView(tag);
                tagContainer.addView(tagView);
            }
        }

    }

    /**
     * Plain tag: 11 sp text, 6 dp side padding, and a fixed 18 dp height with wrapping width on a
     * bordered background.
     */
    private View createTagView(String tag) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(11);
        textView.setText(tag);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp2px(6), 0, dp2px(6), 0);
        textView.setBackgroundResource(R.drawable.shape_rect_round_bg_ffffff_border_1px_fc6970);
        textView.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(18)));
        return textView;
    }

    private View createUpdateRateView(@NonNull UpdateRate updateRate) {
        TextView textView = new TextView(getContext());
        textView.setText(updateRate.name);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp2px(6), 0, dp2px(6), 0);
        textView.setTextSize(11);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // A 9 dp radius is half the 18 dp height, so the badge ends are fully rounded.
        gradientDrawable.setCornerRadius(dp2px(9));
        gradientDrawable.setColor(parseColor(updateRate.color));
        ViewCompat.setBackground(textView, gradientDrawable);
        textView.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(18)));

        return textView;
    }

    /**
     * Falls back to the default color when the string is null or empty, or when Color.parseColor
     * rejects it by throwing; for example "#ffb61e" parses, while "abc" gives the default.
     */
    private int parseColor(String color) {
        int defaultColor = Color.parseColor("#58c6fb");
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultColor;
    }
}
