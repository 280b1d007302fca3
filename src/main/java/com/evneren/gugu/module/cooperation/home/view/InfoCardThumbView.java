/*
 * Shows one of two states for a card: a prompt button when there is no card, or a horizontal strip
 * of the card's tags with a change button when there is one. The constructor inflates the layout,
 * looks up the views and connects the tag list to a private TagAdapter and to a spacing
 * decoration. setCardInfo picks the state. Both click handlers check Settings.isRegistered() and
 * open either the card editor or the welcome screen. For a card, it sizes the strip from the tag
 * count and then passes the tags to the adapter in a posted runnable, so the list is filled on a
 * later UI-thread pass after the new width is applied.
 */
package com.evneren.gugu.module.cooperation.home.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.model.cooperation.CardInfo;
import com.evneren.gugu.module.cooperation.card.create.CreateCardActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

public class InfoCardThumbView extends FrameLayout {
    /**
     * Shown only when setCardInfo gets no usable card, and hidden otherwise.
     */
    private View button;
    /**
     * The tag area with the strip and change button, shown only when a usable card is set, so
     * exactly one of button and content is visible after each call.
     */
    private View content;
    private RecyclerView recyclerView;
    private View changeBtn;
    /**
     * Visible only when the card has more than five tags.
     */
    private View tagShadow;
    private TagAdapter mAdapter;

    public InfoCardThumbView(@NonNull Context context) {
        this(context, null);
    }

    public InfoCardThumbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoCardThumbView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.component_info_card_thumb, this);
        button = findViewById(R.id.button);
        content = findViewById(R.id.tag_area);
        changeBtn = findViewById(R.id.change_btn);
        tagShadow = findViewById(R.id.tag_shadow);

        // Starts with an empty list until setCardInfo posts the card's tags.
        mAdapter = new TagAdapter();

        recyclerView = (RecyclerView) findViewById(R.id.tag_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every tag but the last gets a 10dp right gap, which is the same 10dp gap counted
                // in setCardInfo's width formula; the last tag gets the default empty offset.
                if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    outRect.set(0, 0, dp2px(10), 0);
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(mAdapter);
    }

    public void setCardInfo(@Nullable final CardInfo cardInfo) {
        // A card whose isNull() is true is treated like a null card.
        if (cardInfo == null || cardInfo.isNull()) {
            button.setVisibility(VISIBLE);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Settings.isRegistered()) {
                        // With no card, the editor is opened with null as its card.
                        CreateCardActivity.open(v.getContext(), null, true);
                    } else {
                        WelcomeActivity.openWelcome(v.getContext(), false);
                    }
                }
            });
            content.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            changeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Settings.isRegistered()) {
                        // The card captured here is the one given to this call, so each new
                        // setCardInfo replaces the listener with one that holds the new card.
                        CreateCardActivity.open(v.getContext(), cardInfo, true);
                    } else {
                        WelcomeActivity.openWelcome(v.getContext(), false);
                    }
                }
            });
            // With null or empty tags, the strip is emptied, narrowed to zero and the shadow hidden.
            LayoutParams layoutParams = (LayoutParams) recyclerView.getLayoutParams();
            // A null list is checked before size(), so a card without tags takes the else branch
            // and never throws here.
            if (cardInfo.tags != null && !cardInfo.tags.isEmpty()) {
                // At most five tags fit; with more, half of the next tag shows under the shadow
                int itemCount = Math.min(5, cardInfo.tags.size());
                // For example, 3 tags give 3*44 + 2*10 = 152dp. 5 tags give 260dp. 7 tags give 260
                // + 10 + 22 = 292dp, because the fifth tag's gap and half of a sixth tag show.
                layoutParams.width = dp2px(44) * itemCount + dp2px(10) * (itemCount - 1) + (cardInfo.tags.size() > 5 ? dp2px(10) + dp2px(44) / 2 : 0);
                // The shadow uses the same more-than-five test as the extra half-tag width, so it
                // is shown exactly when a sixth tag is partly visible.
                tagShadow.setVisibility(cardInfo.tags.size() > 5 ? VISIBLE : GONE);
            } else {
                layoutParams.width = 0;
                tagShadow.setVisibility(GONE);
            }
            // Setting the params back makes the changed width take effect, because the width was
            // only written into the shared params object.
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setData(cardInfo.tags);
                }
            });
        }
    }

    /**
     * Converts dp to pixels with the screen density and truncates toward zero. At density 3,
     * dp2px(44) is 132, and at density 1.5 dp2px(10) is 15. The strip width adds separately
     * truncated values, so it can differ by a pixel from one conversion of the total.
     */
    private int dp2px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {
        private List<String> dataList = new ArrayList<>();

        /**
         * Copies the given list instead of keeping it, so later changes to the card's list do not
         * reach the adapter. A null or empty list leaves the adapter empty, and every call
         * refreshes all rows.
         */
        void setData(List<String> data) {
            dataList.clear();
            if (data != null && data.size() > 0) {
                dataList.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_tag, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setData(dataList.get(position));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.text);
            }

            public void setData(String data) {
                textView.setText(data);
            }
        }
    }
}
