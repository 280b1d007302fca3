/*
 * This container inflates view_qcreate_character_menu and wires the center edit view, the top
 * strip taken from its auto-scroll wrapper, and the bottom menu together. It also builds a
 * QCreateCharacterMenuController over those three views. While attached to a window it is
 * registered with ReceiverUtils. On message 67 with key_type 1, it replays the center view's
 * remembered bottom index (getMenu1) and top index (getMenu2) through a bottom click and the
 * controller's onTopMenuClick. startDIY loads an existing character by setting gender and data,
 * clicking the first bottom item, and calling show(0, 0).
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.modules.create.controllers.DIYController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.views.android.controller.QCreateCharacterMenuController;

/**
 * Q画板角色创作菜单容器
 */
public class QCreateCharacterMenuView extends BaseEditView implements DialogInterface.OnClickListener, ReceiverUtils.MessageReceiver {

    private GuguEditCenterView _guguEditCenterView;
    private GuguTopMenuView _guguTopMenuView;
    private GuguTopAutoScrollMenuView mGuguTopAutoScrollMenuView;
    private GuguBottomMenuView _guguBottomMenuView;

    private DIYController _diyController;
    private boolean _isInit = true;
    private QCreateCharacterMenuController createDIYMenuController;


    public QCreateCharacterMenuView(Context context) {
        super(context);
        initView();
    }

    public QCreateCharacterMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and removing on detach means messages arrive only while the view
        // is in a window.
        ReceiverUtils.addReceiver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ReceiverUtils.removeReceiver(this);
    }

    private void initView() {
        CreateUtils.trace(this,"initView()");
        // Passing this as the root attaches the layout's children directly to this container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_qcreate_character_menu, this);

        _guguEditCenterView = (GuguEditCenterView) view.findViewById(R.id.GuguEditOpView);
        mGuguTopAutoScrollMenuView = (GuguTopAutoScrollMenuView) view.findViewById(R.id.guguTopAutoScrollMenuView);
        _guguTopMenuView = mGuguTopAutoScrollMenuView.getGuguTopMenuView();
        _guguBottomMenuView = (GuguBottomMenuView) view.findViewById(R.id.GuguBottomMenu);
        _guguEditCenterView.setRefreshAndLoadMoreListener();
        setOrientation(VERTICAL);

        init();
    }

    public void init() {
        // Created once here, so onMessage can forward top-menu replays to it.
        createDIYMenuController = new QCreateCharacterMenuController(_guguTopMenuView, _guguBottomMenuView, _guguEditCenterView, getContext());
        _guguEditCenterView.setRefreshAndLoadMoreListener();

    }

    public void setDIYController(DIYController diyController) {
        _diyController = diyController;
        _guguEditCenterView.setDIYController(diyController);
    }

    public void startDIY(CharacterData data) {
        CreateUtils.trace(this,"startDIY() load existing " + data);
        _isInit = false;
        // "male" maps to 1 and any other value maps to 0; setGender passes that number to the
        // bottom menu as a string.
        setGender(data.getGender().equals("male") ? 1 : 0);
        setCharacterData(data);
        // Clicking the first bottom child selects bottom item 0 before show(0, 0).
        _guguBottomMenuView.onClick(_guguBottomMenuView.getChildAt(0));
        show(0,0);
    }

    public void setCharacterData(CharacterData data) {
        _guguEditCenterView.setCharacterData(data);
        _guguBottomMenuView.setGender(data.getGender());
    }

    public void setGender(int genderType) {
        _guguBottomMenuView.setGender(genderType + "");
    }

    /**
     * @return 返回true表示已经处理这个事件
     */
    @Override
    public boolean onBackPress() {
        // Returns false when the center view is missing, so the back press is not consumed.
        return _guguEditCenterView != null && _guguEditCenterView.onBackPress();
    }

    @Override
    public void show(int menuIndex, int subIndex) {
        super.show(menuIndex,subIndex);
        _guguEditCenterView.show(menuIndex,subIndex);
    }

    public void reset() {
        show(0, 0);
        // Both menus are reset to index 0 after the center view is shown at (0, 0).
        _guguTopMenuView.setSelect(0);
        _guguBottomMenuView.setSelect(0);
    }

    @Override
    public void onMessage(int receiverType, Bundle param) {
        CreateUtils.trace(this,"onMessage() receiverType = " + receiverType);
        if(receiverType == 67){
            CreateUtils.trace(this,"onMessage()");
            CreateUtils.trace(this,"onMessage(createDIYMenuController 角色)==="+createDIYMenuController);
            CreateUtils.trace(this,"onMessage(_createProjectDIYController  _guguEditCenterView.getMenu1())==="+_guguEditCenterView.getMenu1());
            CreateUtils.trace(this,"onMessage(_createProjectDIYController  _guguEditCenterView.getMenu2())==="+ _guguEditCenterView.getMenu2());

            // param must be non-null here, because getInt is called on it directly.
            if(param.getInt("key_type") == 1 && createDIYMenuController != null){
                CreateUtils.trace(this,"onMessage(createDIYMenuController Q角色)");
                _guguBottomMenuView.onClick(_guguBottomMenuView.getChildAt(_guguEditCenterView.getMenu1()));
                // getMenu1 serves as both the bottom child index and the bottom type, and getMenu2
                // as the top child index; getmMenuInfo().get throws if getMenu2 is outside the
                // current top list.
                createDIYMenuController.onTopMenuClick(_guguEditCenterView.getMenu2(), _guguEditCenterView.getMenu1(), _guguTopMenuView.getChildAt(_guguEditCenterView.getMenu2()), _guguTopMenuView.getmMenuInfo().get(_guguEditCenterView.getMenu2()));
            }
        }
    }
}
