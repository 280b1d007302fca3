/*
 * Dialog that offers adding a small page, adding a long page, or copying the current page, and
 * forwards the choice to a CreateController. Its mode, set through setType, decides both the
 * layout and the route: in mode 1 actions go to the editor controller's closeAndCreate or
 * closeAndCopy, in other modes to initBlock, and copy is hidden. The controller arrives only
 * through show(CreateController), so that overload must be used before clicks can act. In mode 2,
 * cancelling the dialog deletes the comic and quits.
 */
package com.evneren.gugu.modules.create.views.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.modules.create.controllers.CreateController;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;

public class CopyAndAddBlockDialog extends BaseDialog implements View.OnClickListener {

    private CreateController mCreateController;
    private View view;
    private TextView mTextViewAddSmall;
    private TextView mTextViewAddBig;
    private TextView mTextViewCopy;
    private View mViewLine;
    /**
     * Dialog width in pixels; set from the screen in iniView, set to 225dp in setType's non-guide
     * branch, and read by mode 1 sizing.
     */
    private int width;
    /**
     * Current mode, read by the cancel listener and onClick.
     */
    private int type;

    public CopyAndAddBlockDialog(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        view = View.inflate(getContext(), R.layout.dialog_copy_and_add_block, null);
        setContentView(view);

        mTextViewAddSmall = (TextView) view.findViewById(R.id.textViewAddNewSmall);
        mTextViewAddBig = (TextView) view.findViewById(R.id.textViewAddNewBig);
        mTextViewCopy = (TextView) view.findViewById(R.id.textViewCopy);
        mViewLine = view.findViewById(R.id.line);

        mTextViewAddSmall.setOnClickListener(this);
        mTextViewAddBig.setOnClickListener(this);
        mTextViewCopy.setOnClickListener(this);
        // Screen width minus 100dp; for a 1080px screen at 3x density that is 1080 - 300 = 780px.
        width  = ScreenUtil.getWidthPixels()- ScreenUtil.dpToPx(100);
        // Starts in mode 1, so the copy button shows until setType says otherwise.
        setType(1);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs only on cancel, such as a back press; the button handlers call dismiss,
                // which does not fire this listener.
                if(type == 2 && mCreateController!= null){
                    mCreateController.delComicAndQuit();
                }

            }
        });

    }

    public void show(CreateController mCreateController) {
        this.mCreateController = mCreateController;
        show();
    }

    /**
     * 设置状态：0 删除,1 正常,2 返回
     */
    public void setType(int type) {
        this.type = type;
        switch (type) {
            case 0:
            case 2:
                View btnSkip = view.findViewById(R.id.tips_skip);
                final View tipTop = view.findViewById(R.id.iv_tip_top);
                final View tipBottom = view.findViewById(R.id.iv_tip_bottom);

                // Modes 0 and 2 either show the beginner guide overlay, full screen with a
                // translucent background and tip images, or use a fixed 225dp by 110dp dialog.
                if (BeginnerSettings.isShowCreateCellSample()) {
                    UmengTrackUtils.showTip("HL_12");
                    UmengTrackUtils.hideTip("HL_12");
                    // The guide key HL_12 is reported as shown and hidden and handed to
                    // notShouldGuide before the overlay appears.
                    BeginnerSettings.notShouldGuide("HL_12");
                    setFullScreen(true);
                    view.setBackgroundColor(getContext().getResources().getColor(R.color.color_transparent_40));
                    tipTop.setVisibility(View.VISIBLE);
                    tipBottom.setVisibility(View.VISIBLE);
                    btnSkip.setVisibility(View.VISIBLE);
                    // Skip only clears the overlay background and tip views; the dialog stays full
                    // screen and open.
                    btnSkip.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            view.setBackgroundColor(getContext().getResources().getColor(R.color.trans));
                            btnSkip.setVisibility(View.GONE);
                            tipTop.setVisibility(View.GONE);
                            tipBottom.setVisibility(View.GONE);
                        }
                    });
                } else {
                    width = ScreenUtil.dpToPx(225);
                    setWidthAndHeight(width, ScreenUtil.dpToPx(110));
                    btnSkip.setVisibility(View.GONE);
                    tipTop.setVisibility(View.GONE);
                    tipBottom.setVisibility(View.GONE);
                }

                // Copy and its divider are hidden in these modes, matching onClick, which acts on
                // copy only in mode 1.
                mTextViewCopy.setVisibility(View.GONE);
                mViewLine.setVisibility(View.GONE);
                mTextViewAddBig.setBackgroundResource(R.drawable.create_copy);

                break;
            case 1:
                // Taller layout in mode 1 to fit the copy row; uses whatever width the field holds
                // at this time.
                setWidthAndHeight(width, ScreenUtil.dpToPx(166));
                mTextViewCopy.setVisibility(View.VISIBLE);
                mViewLine.setVisibility(View.VISIBLE);
                mTextViewAddBig.setBackgroundResource(R.drawable.create_add_big);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewAddNewSmall:
                dismiss();
                CreateUmengUtil.clickAddSmallPage();
                // Mode 1 hands off to the editor controller's closeAndCreate; other modes call
                // initBlock. false asks for a small page and null means no template.
                if (type == 1) {
                    if (mCreateController != null && mCreateController.getEditorController() != null) {
                        mCreateController.getEditorController().closeAndCreate(false,null);
                    }
                } else {
                    if (mCreateController != null) {
                        mCreateController.initBlock(false,null);
                    }
                }
                // Character tips are added after either route.
                mCreateController.getActivity().addCharacterTips();
                break;

            case R.id.textViewAddNewBig:
                dismiss();
                CreateUmengUtil.clickAddLongPage();
                if (type == 1) {
                    if (mCreateController != null && mCreateController.getEditorController() != null) {
                        // true asks for a long page.
                        mCreateController.getEditorController().closeAndCreate(true,null);
                    }
                } else {
                    if (mCreateController != null) {
                        mCreateController.initBlock(true,null);
                    }
                }
                mCreateController.getActivity().addCharacterTips();
                break;


            case R.id.textViewCopy:
                dismiss();
                CreateUmengUtil.clickCopyPage();
                if (type == 1) {
                    if (mCreateController != null && mCreateController.getEditorController() != null) {
                        mCreateController.getEditorController().closeAndCopy();
                    }
                }
                break;


            default:
                break;
        }
    }
}
