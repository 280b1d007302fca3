/*
 * Dialog for adding a page: a plain big or small page, a big page seeded from one of six template
 * files, or a copy of the current page, all sent to a CreateController. Every click runs its
 * action first and then dismisses the dialog. Routing follows the mode from setType: mode 1 calls
 * the editor controller's closeAndCreate or closeAndCopy, other modes call initBlock, and copy is
 * disabled outside mode 1. The controller must be supplied through show(CreateController); in mode
 * 2 cancelling deletes the comic and quits.
 */
package com.evneren.gugu.modules.create.views.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.create.controllers.CreateController;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;

public class NewBlockDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Template file paths passed as the blockJson argument; template image N maps to file N,
     * always with a big page.
     */
    private static final String BLOCK_TEMPLATE_KEY_1 = "BlockTemplates/block_templates_1.json";
    private static final String BLOCK_TEMPLATE_KEY_2 = "BlockTemplates/block_templates_2.json";
    private static final String BLOCK_TEMPLATE_KEY_3 = "BlockTemplates/block_templates_3.json";
    private static final String BLOCK_TEMPLATE_KEY_4 = "BlockTemplates/block_templates_4.json";
    private static final String BLOCK_TEMPLATE_KEY_5 = "BlockTemplates/block_templates_5.json";
    private static final String BLOCK_TEMPLATE_KEY_6 = "BlockTemplates/block_templates_6.json";
    private CreateController mCreateController;
    private ImageView ivCopy;
    /**
     * Mode set by setType: 0, 1 or 2, with 1 set by iniView.
     */
    private int type;

    public NewBlockDialog(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {

        setContentView(R.layout.dialog_new_block);

        ivCopy = (ImageView) findViewById(R.id.iv_copy);

        findViewById(R.id.iv_big_block).setOnClickListener(this);
        findViewById(R.id.iv_small_block).setOnClickListener(this);

        SimpleDraweeView sdvTemplate1 = (SimpleDraweeView) findViewById(R.id.sdv_storyboard_template_1);
        SimpleDraweeView sdvTemplate2 = (SimpleDraweeView) findViewById(R.id.sdv_storyboard_template_2);
        SimpleDraweeView sdvTemplate3 = (SimpleDraweeView) findViewById(R.id.sdv_storyboard_template_3);
        SimpleDraweeView sdvTemplate4 = (SimpleDraweeView) findViewById(R.id.sdv_storyboard_template_4);
        SimpleDraweeView sdvTemplate5 = (SimpleDraweeView) findViewById(R.id.sdv_storyboard_template_5);
        SimpleDraweeView sdvTemplate6 = (SimpleDraweeView) findViewById(R.id.sdv_storyboard_template_6);
        // Previews are loaded from drawable resources through a resource URI, since
        // SimpleDraweeView takes URIs.
        sdvTemplate1.setImageURI(TPUtil.getDrawableResUri(R.drawable.template_1));
        sdvTemplate2.setImageURI(TPUtil.getDrawableResUri(R.drawable.template_2));
        sdvTemplate3.setImageURI(TPUtil.getDrawableResUri(R.drawable.template_3));
        sdvTemplate4.setImageURI(TPUtil.getDrawableResUri(R.drawable.template_4));
        sdvTemplate5.setImageURI(TPUtil.getDrawableResUri(R.drawable.template_5));
        sdvTemplate6.setImageURI(TPUtil.getDrawableResUri(R.drawable.template_6));
        sdvTemplate1.setOnClickListener(this);
        sdvTemplate2.setOnClickListener(this);
        sdvTemplate3.setOnClickListener(this);
        sdvTemplate4.setOnClickListener(this);
        sdvTemplate5.setOnClickListener(this);
        sdvTemplate6.setOnClickListener(this);
        ivCopy.setOnClickListener(this);
        // Mode 1 by default, so copy starts enabled.
        setType(1);

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs on cancel only; the click handler's dismiss does not trigger it, so only
                // backing out in mode 2 deletes the comic.
                if (type == 2 && mCreateController != null) {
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
                // A disabled view gets no click events; onClick still checks the mode as a second
                // guard.
                ivCopy.setEnabled(false);
                break;
            case 1:
                ivCopy.setEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_copy:
                // Copy is tracked even when the mode blocks the action.
                CreateUmengUtil.clickCopyPage();
                if (type == 1) {
                    if (mCreateController != null && mCreateController.getEditorController() != null) {
                        mCreateController.getEditorController().closeAndCopy();
                    }
                }
                break;
            case R.id.iv_big_block:
                CreateUmengUtil.clickAddLongPage();
                createBlock(true,null);
                break;
            case R.id.iv_small_block:
                CreateUmengUtil.clickAddSmallPage();
                createBlock(false,null);
                break;
            // Template clicks skip the page-size tracking calls; only createBlock's template event
            // records them.
            case R.id.sdv_storyboard_template_1:
                createBlock(true,BLOCK_TEMPLATE_KEY_1);
                break;
            case R.id.sdv_storyboard_template_2:
                createBlock(true,BLOCK_TEMPLATE_KEY_2);
                break;
            case R.id.sdv_storyboard_template_3:
                createBlock(true,BLOCK_TEMPLATE_KEY_3);
                break;
            case R.id.sdv_storyboard_template_4:
                createBlock(true,BLOCK_TEMPLATE_KEY_4);
                break;
            case R.id.sdv_storyboard_template_5:
                createBlock(true,BLOCK_TEMPLATE_KEY_5);
                break;
            case R.id.sdv_storyboard_template_6:
                createBlock(true,BLOCK_TEMPLATE_KEY_6);
                break;
            default:
                break;
        }
        // Reached for every view id, unknown ones included, so any click closes the dialog after
        // its action.
        dismiss();
    }

    /**
     * Shared by all create buttons: records the template tracking event, then in mode 1 calls the
     * editor controller's closeAndCreate, else initBlock. blockJson is null for plain pages; the
     * small button passes (false, null) and template 3 passes (true,
     * BlockTemplates/block_templates_3.json).
     */
    private void createBlock(boolean isBig,String blockJson){
        UmengTrackUtils.clickAddTemplategid();
        if (type == 1) {
            if (mCreateController != null && mCreateController.getEditorController() != null) {
                mCreateController.getEditorController().closeAndCreate(isBig,blockJson);
            }
        } else {
            if (mCreateController != null) {
                mCreateController.initBlock(isBig,blockJson);
            }
        }
    }
}
