/*
 * Switches one editing screen between two layouts. The DIY layout uses the center, top and bottom
 * menu views; the project layout uses the create top, bottom, add-page and content views. setType
 * picks the mode, builds the matching controller and sets visibility. init hands the EditorView to
 * the center view and, when it exists, to the bottom controller. Most other setters forward
 * character, gender, body and face values to the center view, and reset restores the start state
 * of the mode chosen by setType.
 */
package com.evneren.gugu.create.views.android.view.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.create.controllers.DIYController;
import com.evneren.gugu.create.controllers.fresh.CreateBottomController;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.data.CharacterData;
import com.evneren.gugu.create.views.EditorView;
import com.evneren.gugu.create.views.android.EditorOperationView;
import com.evneren.gugu.create.views.android.controller.CreateDIYMenuController;
import com.evneren.gugu.create.views.android.controller.CreateProjectDIYController;
import com.evneren.gugu.create.views.android.controller.CreateProjectMenuController;
import com.evneren.gugu.create.views.android.view.menu.GuguBottomMenuView;
import com.evneren.gugu.create.views.android.view.menu.GuguEditCenterView;
import com.evneren.gugu.create.views.android.view.menu.GuguTopMenuView;
import com.evneren.gugu.widget.create.CreateAddComicPageView;
import com.evneren.gugu.widget.create.CreateBottomView;
import com.evneren.gugu.widget.create.CreateTopView;

public class CreateSelectResView extends BaseEditView{
    private GuguBottomMenuView _guguBottomMenuView;
    private GuguEditCenterView _guguEditCenterView;
    private GuguTopMenuView _guguTopMenuView;
    private LinearLayout createComicSelectLayout;
    private CreateDIYMenuController _Create_diyMenuController;
    private CreateProjectMenuController _createProjectMenuController;
    private CreateProjectDIYController _createProjectDIYController;
    private CreateBottomView mCreateBottomView;
    private CreateTopView mCreateTopView;
    private RelativeLayout mCreateContentView;
    private CreateAddComicPageView mCreateAddComicPageView;
    private EditorView editorView;
    private CreateBottomController mCreateBottomController;
    private int mType;
    /**
     * FEMALE and MALE share the values 0 and 1 with CREATE_DIY and CREATE_PROJECT, so a comparison
     * on the number alone cannot tell the two sets apart.
     */
    public static final int FEMALE = 0;
    public static final int MALE = 1;
    /**
     * Modes for setType. CREATE_PROJECT_DIY builds its own controller but shows the DIY layout.
     */
    public static final int CREATE_DIY = 0;
    public static final int CREATE_PROJECT= 1;
    public static final int CREATE_PROJECT_DIY= 2;
    private EditorOperationView mEditorOperationView;


    public CreateSelectResView(Context context) {
        super(context);
        initView();
    }

    public CreateSelectResView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CreateSelectResView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setEditorOperationView(EditorOperationView editorOperationView) {
        this.mEditorOperationView = editorOperationView;
    }

    /**
     * mType and the center view's type update on every call, but a controller is built only while
     * _createProjectDIYController is null. Once CREATE_PROJECT_DIY has been set, later calls build
     * nothing and change no visibility, and other type values build nothing at all. Repeating
     * CREATE_PROJECT or CREATE_DIY builds a new controller each time.
     */
    public void setType(int type) {
        mType = type;
        _guguEditCenterView.setType(type);
        if(_createProjectDIYController == null){
            if(CREATE_PROJECT == type ){
                // editorView is null here if init has not run yet. init sets it on this controller
                // later, so either call order ends with the controller holding it.
                mCreateBottomController = new CreateBottomController(getContext(), mCreateTopView, mCreateBottomView, null, mCreateAddComicPageView, createComicSelectLayout);//关联
                mCreateBottomController.setEditorView(editorView);
                showCreateProjectViewOrCreateDIYView(CREATE_PROJECT);
            } else if(CREATE_DIY == type){
                _Create_diyMenuController = new CreateDIYMenuController(_guguTopMenuView,_guguBottomMenuView,_guguEditCenterView,getContext());
                showCreateProjectViewOrCreateDIYView(CREATE_DIY);
            } else if(CREATE_PROJECT_DIY == type){
                _createProjectDIYController = new CreateProjectDIYController(_guguTopMenuView,_guguBottomMenuView,_guguEditCenterView,getContext());
                // Passes CREATE_DIY, so this mode shows the DIY views.
                showCreateProjectViewOrCreateDIYView(CREATE_DIY);
            }
        }
    }

