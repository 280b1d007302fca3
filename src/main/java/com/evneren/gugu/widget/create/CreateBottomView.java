/*
 * Bottom menu of five tabs (background, character, props, prospect and dialogue), each a
 * CreateBottomItemView found in the inflated layout. The index values 0 to 4 pick entries from the
 * three parallel resource arrays and also match the order of this layout's children. A tap goes
 * through onClick to clickItemView, which reports the index to the callback and repaints every
 * tab. changeBottomBG repaints in the same way without calling back. Background is selected at
 * construction, and again through a delayed click if no tab has been chosen by then.
 */
package com.evneren.gugu.widget.create;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;

public class CreateBottomView extends LinearLayout implements View.OnClickListener {

    /**
     * These values equal what the getBtn methods return and serve as indexes into the arrays
     * below.
     */
    public static final int BTN_BACKGROUND = 0;
    public static final int BTN_CHARACTER = 1;
    public static final int BTN_PROPS = 2;
    public static final int BTN_PROSPECT = 3;
    public static final int BTN_DIALOGUE = 4;

    private Context mContext;
    private View mView;

    /**
     * Unselected icons in tab-index order. BOTTOM_MENU_ON and BOTTOM_MENU_TITLE use the same
     * order, so all three arrays must keep five entries aligned with the layout's children.
     */
    private final int[] BOTTOM_MENU_OFF = {R.drawable.create_background_a,
            R.drawable.create_character_a, R.drawable.create_props_a,
            R.drawable.create_prospect_a, R.drawable.create_dialogue_a};
    private final int[] BOTTOM_MENU_ON = {R.drawable.create_background_b,
            R.drawable.create_character_b, R.drawable.create_props_b,
            R.drawable.create_prospect_b, R.drawable.create_dialogue_b};
    private final int[] BOTTOM_MENU_TITLE = {R.string.create_background,
            R.string.create_character, R.string.create_props,
            R.string.create_prospect, R.string.create_dialogue};

    public CreateBottomView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CreateBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CreateBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private CreateBottomViewCallBack mCallBack;

    public static interface CreateBottomViewCallBack {

        void onCreateBottomViewItemClick(int itemType);
    }

    public CreateBottomViewCallBack getmCallBack() {
        return this.mCallBack;
    }

    public void setmCallBack(CreateBottomViewCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * 背景
     */
    public int getBtnBackground() {
        return 0;
    }

    /**
     * 角色
     */
    public int getBtnCharacter() {
        return 1;
    }

    /**
     * 道具
     */
    public int getBtnProps() {
        return 2;
    }

    /**
     * 前景
     */
    public int getBtnProspect() {
        return 3;
    }

    /**
     * 对白
     */
    public int getBtnDialogue() {
        return 4;
    }

    private void init() {
        CreateUtils.trace(this, " init()");
        // View.inflate with a root attaches the layout and returns that root, so mView is this
        // view itself, which the casts below depend on.
        mView = inflate(mContext, R.layout.view_create_bottom_legacy, this);
        initView();
        setView();
    }

    private void setView() {
        // Runs during construction, when no callback can be set yet, so this call only paints
        // background as the selected tab.
        clickItemView(getBtnBackground());
        mBackground.setOnClickListener(this);
        mCharacter.setOnClickListener(this);
        mProps.setOnClickListener(this);
        mProspect.setOnClickListener(this);
        mDialogue.setOnClickListener(this);
    }

    private CreateBottomItemView mBackground;
    private CreateBottomItemView mCharacter;
    private CreateBottomItemView mProps;
    private CreateBottomItemView mProspect;
    private CreateBottomItemView mDialogue;

    /**
     * Set by any tab click or by changeBottomBG; once it is true, the delayed initial click is
     * skipped.
     */
    private boolean mSelectionMade;

    private void initView() {
        mBackground = (CreateBottomItemView) findViewById(R.id.create_background);
        mCharacter = (CreateBottomItemView) findViewById(R.id.create_character);
        mProps = (CreateBottomItemView) findViewById(R.id.create_props);
        mProspect = (CreateBottomItemView) findViewById(R.id.create_prospect);
        mDialogue = (CreateBottomItemView) findViewById(R.id.create_dialogue);

        // One second later, unless a tab was chosen meanwhile, a real click on background passes
        // through onClick, so a callback set after construction still receives the initial selection.
        mBackground.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mSelectionMade) {
                    mBackground.performClick();
                }
            }
        }, 1000);

    }

    @Override
    public void onClick(View v) {
        // Set before the dispatch, so a click from the user or from performClick cancels any
        // pending initial click.
        mSelectionMade = true;
        switch (v.getId()) {
            case R.id.create_background:
                clickItemView(getBtnBackground());
                break;
            case R.id.create_character:
                clickItemView(getBtnCharacter());
                break;
            case R.id.create_props:
                clickItemView(getBtnProps());
                break;
            case R.id.create_prospect:
                clickItemView(getBtnProspect());
                break;
            case R.id.create_dialogue:
                clickItemView(getBtnDialogue());
                break;
        }

    }

    /**
     * Calls back first, then repaints: child i gets title i, with the ON icon if i equals type and
     * the OFF icon otherwise. For type 2, child 2 shows create_props_b in the selected color and
     * the other children show their _a icons. Every child must be a CreateBottomItemView, and
     * there must be no more children than array entries.
     */
    private void clickItemView(int type) {
        CreateUtils.trace(this, "clickItemView");
        if (mCallBack != null) {
            mCallBack.onCreateBottomViewItemClick(type);
        }

        for (int i = 0; i < ((CreateBottomView) mView).getChildCount(); i++) {

            CreateBottomItemView createBottomItemView = (CreateBottomItemView) getChildAt(i);

            createBottomItemView.setmTitle(mContext.getResources().getString(
                    BOTTOM_MENU_TITLE[i]));

            if (i == type) {
                createBottomItemView.setmDrawable(BOTTOM_MENU_ON[i]);
                createBottomItemView.isSelected(true);
            } else if (i != type) {
                createBottomItemView.setmDrawable(BOTTOM_MENU_OFF[i]);
                createBottomItemView.isSelected(false);
            }
        }
    }

    /**
     * Does the same repaint as clickItemView but does not notify the callback, for a selection
     * changed from outside. It also cancels the pending initial click.
     */
    public void changeBottomBG(int type) {
        mSelectionMade = true;

        for (int i = 0; i < ((CreateBottomView) mView).getChildCount(); i++) {

            CreateBottomItemView createBottomItemView = (CreateBottomItemView) getChildAt(i);

            createBottomItemView.setmTitle(mContext.getResources().getString(
                    BOTTOM_MENU_TITLE[i]));

            if (i == type) {
                createBottomItemView.setmDrawable(BOTTOM_MENU_ON[i]);
                createBottomItemView.isSelected(true);
            } else if (i != type) {
                createBottomItemView.setmDrawable(BOTTOM_MENU_OFF[i]);
                createBottomItemView.isSelected(false);
            }
        }
    }

}
