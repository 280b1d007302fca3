/*
 * Screen listing idea messages. The activity sets up a title bar and places one
 * IdeaMessageFragment in the container. The fragment pages through the square repository, using
 * the last shown message as the cursor. A register binds each IdeaMessage to a holder that shows
 * avatar, title, content, time and an unread dot. A tap clears the dot, then opens a post or shows
 * a toast depending on the message's jump type.
 */
package com.evneren.gugu.modules.weibo.ideas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.square.IdeaMessage;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * 脑洞消息: the messages about my posts in the square, newest first. A tap marks the message
 * read and opens what it points to.
 */
public class IdeaMessageActivity extends BaseActivity {

    public static void open(Context context) {
        Intent intent = new Intent(context, IdeaMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_title_bar_container);
        TextActionTitleBar titleBar = (TextActionTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.activity_idea_message_title));
        if (savedInstanceState == null) {
            // Only on a fresh start: after recreation the fragment manager restores the earlier
            // fragment, and adding another would put a second list in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new IdeaMessageFragment()).commit();
        }
    }

    /**
     * Public and static so the fragment manager can recreate it through its no-argument
     * constructor.
     */
    public static class IdeaMessageFragment extends RefreshListFragment {

        @Override
        public void setupRecyclerView(RecyclerView recyclerView) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }

        @Override
        public List<AbsRecyclerRegister> setupDataRegister() {
            return toList(new IdeaMessageRegister());
        }

        @Override
        protected Observable<List<Object>> createRequest(@Nullable Object lastItemData, int nextPage) {
            // The last loaded item is the paging cursor. The repository gets null when there is no
            // last item or it isn't an IdeaMessage. nextPage is not used here.
            IdeaMessage cursor = lastItemData instanceof IdeaMessage ? (IdeaMessage) lastItemData : null;
            // Copies into an ArrayList<Object> because a List<IdeaMessage> is not a List<Object>,
            // which is the type the base list expects.
            return RepositoryProvider.providerSquareRepository().getIdeaMessageList(cursor)
                    .map(list -> new ArrayList<Object>(list));
        }

        @Override
        protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
            // Two items are the same entry only when both are IdeaMessages with equal ids;
            // TextUtils.equals also counts two null ids as equal.
            if (oldItem instanceof IdeaMessage && newItem instanceof IdeaMessage) {
                return TextUtils.equals(((IdeaMessage) oldItem).id, ((IdeaMessage) newItem).id);
            }
            return false;
        }

        @Override
        protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
            if (oldItem instanceof IdeaMessage && newItem instanceof IdeaMessage) {
                // Contents count as unchanged when read status and content both match. A change to
                // title, avatar or time alone therefore does not count as a change in contents.
                return ((IdeaMessage) oldItem).status == ((IdeaMessage) newItem).status
                        && TextUtils.equals(((IdeaMessage) oldItem).content, ((IdeaMessage) newItem).content);
            }
            return false;
        }

        /**
         * Maps IdeaMessage data to item_idea_message rows, with IdeaMessageHolder as the holder.
         */
        private class IdeaMessageRegister extends AbsRecyclerRegister<IdeaMessage> {

            IdeaMessageRegister() {
                super(R.layout.item_idea_message);
            }

            @Override
            public Class<? extends IdeaMessage> getDataClass() {
                return IdeaMessage.class;
            }

            @Override
            public int getLayoutRes(IdeaMessage object) {
                return R.layout.item_idea_message;
            }

            @Override
            public BaseRecyclerHolder<IdeaMessage> onCreateHolder(View view, int viewType) {
                return new IdeaMessageHolder(view, viewType);
            }
        }

        private class IdeaMessageHolder extends BaseRecyclerHolder<IdeaMessage> implements View.OnClickListener {
            private SimpleDraweeView sdvAvatar;
            private TextView tvTitle;
            private TextView tvContent;
            private TextView tvTime;
            private View redDot;

            IdeaMessageHolder(View itemView, int layoutRes) {
                super(itemView, layoutRes);
                sdvAvatar = getView(R.id.sdv_avatar);
                tvTitle = getView(R.id.tv_title);
                tvContent = getView(R.id.tv_content);
                tvTime = getView(R.id.tv_time);
                redDot = getView(R.id.v_red_dot);
                itemView.setOnClickListener(this);
            }

            @Override
            public void setData(IdeaMessage data) {
                super.setData(data);
                // SHAPE_TYPE_RECT gets corners rounded by 8 pixels (Fresco takes radii in pixels);
                // every other shape gets a circle. This is set on every bind because holders are
                // reused across messages.
                RoundingParams roundingParams = data.avatarShape == IdeaMessage.SHAPE_TYPE_RECT
                        ? RoundingParams.fromCornersRadius(8) : RoundingParams.asCircle();
                sdvAvatar.getHierarchy().setRoundingParams(roundingParams);
                sdvAvatar.setImageURI(TPUtil.parseAvatarForSize45(data.avatar));
                tvTitle.setText(data.title);
                tvContent.setText(data.content);
                tvTime.setText(data.timeStr);
                // Set both ways on every bind, so a recycled holder never keeps the dot of an
                // earlier message.
                redDot.setVisibility(data.status == IdeaMessage.STATUS_UNREAD ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onClick(View v) {
                IdeaMessage data = getData();
                // Without bound data there is nothing to mark or open, so the tap is ignored.
                if (data == null) {
                    return;
                }
                if (data.status == IdeaMessage.STATUS_UNREAD) {
                    // The status change is made on the item object itself, so a later rebind of
                    // the same object keeps the dot hidden.
                    data.status = IdeaMessage.STATUS_READ;
                    redDot.setVisibility(View.GONE);
                }
                // Post and comment messages both open the post detail by jumpId.
                // NAVIGATION_TOAST_DELETE shows dialogMessage as a toast. Other jump types, an
                // empty jumpId or an empty message do nothing beyond marking the message read.
                switch (data.jumpType) {
                    case IdeaMessage.NAVIGATION_POST:
                    case IdeaMessage.NAVIGATION_COMMENT:
                        if (!TextUtils.isEmpty(data.jumpId)) {
                            PostDetailActivity.open(new ContextProxy(IdeaMessageFragment.this), data.jumpId);
                        }
                        break;
                    case IdeaMessage.NAVIGATION_TOAST_DELETE:
                        if (!TextUtils.isEmpty(data.dialogMessage)) {
                            ToastUtils.show(data.dialogMessage);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
