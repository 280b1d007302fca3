/*
 * A strip of text tabs inside a horizontal scroll view, with exactly one tab styled as selected.
 * init builds the scroll view and the LinearLayout, then setTabData creates one equally weighted
 * TextView per name and selects index 0. Selecting resets every tab to its normal look and plain
 * name from arrayTab, then gives the chosen tab the selected background, colour and a leading
 * icon, and notifies the listener. Each tab's index is stored in its tag and used to look up its
 * name and image.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class TabTextActionBarView extends FrameLayout{

    private LinearLayout tabLinearLayout;
    /**
     * These defaults are shown until setTabData is called again. When an image array is given, it
     * must match this array's length.
     */
    protected String[] arrayTab = new String[]{"画画", "写文"};
    protected int[] arrayTabDrawable = new int[]{R.drawable.icon_jz_24, R.drawable.zs_24x24};
    private OnTabClickListener listener;
    /**
     * One builder is reused for every selection and cleared before each use.
     */
    private HtmlStringBuilder htmlStringBuilder;
    private int selectTabIndex;
    private Context context;
    @DrawableRes
    private int selectTabBgRes = R.drawable.pic_btn;
    @DrawableRes
    private int normalTabBgRes = R.color.trans;
    @ColorRes
    private int selectTabColorRes = R.color.color_ffffff;
    @DrawableRes
    private int tabLayoutBgRes = R.drawable.bg_ffffff_corner_16_border_e2e2e2;


    /**
     * The constructors declare Exception because init calls setTabData, which throws when the name
     * and image counts differ.
     */
    public TabTextActionBarView(@NonNull Context context) throws Exception{
        this(context,null);
    }

    public TabTextActionBarView(@NonNull Context context, @Nullable AttributeSet attrs) throws Exception{
        super(context, attrs);
        init(context);
    }

    private void init(Context context) throws Exception{
        this.context = context;
        htmlStringBuilder = new HtmlStringBuilder();
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        horizontalScrollView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 puts the scroll view beneath any children added later.
        addView(horizontalScrollView, 0);

        tabLinearLayout = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        tabLinearLayout.setLayoutParams(lp);
        tabLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A 1dp inset keeps the tabs inside the tab layout's background.
        tabLinearLayout.setPadding(dp2Px(1), dp2Px(1), dp2Px(1), dp2Px(1));
        horizontalScrollView.addView(tabLinearLayout);


        setTabLayoutBg(tabLayoutBgRes);
        setTabData(arrayTab, arrayTabDrawable);
    }

    /**
     * Both arrays are stored and the old tabs removed before the length check. On a mismatch, the
     * fields hold the new arrays and the row is left empty.
     */
    public void setTabData(@NonNull String[] tabNames, @DrawableRes @Nullable int[] images) throws Exception{
        arrayTab = tabNames;
        arrayTabDrawable = images;
        tabLinearLayout.removeAllViews();
        int len = images != null ? images.length : tabNames.length;
        if(images != null && tabNames.length != images.length){
            throw new Exception("tab个数应该与图片资源一致");
        }
        for (int i = 0; i < len; i++) {
            TextView textView = new TextView(context);
            // Weight 1 makes all tabs share the width equally.
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.color_222222));
            textView.setBackgroundResource(normalTabBgRes);
            // The tag holds the index that selectTab and the listener read back.
            textView.setTag(i);
            textView.setText(tabNames[i]);


            tabLinearLayout.addView(textView);

            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until a listener is set.
                    if (listener != null) {
                        if (v.getTag() instanceof Integer) {
                            selectTab((Integer) v.getTag());
                        }
                    }
                }
            });
        }
        // This also notifies the listener if one is already set.
        selectTab(0);
    }

    /**
     * 选中tab
     */
    public void selectTab(int position){
        // The index is stored even when out of range. In that case getChildAt returns null, so
        // every tab is reset and none is highlighted.
        selectTabIndex = position;
        if(tabLinearLayout.getChildCount() > 0){
            selectTab(tabLinearLayout.getChildAt(position), arrayTabDrawable, arrayTab);
        }
    }

    private void selectTab(View v, @DrawableRes @Nullable int[] images, @NonNull String[] tabNames) {
        // The reset runs first so the previously selected tab loses its highlight and icon.
        resetView();
        if (v instanceof TextView) {
            TextView tabTextView = (TextView) v;
            tabTextView.setTextColor(getResources().getColor(selectTabColorRes));
            tabTextView.setBackgroundResource(selectTabBgRes);

            htmlStringBuilder.clear();
            if (tabTextView.getTag() == null) {
                //do nothing
            } else if (!(tabTextView.getTag() instanceof Integer)) {
                //do nothing
            } else if (images == null) {
                //do nothing
            } else if ((Integer) tabTextView.getTag() < images.length) {
                int index = (Integer) tabTextView.getTag();
                // The label is built from the icon, a space and the name, in that order.
                tabTextView.setText(htmlStringBuilder.appendDrawable(images[index]).appendSpace().appendStr(tabNames[index]).build());
            }
            // The listener fires on every selection, including programmatic ones.
            if (listener != null && tabTextView.getTag() != null && tabTextView.getTag() instanceof Integer) {
                listener.onTabClick(tabTextView, (Integer) tabTextView.getTag());
            }
        }
        // The selected label now carries an icon and may change width.
        requestLayout();
    }

    public void setListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void setTabLayoutBg(@DrawableRes int res){
        tabLinearLayout.setBackgroundResource(res);
    }

    /**
     * Setters like this one affect tabs only at the next selection or reset.
     */
    public void setSelectTabBgRes(@DrawableRes  int selectTabBgRes) {
        this.selectTabBgRes = selectTabBgRes;
    }

    public void setSelectTabColorRes(@DrawableRes int selectTabColorRes) {
        this.selectTabColorRes = selectTabColorRes;
    }

    public void setNormalTabBgRes(@DrawableRes int normalTabBgRes) {
        this.normalTabBgRes = normalTabBgRes;
    }

    private void resetView(){
        int count = tabLinearLayout.getChildCount();
        for(int i = 0; i < count; i++){
            if (tabLinearLayout.getChildAt(i) instanceof TextView) {
                TextView tabTextView = (TextView) tabLinearLayout.getChildAt(i);
                tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tabTextView.setGravity(Gravity.CENTER);
                tabTextView.setTextColor(getResources().getColor(R.color.color_222222));
                tabTextView.setBackgroundResource(normalTabBgRes);
                // Restores the plain name by child index, dropping any icon added on selection.
                tabTextView.setText(arrayTab[i]);
            }
        }
    }

    public int getSelectTabIndex() {
        return selectTabIndex;
    }

    public interface OnTabClickListener{
        void onTabClick(TextView v, int position);
    }

    /**
     * The result is truncated to whole pixels.
     */
    protected int dp2Px(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
