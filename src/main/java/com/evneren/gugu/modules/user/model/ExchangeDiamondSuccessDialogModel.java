/*
 * Builds the styled success message for a diamond exchange, shown in a one-text dialog. On
 * creation it fetches wealth info, stores its gem count on the main thread, and asks the presenter
 * to refresh. getTextContent then formats the message with that count, which is 0 until the fetch
 * returns. setPresenter must therefore run before the fetch emits.
 */
package com.evneren.gugu.modules.user.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.model.wealth.MyWealthBean;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.interfaces.ITextSpannableDialogModel;
import com.evneren.gugu.modules.user.interfaces.ITextSpannableDialogPresenter;
import com.evneren.gugu.modules.user.textstyle.CenteredImageSpan;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ExchangeDiamondSuccessDialogModel implements ITextSpannableDialogModel {
    private ITextSpannableDialogPresenter presenter;
    private Context context;
    private int diamondNum;

    public ExchangeDiamondSuccessDialogModel(Context context) {
        this.context = context;
        RepositoryProvider.providerWealth().getMyWealthInfo().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MyWealthBean>() {
            @Override
            public void accept(MyWealthBean myWealthBean) throws Exception {
                diamondNum = myWealthBean.getGems();
                presenter.onRefresh();
            }
        });
    }

    @Override
    public void setPresenter(ITextSpannableDialogPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getDialogBgColor() {
        return R.drawable.bg_reload_dialog;
    }

    @Override
    public CharSequence getTextContent() {
        String text = context.getString(R.string.dialog_exchange_diamond_success_text);
        // String.replace swaps every letter n in the resource string for the count, so a count of
        // 12 turns each n into 12.
        String content = text.replace("n", ""+diamondNum);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // The first span runs from the start through the first full-width exclamation mark; if
        // there is none, indexOf gives -1, so the span ends at 0 and is empty.
        int startNumIndex = 0,endNumIndex = content.indexOf("！")+1;
        builder.setSpan(new TextAppearanceSpan(context,R.style.text_size_15sp_color_fc6970),startNumIndex,endNumIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The text must contain %, or indexOf gives -1 as the span start; that first % is then
        // drawn as the diamond icon, shifted by -3 dp.
        int startEndIndex = content.indexOf("%"),endEndIndex = builder.length();
        builder.setSpan(new TextAppearanceSpan(context,R.style.text_size_12sp_color_222222),startEndIndex,endEndIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new CenteredImageSpan(context, R.drawable.icon_diamond_24,
                ScreenUtil.dpToPx(-3)), startEndIndex,startEndIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
