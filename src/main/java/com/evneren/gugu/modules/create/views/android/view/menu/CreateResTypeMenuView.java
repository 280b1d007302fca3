/*
 * Bottom bar of resource-type buttons, with a remove toggle and a top panel that opens above it. A
 * tapped button either opens the top panel at that index and posts a CreateMenuTipEvent, or is
 * forwarded to the IOnClickResTypeMenuListener, and it records analytics too. The panel's
 * visibility, the adapter's selected button and the remove toggle's selected flag form shared
 * state. reset, onBackPress and the remove handler keep these three in step.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.create.CreateTopView;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.android.adapter.CreateComicResMenuBaseTypeAdapter;
import com.evneren.gugu.modules.highlight.event.CreateMenuTipEvent;

import org.greenrobot.eventbus.EventBus;

public class CreateResTypeMenuView extends LinearLayout implements CreateComicResMenuBaseTypeAdapter.ICreateComicResMenuBaseTypeAdapter {
    private RecyclerView mRecyclerViewBaseMenu;
    private CreateTopView mCreateTopView;
    private CreateComicResMenuBaseTypeAdapter mCreateComicResMenuBaseTypeAdapter;
    private IOnClickResTypeMenuListener onClickResTypeMenuListener;
    private TextView mTextViewRemove;

    public CreateResTypeMenuView(Context context) {
        super(context);
        initView();
    }

    public CreateResTypeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CreateResTypeMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        CreateUtils.trace(this, "initView()");
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_select_menu, this);
        mCreateTopView = (CreateTopView) findViewById(R.id.top);
        mRecyclerViewBaseMenu = (RecyclerView) findViewById(R.id.recyclerViewBaseMenu);
        mTextViewRemove = (TextView) findViewById(R.id.create_remove);
        // Remove toggle, with its selected flag as the toggle state. Entering it shows the top
        // panel at index -1 and deselects any type button. Leaving it hides the panel.
        mTextViewRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackUtils.clickClean();
                mCreateComicResMenuBaseTypeAdapter.clearCurrentSelectBtn();
                if (!mTextViewRemove.isSelected()) {
                    mCreateTopView.setVisibility(VISIBLE);
                    mCreateTopView.setBottomIndex(-1);
                    mTextViewRemove.setSelected(true);
                } else {
                    mCreateTopView.setVisibility(INVISIBLE);
                    mTextViewRemove.setSelected(false);
                }
            }
        });
        mCreateComicResMenuBaseTypeAdapter = new CreateComicResMenuBaseTypeAdapter();
        LinearLayoutManager linearLayoutManagerBaseMenu = new LinearLayoutManager(getContext());
        linearLayoutManagerBaseMenu.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewBaseMenu.setLayoutManager(linearLayoutManagerBaseMenu);
        mRecyclerViewBaseMenu.setAdapter(mCreateComicResMenuBaseTypeAdapter);
        // The adapter reports clicks back to this view through the callback methods below.
        mCreateComicResMenuBaseTypeAdapter.setCallBack(this);
    }

    /**
     * Returns to the closed state before passing the flag to the adapter; CreateMenuView calls
     * this with its storyboard flag.
     */
    public void init(boolean hasMirror) {
        reset();
        mCreateComicResMenuBaseTypeAdapter.setHasMirror(hasMirror);
    }

    public IOnClickResTypeMenuListener getOnClickResTypeMenuListener() {
        return onClickResTypeMenuListener;
    }

    /**
     * The same listener also becomes the top panel's callback; mCreateTopView is already bound
     * because every constructor runs initView first.
     */
    public void setOnClickResTypeMenuListener(IOnClickResTypeMenuListener onClickResTypeMenuListener) {
        this.onClickResTypeMenuListener = onClickResTypeMenuListener;
        mCreateTopView.setCallBack(onClickResTypeMenuListener);
    }

    /**
     * Consumes back only while the top panel is open, closing it and clearing the selections.
     * Otherwise it returns false so the caller can handle the key.
     */
    public boolean onBackPress() {
        if (mCreateTopView.getVisibility() == VISIBLE) {
            reset();
            return true;
        }
        return false;
    }

    /**
     * Hides the panel without clearing its index; both paths that reopen it set the index first.
     */
    public void reset() {
        mCreateTopView.setVisibility(INVISIBLE);
        mCreateComicResMenuBaseTypeAdapter.clearCurrentSelectBtn();
        mTextViewRemove.setSelected(false);
    }


    @Override
    public void onClickCloudResMenuBaseTypeItem(int position) {
        CreateUtils.trace(this, "onCreateBottomViewItemSelected()==" + position);
        // Any type click leaves remove mode, then scrolls the clicked button to twice 50 dp from
        // the start edge.
        mTextViewRemove.setSelected(false);
        CreateUmengUtil.clickBottomMenu(position);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerViewBaseMenu.getLayoutManager();
        linearLayoutManager.scrollToPositionWithOffset(position, ScreenUtil.dpToPx(50) * 2);
        // Positions 0, 2, 4 and 5 open the top panel at that index. Positions 1 and 3 go to the
        // listener and leave the panel as it is. Other positions do nothing here.
        switch (position) {
            case 0:
            case 2:
            case 4:
            case 5:
                mCreateTopView.setBottomIndex(position);
                mCreateTopView.setVisibility(VISIBLE);
                //此处需要做新手引导的判断
                EventBus.getDefault().post(new CreateMenuTipEvent(position));
                break;
            case 1:
            case 3:
                if (onClickResTypeMenuListener != null) {
                    onClickResTypeMenuListener.onClickResTypeMenu(position);
                }
                break;
        }
        // Separate analytics pass: positions 2, 3, 4 and 5 each log their own click event, while 0
        // and 1 have only the clickBottomMenu record above.
        switch (position){
            case 2:
                UmengTrackUtils.clickDialog();
                break;

            case 4:
                UmengTrackUtils.clickProp();
                break;
            case 3:
                UmengTrackUtils.clickStoryBoard();
                break;
            case 5:
                UmengTrackUtils.clickForeGround();
                break;
        }
    }

    @Override
    public void onClickCloudResMenuBaseTypeItemCancel(int position) {
        mCreateTopView.setVisibility(INVISIBLE);
    }


    public interface IOnClickResTypeMenuListener {
        void onClickResTypeMenu(int resType);
    }

}