    /**
     * This setter and the next three forward their value unchanged to the center view.
     */
    public void setCharacterData(CharacterData chartData) {
        _guguEditCenterView.setCharacterData( chartData);
    }

    public void setDIYController(DIYController diyController) {
        _guguEditCenterView.setDIYController(diyController);
    }

    public void setGender(int people) {
        _guguEditCenterView.setGender(people);
    }

    public void setBodyId(int id) {
        _guguEditCenterView.setBodyId(id);
    }

    /**
     * inflate with this view as root attaches the layout and returns this view, so
     * view.findViewById and findViewById search the same tree.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_edit_base, this);
        _guguEditCenterView = (GuguEditCenterView) view.findViewById(R.id.GuguEditOpView);
        _guguTopMenuView = (GuguTopMenuView) view.findViewById(R.id.GuguTopMenu);
        _guguBottomMenuView = (GuguBottomMenuView) view.findViewById(R.id.GuguBottomMenu);
        mCreateBottomView = (CreateBottomView)findViewById(R.id.bottom);
        mCreateTopView = (CreateTopView)findViewById(R.id.top);
        mCreateAddComicPageView = (CreateAddComicPageView) view.findViewById(R.id.createAddComicPageView);
        mCreateContentView =(RelativeLayout)findViewById(R.id.createContentView);
        createComicSelectLayout = (LinearLayout)findViewById(R.id.createComicSelectLayout);
    }

    /**
     * CREATE_DIY shows the three gugu views and hides the project views; any other value shows the
     * project views and hides the gugu ones.
     */
    private void showCreateProjectViewOrCreateDIYView(int type) {
        _guguEditCenterView.setVisibility((type == CREATE_DIY) ? View.VISIBLE : View.GONE);
        _guguTopMenuView.setVisibility((type == CREATE_DIY) ? View.VISIBLE : View.GONE);
        _guguBottomMenuView.setVisibility((type == CREATE_DIY) ? View.VISIBLE : View.GONE);
        mCreateBottomView.setVisibility((type != CREATE_DIY) ? View.VISIBLE : View.GONE);
        mCreateTopView.setVisibility((type != CREATE_DIY) ? View.VISIBLE : View.GONE);
        mCreateAddComicPageView.setVisibility((type != CREATE_DIY) ? View.VISIBLE : View.GONE);
        mCreateContentView.setVisibility((type == CREATE_DIY) ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps the editor view for controllers that setType builds later, and passes it at once to
     * the center view and to any existing bottom controller.
     */
    @Override
    public void init(EditorView editorView) {
        CreateUtils.trace(this, "init() editor view is set here. " + editorView);
        super.init(editorView);
        this.editorView = editorView;
        _guguEditCenterView.init(editorView);
        if(mCreateBottomController!=null) {
            mCreateBottomController.setEditorView(editorView);
        }
    }
    /**
     * Back handling belongs to the center view; false means the press was not handled here.
     */
    public boolean onBackPress(){
        return _guguEditCenterView != null ? _guguEditCenterView.onBackPress() : false;
    }
    /**
     * The base two-int show does nothing, so this only forwards the positions to the center view
     * with no extra.
     */
    @Override
    public void show(int parent, int childPosition) {
        super.show(parent, childPosition);
        _guguEditCenterView.show(parent, childPosition, null);
    }

    public void reset() {
        // Any type other than CREATE_DIY and CREATE_PROJECT_DIY reuses the bottom controller built by
        // setType(CREATE_PROJECT). That controller must exist before reset.
        if(mType!=CREATE_DIY && mType!=CREATE_PROJECT_DIY) {
            mCreateBottomController.init();
            mCreateAddComicPageView.setView(mEditorOperationView);
        }else {
            // Returns the center view to position 0, 0 and selects the first entry in both menus.
            show(0,0);
            _guguTopMenuView.setSelect(0);
            _guguBottomMenuView.setSelect(0);
        }
    }

    /**
     * The body and face setters below also forward their value unchanged to the center view.
     */
    public void setBodyResId(int resId) {
        _guguEditCenterView.setBodyResId(resId);
    }

    public void setFaceId(int db_id) {
        _guguEditCenterView.setFaceId(db_id);
    }

    public void setFaceResId(int res_id) {
        _guguEditCenterView.setFaceResId(res_id);
    }

}
