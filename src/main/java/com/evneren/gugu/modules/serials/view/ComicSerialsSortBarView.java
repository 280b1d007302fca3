/*
 * A white bar forced to 40dp tall that shows a title, a sort toggle and a select/delete button
 * above a comic collection list. Callers flip the sort label between two directions, call
 * setEditMode to swap in the plain sort icon and reveal the delete button, and step that button
 * through three states with setDeleteState. The view keeps no state of its own: every setter just
 * restyles its text views, and callers attach listeners through the getters.
 */
package com.evneren.gugu.modules.serials.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;

public class ComicSerialsSortBarView extends RelativeLayout {

    private TextView tvSort;

    private TextView tvDelete;

    private TextView tvTitle;

    /**
     * Values for setDeleteState; any other int leaves the delete button as it is.
     */
    public static final int COMIC_SERIALS_DELETE_MODE_NORMAL = 0;

    public static final int COMIC_SERIALS_DELETE_MODE_SELECTING = 1;

    public static final int COMIC_SERIALS_DELETE_MODE_TO_DELETE = 2;

    public ComicSerialsSortBarView(Context context) {
        super(context);
        // Each constructor calls initView itself rather than chaining, so the layout is inflated
        // once per instance.
        initView();
    }

    public ComicSerialsSortBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ComicSerialsSortBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.item_comic_serials_sort, this);
        tvSort = (TextView) findViewById(R.id.tv_sort);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        tvTitle= (TextView) findViewById(R.id.textViewTitle);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            // On attach the height is overwritten to 40dp whatever the layout declared; without
            // layout params nothing changes.
            layoutParams.height = ScreenUtil.dpToPx(getResources(), 40f);
            setLayoutParams(layoutParams);
        }
    }

    /**
     * true shows the descending icon and label, false the ascending ones.
     */
    public void setSortBarStatus(boolean isDesc) {
        if (isDesc) {
            tvSort.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort_desc, 0, 0, 0);
            tvSort.setText(R.string.serials_daoxu);
        } else {
            tvSort.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort_asc, 0, 0, 0);
            tvSort.setText(R.string.serials_shunxu);

        }
    }

    /**
     * Nothing in this class hides the delete button again once it is shown.
     */
    public void setEditMode() {
        tvSort.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_paixu_40, 0, 0, 0);
        tvSort.setText(R.string.orderby);

        tvDelete.setVisibility(VISIBLE);

    }
    public void setDeleteState(int state) {
        // The normal state offers selecting in color_999999, while the selecting and to-delete
        // states share color_fc6970.
        if (state == COMIC_SERIALS_DELETE_MODE_NORMAL) {

            tvDelete.setText(getResources().getString(R.string.btnselect));

            tvDelete.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));

        } else if (state == COMIC_SERIALS_DELETE_MODE_SELECTING) {
            tvDelete.setText(getResources().getString(R.string.common_cancel));
            tvDelete.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));


        } else if (state == COMIC_SERIALS_DELETE_MODE_TO_DELETE) {
            tvDelete.setText(getResources().getString(R.string.btndel));
            tvDelete.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));


        }
    }

    public void setTitle(String title, int color){
        // color is a resolved color value, not a resource id.
        tvTitle.setText(title);
        tvTitle.setTextColor(color);
    }


    public TextView getSortTextView() {
        return tvSort;
    }
    public TextView getDeleteTextView () {
        return tvDelete;
    }


}
