/*
 * A header view for a movie series grade page. init inflates a fixed layout and caches its six
 * child views. bindData fills them from a SerialsInfo: the same cover image is requested at two
 * sizes, 375×235 for the wide cover and 180×260 for the poster. Like, view and comment counts go
 * through StringUtils.formatUnit. Tapping the wide cover opens MovieSerialActivity.edit for the
 * series, but only when it has an id. Click events come from RxBinding and are composed with
 * RxUtil's lifecycle binding for this view.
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.works.SerialsInfo;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class MovieSerialsGradeHeaderView extends FrameLayout {

    private SimpleDraweeView sdvSerialsCover;
    private SimpleDraweeView sdvSerialsCoverImg;
    private TextView tvSerialsTitle;
    private TextView tvLikeNumber;
    private TextView tvViewNumber;
    private TextView tvCommentNumber;

    public MovieSerialsGradeHeaderView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MovieSerialsGradeHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MovieSerialsGradeHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MovieSerialsGradeHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here. The lookups below need inflate to have run first, and each id
     * must exist in the layout or the field stays null and bindData fails on it.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_works_my_movie_serials_grade_header, this);
        sdvSerialsCover = (SimpleDraweeView) findViewById(R.id.sdv_serials_cover);
        sdvSerialsCoverImg = (SimpleDraweeView) findViewById(R.id.sdv_serials_cover_img);
        tvSerialsTitle = (TextView) findViewById(R.id.tv_serials_title);
        tvLikeNumber = (TextView) findViewById(R.id.tv_like_number);
        tvViewNumber = (TextView) findViewById(R.id.tv_view_number);
        tvCommentNumber = (TextView) findViewById(R.id.tv_comment_number);
    }

    public void bindData(@NonNull final SerialsInfo serialsInfo) {
        // The two size arguments go to TPUtil.parseImg, so both views load the same source at
        // different dimensions.
        sdvSerialsCover.setImageURI(TPUtil.parseImg(serialsInfo.imageCover, 375, 235));
        sdvSerialsCoverImg.setImageURI(TPUtil.parseImg(serialsInfo.imageCover, 180, 260));
        tvSerialsTitle.setText(serialsInfo.title);
        tvLikeNumber.setText(StringUtils.formatUnit(serialsInfo.likeNumber));
        tvViewNumber.setText(StringUtils.formatUnit(serialsInfo.viewNumber));
        tvCommentNumber.setText(StringUtils.formatUnit(serialsInfo.commentNumber));

        // Subscribed here rather than in init because the handler needs the bound serialsInfo.
        RxView.clicks(sdvSerialsCover)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // A series without an id ignores the tap instead of opening an editor with
                        // nothing to load.
                        if (TextUtils.isEmpty(serialsInfo.id)) {
                            return;
                        }
                        MovieSerialActivity.edit(new ContextProxy(getContext()), serialsInfo.id);
                    }
                });
    }
}
