/*
 * A text view that switches to the font file whose path is stored under the global setting
 * "card_pool_font". The font is applied only when the path is non-empty and the file exists;
 * otherwise the default typeface stays.
 */
package com.evneren.gugu.module.movie_egg.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.lib.core.common.LogUtils;

public class MovieEggTextView extends AppCompatTextView {


    public MovieEggTextView(Context context) {
        this(context, null);
    }

    public MovieEggTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieEggTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any exception, such as a file that Typeface cannot parse, is logged. The view then keeps
        // its default typeface instead of failing to inflate.
        try {
            String path = SettingsManagement.global().getString("card_pool_font");
            if (!TextUtils.isEmpty(path) && FileUtil.getFile(path).exists()) {
                setTypeface(Typeface.createFromFile(FileUtil.getFile(path)));
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

}
