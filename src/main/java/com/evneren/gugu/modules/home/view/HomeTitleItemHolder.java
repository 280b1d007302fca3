/*
 * Deprecated recycler holder that shows a ChoicenessNewData name as a section title and, on tap,
 * opens HomeMoreActivity with that item's category, position id and name. Views are looked up once
 * in the constructor, setData writes the title and a trace line, and onClick reads the most
 * recently bound data.
 */
package com.evneren.gugu.modules.home.view;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.home.ChoicenessNewData;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home_more.HomeMoreActivity;

@Deprecated
public class HomeTitleItemHolder extends BaseRecyclerHolder<ChoicenessNewData> implements
        View.OnClickListener {

    private TextView textViewTitle;
    private TextView textViewMore;

    public HomeTitleItemHolder(View itemView, int layoutRes) {
        super(itemView, layoutRes);

        textViewTitle = (TextView) getView(R.id.textview_home_choiceness_title);
        textViewMore = (TextView) getView(R.id.textview_home_choiceness_item_more);

        // The listener goes on the more label's parent view, so a tap anywhere in that container
        // reaches onClick.
        View parent = (View) textViewMore.getParent();
        parent.setOnClickListener(this);
    }

    @Override
    public void setData(ChoicenessNewData data) {
        super.setData(data);
        // With null data the title keeps its previous text and only the trace line is written.
        if (data != null) {
            textViewTitle.setText(data.getName());
            CreateUtils.trace(this, "set title - " + hashCode() + ":" + data.getName());
        } else {
            CreateUtils.trace(this, "set title - " + hashCode());
        }
    }

    @Override
    public void onClick(View v) {
        // A tap before any data is bound does nothing.
        if (getData() != null) {
            HomeMoreActivity.open(textViewTitle.getContext(), getData().getCategory(), getData
                    ().getPos_id(), getData().getName());
        }
    }
}
