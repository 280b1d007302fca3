/*
 * Binds a PostItem into a post body made of a title, a text body and an image grid, on top of the
 * common card handled by AbsPostItemView. onCreateContentView inflates the body layout,
 * onViewCreated then looks up the three child views, and setUiData fills them, so the lookup must
 * happen before any bind. Each child is null-checked, which lets subclasses with other layouts
 * reuse this binding. Visibility and bottom margins are set again on every call, so a recycled
 * view keeps nothing from its previous item.
 */
package com.evneren.gugu.modules.home.square.hot.view.post;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.text.PostTitleTextView;
import com.evneren.gugu.modules.home.square.hot.data.PostItem;
import com.evneren.gugu.modules.weibo.item.WeiboInfoImgItem;

public class NormalPostView extends AbsPostItemView {
    private PostTitleTextView titleView;
    private TextView contentView;
    /**
     * Package-visible, unlike the other two children; it is filled from R.id.post_images and stays
     * null if the layout has no such view.
     */
    WeiboInfoImgItem infoImgItem;

    public NormalPostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.layout_post_item_normal, parent, false);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        titleView = findViewById(R.id.post_title);
        contentView = findViewById(R.id.post_content);
        infoImgItem = findViewById(R.id.post_images);
    }

    @Override
    public void setUiData(@NonNull PostItem item) {
        super.setUiData(item);
        // A valid share object counts as visual content just like attached images, so a post whose
        // only visual content is a shared object still keeps the spacing below its title and
        // content.
        final boolean noImage = ((item.images == null || item.images.size() == 0) && (item.shareObj == null || !item.shareObj.isValid()));
        final boolean noContent = TextUtils.isEmpty(item.content);
        if (titleView != null) {
            if (TextUtils.isEmpty(item.title)) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setVisibility(VISIBLE);
                // The cast holds only while the title's parent is a LinearLayout; the params are
                // changed in place and then set back so the new margin takes effect.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                // The title gets an 8dp bottom gap only when content or an image follows it; for
                // example, a title with no content and no images gets a margin of 0.
                if (noContent && noImage) {
                    lp.setMargins(0, 0, 0, 0);
                } else {
                    lp.setMargins(0, 0, 0, dp2px(8));
                }
                titleView.setLayoutParams(lp);
                titleView.setText(item.title);
                // 0 clears any icon, and each value from 1 to 5 puts a different icon to the left
                // of the title.
                switch (item.tagType){
                    case 0:
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        break;
                    case 1://官方
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_post_official, 0, 0, 0);
                        break;
                    case 2://精
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_post_jing, 0, 0, 0);
                        break;
                    case 3://热
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_post_hot, 0, 0, 0);
                        break;
                    case 4://商
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_post_shang, 0, 0, 0);
                        break;
                    case 5:
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_post_fm, 0, 0, 0);
                        break;
                    default:
                        break;
                }
            }
        }
        if (contentView != null) {
            if (TextUtils.isEmpty(item.content)) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setVisibility(VISIBLE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                // The content keeps a 12dp bottom gap only when images or a valid share object
                // come after it.
                if (noImage) {
                    lp.setMargins(0, 0, 0, 0);
                } else {
                    lp.setMargins(0, 0, 0, dp2px(12));
                }
                contentView.setLayoutParams(lp);
                contentView.setText(item.content);
            }
        }
        if (infoImgItem != null) {
            // The grid depends on images alone, so a share object without images leaves it hidden.
            if (item.images != null && item.images.size() > 0) {
                infoImgItem.setVisibility(VISIBLE);
                // Builds a URL array in the same order as item.images, so setData gets the plain
                // URLs and the full image objects index for index.
                String[] arrStr = new String[item.images.size()];
                for (int i = 0; i < item.images.size(); i++) {
                    arrStr[i] = item.images.get(i).url;
                }
                infoImgItem.setData(arrStr, item.images);
            } else {
                infoImgItem.setVisibility(GONE);
            }
        }
    }
}
