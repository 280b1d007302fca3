/*
 * A header view for a comic or play series grade page. It fills the cover, title and counts from a
 * SerialsInfo, shows a featured badge and a ranking medal, and routes a cover tap by
 * classification. Comic opens the comic series editor; Plays opens the drama management screen.
 * The WorksClassify passed to bindData also decides whether the comment count is shown. init must
 * run before bindData, since bindData uses the cached child views.
 */
package com.evneren.gugu.module.works.serials.grade;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.works.SerialsInfo;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class SerialsGradeHeaderView extends FrameLayout {

    /**
     * Indexed by ranking - 1, so ranking 1 picks the first entry and ranking 3 the last.
     */
    private static final int[] ICON_RANKING = new int[]{R.drawable.user_gold, R.drawable.user_silver, R.drawable.user_copper};

    private SimpleDraweeView sdvSerialsCover;
    private TextView tvSerialsTitle;
    private TextView tvLikeNumber;
    private TextView tvViewNumber;
    private TextView tvCommentNumber;
    private ImageView ivSerialsFeatured;
    private ImageView ivSerialsRanking;

    public SerialsGradeHeaderView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SerialsGradeHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SerialsGradeHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SerialsGradeHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here, so the fields are filled before any bindData call.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_works_my_serials_grade_header, this);
        sdvSerialsCover = (SimpleDraweeView) findViewById(R.id.sdv_serials_cover);
        tvSerialsTitle = (TextView) findViewById(R.id.tv_serials_title);
        tvLikeNumber = (TextView) findViewById(R.id.tv_like_number);
        tvViewNumber = (TextView) findViewById(R.id.tv_view_number);
        tvCommentNumber = (TextView) findViewById(R.id.tv_comment_number);
        ivSerialsFeatured = (ImageView) findViewById(R.id.iv_serials_featured);
        ivSerialsRanking = (ImageView) findViewById(R.id.iv_serials_ranking);
    }

    public void bindData(@NonNull final WorksClassify classify,
                         @NonNull final SerialsInfo serialsInfo) {
        sdvSerialsCover.setImageURI(TPUtil.parseImg(serialsInfo.imageCover, 375, 235));
        tvSerialsTitle.setText(serialsInfo.title);
        tvLikeNumber.setText(StringUtils.formatUnit(serialsInfo.likeNumber));
        tvViewNumber.setText(StringUtils.formatUnit(serialsInfo.viewNumber));
        tvCommentNumber.setText(StringUtils.formatUnit(serialsInfo.commentNumber));
        // Only Plays shows the comment count; every other classification hides it.
        tvCommentNumber.setVisibility(classify == WorksClassify.Plays ? VISIBLE : GONE);

        // The badge needs featured to be exactly 1; any other value hides it.
        ivSerialsFeatured.setVisibility(serialsInfo.featured == 1 ? VISIBLE : GONE);
        // Only 0 hides the icon. A value outside 1..3, such as 4 or -1, still shows it without
        // setting an image, so it keeps whatever image it held before.
        ivSerialsRanking.setVisibility(serialsInfo.ranking == 0 ? GONE : VISIBLE);
        // The bounds check stops an out-of-range ranking from indexing past the array; ranking 2
        // maps to index 1.
        if (serialsInfo.ranking > 0 && serialsInfo.ranking <= ICON_RANKING.length) {
            ivSerialsRanking.setImageResource(ICON_RANKING[serialsInfo.ranking - 1]);
        }

        // Subscribed here so the handler can capture the bound classify and serialsInfo.
        RxView.clicks(sdvSerialsCover)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // No id means no screen to open, so the tap is ignored.
                        if (TextUtils.isEmpty(serialsInfo.id)) {
                            return;
                        }
                        // Only Comic and Plays navigate. Any other classification, such as Movie,
                        // ignores the tap.
                        if (classify == WorksClassify.Comic) {
                            ComicSerialsActivity.edit(new ContextProxy(getContext()), serialsInfo.id);
                        } else if (classify == WorksClassify.Plays) {
                            DramaSerialsActivity.openToManage(new ContextProxy(getContext()), serialsInfo.id);
                        }
                    }
                });
    }


}
