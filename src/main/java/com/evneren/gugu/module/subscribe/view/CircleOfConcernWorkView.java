/*
 * Draws a shared work as a card with an image, a title, an owner line and a type label, on a light
 * grey background with 15dp bottom padding. The constructor inflates the layout and looks up the
 * children, so setUiData may be called at once. setItemWorkListener may be called before or after
 * setUiData, because the click handler reads the listener only when a click happens. setUiData
 * picks the placeholder and failure images, the image height and the label from the object type,
 * with types 21 and 22 treated as the tall banner case.
 */
package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.works.ShareObj;

public class CircleOfConcernWorkView extends RelativeLayout {

    private SimpleDraweeView img;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvMark;
    private OnItemWorkListener itemWorkListener;

    public CircleOfConcernWorkView(Context context) {
        this(context, null);
    }

    public CircleOfConcernWorkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleOfConcernWorkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_f2f2f2));
        inflate(context, R.layout.view_circle_of_concern_work, this);
        onViewCreated();
    }

    @CallSuper
    private void onViewCreated() {
        img = (SimpleDraweeView) findViewById(R.id.img);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvMark = (TextView) findViewById(R.id.tv_mark);
        // The padding is in pixels from dp2px; for example, 15dp at density 3 gives 45.
        setPadding(0, 0, 0, dp2px(15));
    }

    public void setItemWorkListener(OnItemWorkListener itemWorkListener) {
        this.itemWorkListener = itemWorkListener;
    }

    @CallSuper
    public void setUiData(@Nullable final ShareObj item) {
        // A null item returns early and leaves the card showing whatever it was bound to before.
        if (item == null) {
            return;
        }

        // Types 21 and 22 use one placeholder, 13 and 14 another, and every other type a third.
        // The same drawable serves for both loading and failure.
        boolean isBanner = (item.getObjType() == 22 || item.getObjType() == 21);
        if (isBanner) {
            img.getHierarchy().setFailureImage(R.drawable.pic_morentu);
            img.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
        } else {
            if (item.getObjType() == 14 || item.getObjType() == 13) {
                img.getHierarchy().setFailureImage(R.drawable.mrt);
                img.getHierarchy().setPlaceholderImage(R.drawable.mrt);
            } else {
                img.getHierarchy().setFailureImage(R.drawable.img5);
                img.getHierarchy().setPlaceholderImage(R.drawable.img5);
            }
        }
        // The banner case is 162dp tall and every other case 71dp. The size requested from
        // parseImg uses the same dp heights with a width of 112, so the fetched image fits the
        // slot.
        ViewGroup.LayoutParams params = img.getLayoutParams();
        if (isBanner) {
            params.height = ScreenUtil.dpToPx(162);
            img.setLayoutParams(params);
            img.setImageURI(TPUtil.parseImg(item.getObjImg(), 112, 162));
        } else {
            params.height = ScreenUtil.dpToPx(71);
            img.setLayoutParams(params);
            img.setImageURI(TPUtil.parseImg(item.getObjImg(), 112, 71));
        }
        // Types without their own label fall through to a fixed literal text.
        switch (item.getObjType()) {
            case 3:
            case 4:
                tvMark.setText(getResources().getString(R.string.serials_comic));
                break;
            case 13:
            case 14:
                tvMark.setText(getResources().getString(R.string.movie_tab_drama));
                break;
            case 21:
            case 22:
                tvMark.setText(getResources().getString(R.string.comic_drama));
                break;
            default:
                tvMark.setText("新版内容");
                break;
        }
        tvContent.setText(item.getObjOwner());
        tvTitle.setText(item.getObjTitle());
        ((View) img.getParent()).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after this bind
                // still receives the click. The click area is the image's parent, not the image
                // alone.
                if (itemWorkListener != null) {
                    itemWorkListener.onClickWork(item);
                }
            }
        });
    }

    /**
     * Same conversion as in CircleOfConcernTextView: dp times the display density, truncated to an
     * int.
     */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Receives a click on the card along with the ShareObj that was bound when the click handler
     * was set.
     */
    public interface OnItemWorkListener {
        void onClickWork(@Nullable final ShareObj item);
    }
}
