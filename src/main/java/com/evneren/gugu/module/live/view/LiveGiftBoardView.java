/*
 * Shows gift notices as a vertical stack of at most two LiveGiftView rows, newest on top, and
 * removes each one after a delay through a handler message that carries its NormalGiftData. A gift
 * with the same sender and gift id as a shown row merges into that row: the counts are summed, the
 * number animates and the dismiss timer restarts. While two rows are shown, other gifts wait in a
 * queue. Each dismissal removes the matching row and passes the next queued gift back through
 * appendNewGift. The displayed map ties each row view to the data object its pending dismiss
 * message refers to.
 */
package com.evneren.gugu.module.live.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.evneren.gugu.module.live.view.vo.NormalGiftData;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * description:    NormalGiftData List
 */
public class LiveGiftBoardView extends LinearLayout {

    /**
     * Gifts that arrived while two rows were shown, taken in arrival order, one per dismissal.
     */
    private Queue<NormalGiftData> waitingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Each value is the same object that was sent as that row's dismiss message obj, so the
     * message can later be found and cancelled by that object.
     */
    private Map<LiveGiftView, NormalGiftData> displayed = new HashMap<>();

    private MessageHandler mMessageHandler;

    /**
     * Base display time; the actual delays add 360 ms for a merged gift and 450 ms for a new row.
     */
    private static final int VIEW_STAY_DURATION = 3000;

    private static final int MSG_WHAT_DISMISS = 112;

    public LiveGiftBoardView(Context context) {
        this(context, null);
    }

    public LiveGiftBoardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveGiftBoardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // transparent 4dp spacing between items
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setSize(1, dp2px(4));
        setDividerDrawable(drawable);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        // Animates rows as they are added or removed.
        setLayoutTransition(new LayoutTransition());
        // The handler holds the view only weakly, so a delayed dismiss message does not keep a
        // detached board alive.
        mMessageHandler = new MessageHandler(this);
    }

    public void appendNewGift(NormalGiftData newGift) {
        if (newGift == null) {
            return;
        }
        // Merge path: a row already shows this sender's same gift.
        final Pair<LiveGiftView, NormalGiftData> normalCase = hasSameSenderAndSameGiftAgain(newGift);
        if (normalCase != null) {
            final LiveGiftView liveGiftView = normalCase.first;
            final NormalGiftData oldData = normalCase.second;
            // Handler.removeMessages with an object matches obj by identity, so this cancels only
            // the old row's timer.
            mMessageHandler.removeMessages(MSG_WHAT_DISMISS, oldData);
            displayed.remove(liveGiftView);
            // Example: the row showed 3 and 2 more arrive, so newGift.giftNum becomes 5 and
            // newGift replaces oldData as both the map value and the message obj.
            newGift.giftNum += oldData.giftNum;
            liveGiftView.updateGiftNumWithAnimation(newGift.giftNum);
            displayed.put(liveGiftView, newGift);
            Message message = new Message();
            message.what = MSG_WHAT_DISMISS;
            message.obj = newGift;
            // The timer restarts at 3360 ms from this merge.
            mMessageHandler.sendMessageDelayed(message, VIEW_STAY_DURATION + 360);
            return;
        }
        // Two rows are already shown, so the gift waits. Queued gifts are not merged with each
        // other.
        if (displayed.size() == 2) {
            // enqueue
            if (!waitingQueue.contains(newGift)) {
                waitingQueue.offer(newGift);
            }
            return;
        }
        // show now
        LiveGiftView liveGiftView = new LiveGiftView(getContext());
        liveGiftView.setUiData(newGift);
        // Index 0 puts the newest row on top.
        addView(liveGiftView, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        displayed.put(liveGiftView, newGift);
        Message message = new Message();
        message.what = MSG_WHAT_DISMISS;
        message.obj = newGift;
        // A new row stays for 3450 ms unless a merge restarts its timer.
        mMessageHandler.sendMessageDelayed(message, VIEW_STAY_DURATION + 450);
    }

    private boolean hasSameGiftInProcess(@NonNull NormalGiftData newGift) {
        for (Map.Entry<LiveGiftView, NormalGiftData> entry : displayed.entrySet()) {
            if (newGift.equals(entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first shown row whose senderId and giftId both match, or null. TextUtils.equals
     * counts two null ids as equal.
     */
    private Pair<LiveGiftView, NormalGiftData> hasSameSenderAndSameGiftAgain(@NonNull NormalGiftData newGift) {
        for (Map.Entry<LiveGiftView, NormalGiftData> entry : displayed.entrySet()) {
            NormalGiftData data = entry.getValue();
            if (TextUtils.equals(newGift.senderId, data.senderId) && TextUtils.equals(newGift.giftId, data.giftId)) {
                return Pair.create(entry.getKey(), data);
            }
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops every pending dismiss so none runs after detach. The rows, the map and the queue
        // are kept.
        mMessageHandler.removeMessages(MSG_WHAT_DISMISS);
        super.onDetachedFromWindow();
    }

    private static class MessageHandler extends Handler {
        private final WeakReference<LiveGiftBoardView> host;

        MessageHandler(LiveGiftBoardView liveGiftBoardView) {
            host = new WeakReference<>(liveGiftBoardView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WHAT_DISMISS) {
                LiveGiftBoardView liveGiftBoardView = host.get();
                if (liveGiftBoardView == null) {
                    return;
                }
                NormalGiftData newData = (NormalGiftData) msg.obj;
                int childCount = liveGiftBoardView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // The cast relies on every child being a LiveGiftView, which holds while only
                    // appendNewGift adds views.
                    LiveGiftView child = (LiveGiftView) liveGiftBoardView.getChildAt(i);
                    NormalGiftData data = liveGiftBoardView.displayed.get(child);
                    // Finds the row whose current data is the message's data. A message whose data
                    // was replaced by a merge has already been removed, so it cannot match here.
                    if (data != null && data.equals(newData)) {
                        liveGiftBoardView.removeView(child);
                        liveGiftBoardView.displayed.remove(child);
                        // Frees a slot for the oldest waiting gift. poll returns null on an empty
                        // queue, and appendNewGift ignores null.
                        liveGiftBoardView.appendNewGift(liveGiftBoardView.waitingQueue.poll());
                        return;
                    }
                }
            }
        }
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
