/*
 * Shows a full-width dialog with a horizontal strip of cards, used for a weekly card list. The
 * private constructor sets up the window and adapter, and only when the list is non-empty fills it
 * and styles the header by type. Type 1 gives a red header titled as the weekly total pool with an
 * SSR note; any other type gives a blue header titled as the week's new cards. Builder collects
 * the context, list and type, and either returns the dialog for the caller to show (create) or
 * shows it at once (build).
 */
package com.evneren.gugu.module.movie_egg.dialog;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie_egg.CardPoolInfo;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.List;

public class MovieEggCardNewDialog extends BaseDialog {
    private MovieEggCardNewDialog(Context context, List<CardPoolInfo.NewCard> infoList, int type) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // The feature must be requested before setContentView; requesting it after content is
            // added makes Android throw.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_movie_egg_card_new);
        // Padding is cleared and the width set to MATCH_PARENT after the content exists, so the
        // dialog spans the screen and is only as tall as its layout.
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        MultipleTypeRecyclerAdapter mAdapter = MultipleTypeRecyclerAdapter.create(getContext());
        MovieEggCardNewItem movieEggCardNewItem = new MovieEggCardNewItem();
        mAdapter.register(movieEggCardNewItem);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);
        // A null or empty list leaves the strip empty and the header views as the layout defines
        // them.
        if (infoList != null && infoList.size() > 0) {
            mAdapter.getContents().addAll(infoList);
            mAdapter.notifyDataSetChanged();
            View title = findViewById(R.id.title);
            TextView tvTitle = findViewById(R.id.tv_title);
            TextView tvDesc = findViewById(R.id.tv_desc);
            if (type == 1) {
                title.setBackgroundResource(R.drawable.pic_title_red);
                tvTitle.setText("本周总卡池");
                // Only the first card's desc is shown, wrapped in full-width parentheses.
                tvDesc.setText("开放以下SSR（" + infoList.get(0).desc + "）");
            } else {
                title.setBackgroundResource(R.drawable.pic_title_blue);
                tvTitle.setText("本周上新卡片");
                tvDesc.setText("（" + infoList.get(0).desc + "）");
            }
        }
    }

    private class MovieEggCardNewItem extends AdapterItem<CardPoolInfo.NewCard> {

        @Override
        protected int getLayoutResId(@NonNull CardPoolInfo.NewCard data) {
            return R.layout.view_movie_egg_card_new2;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull CardPoolInfo.NewCard data, int position) {
            ImageView image = helper.getView(R.id.sdv_card);
            Uri uri;
            // An owned card loads at 100x178; an unowned one loads a blurred version built from
            // the unresized URL at 200x356. The same drawable serves as placeholder and error
            // image.
            if (data.owned == 1) {
                uri = QiniuUtil.fixQiniuServerUrl(data.image, 100, 178);
            } else {
                uri = QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(data.image), 200, 356);
            }
            GlideApp
                    .with(MovieEggCardNewDialog.this.getContext())
                    .load(uri)
                    .placeholder(R.drawable.pic_500_726)
                    .error(R.drawable.pic_500_726)
                    .fitCenter()
                    .dontAnimate()
                    .into(image);
            View round = helper.getView(R.id.round);
            ImageView level = helper.getView(R.id.level);
            // Levels 1 to 5 each set a rarity icon and a matching border background; other values
            // set neither.
            switch (data.level) {
                case 1:
                    level.setImageResource(R.drawable.icon_n);
                    round.setBackgroundResource(R.drawable.bg_tran_border_a4a4a4_1);
                    break;
                case 2:
                    level.setImageResource(R.drawable.icon_r);
                    round.setBackgroundResource(R.drawable.bg_tran_border_23d248_1);
                    break;
                case 3:
                    level.setImageResource(R.drawable.icon_sr);
                    round.setBackgroundResource(R.drawable.bg_tran_border_02aef5_1);
                    break;
                case 4:
                    level.setImageResource(R.drawable.icon_ssr);
                    round.setBackgroundResource(R.drawable.bg_tran_border_f9b927_1);
                    break;
                case 5:
                    level.setImageResource(R.drawable.icon_sp);
                    round.setBackgroundResource(R.drawable.bg_tran_border_e41ef5_1);
                    break;
            }
        }
    }

    /**
     * Holds the constructor arguments, because the dialog's constructor is private.
     */
    public static class Builder {
        private Context context;
        private List<CardPoolInfo.NewCard> list;
        private int type;

        public Builder(Context context, List<CardPoolInfo.NewCard> list, int type) {
            this.context = context;
            this.list = list;
            this.type = type;
        }

        public MovieEggCardNewDialog create() {
            return new MovieEggCardNewDialog(this.context, this.list, this.type);
        }

        /**
         * Creates and shows the dialog immediately without returning it; use create when the
         * caller needs a reference.
         */
        public void build() {
            MovieEggCardNewDialog dialog = new MovieEggCardNewDialog(this.context, this.list, this.type);
            dialog.show();
        }
    }
}
