/*
 * Controller for posting a club blog that can carry one production. It starts the attachment list
 * with two add buttons, lets the user pick a serial, plan or comic in another activity, and on the
 * result swaps the buttons for the picked item and sets postType. onPublish then builds a ClubBlog
 * from the typed content, postType, the first attachment and the trumpet id and sends it through
 * ClubAddBlogApi. init must run after setIAddBlogViewHandler, since it reads the activity from the
 * view handler. postType and attachmentDatas are shared state: a pick sets both, and onDelete
 * resets both.
 */
package com.evneren.gugu.modules.conference.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.comment.VipAddProductionActivity;
import com.evneren.gugu.modules.conference.activity.ClubSelectActivity;
import com.evneren.gugu.modules.conference.api.ClubAddBlogApi;
import com.evneren.gugu.modules.conference.interfaces.IClubAddBlogCallback;
import com.evneren.gugu.modules.conference.model.AddBlogBtn;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.conference.model.ClubBlog;
import com.evneren.gugu.modules.conference.model.ClubComic;
import com.evneren.gugu.modules.conference.model.ClubSerials;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.TypeParseUtil;

import java.io.Serializable;

// 除 普通文本外，其他分享操作 跟作品相关
public class AddBlogByProductionController extends AbsAddBlogController {

    /**
     * Extra keys and request codes shared with the selection controllers, which put the picked
     * comic under KEY_COMIC and pass results on for COMIC_REQUEST_CODE.
     */
    public static final String KEY_SERIALS = "serials";
    public static final String KEY_COMIC = "comic";
    public static final int SERIALS_REQUEST_CODE = 111;
    public static final int COMIC_REQUEST_CODE = 112;

    /**
     * Labels of the add buttons built by initAttachmentList; index 0 gets sy_type 3 and index 1
     * gets sy_type 10.
     */
    private final int[] BTN_TEXT = new int[]{R.string.add_blog_add_serial, R.string.add_blog_add_plan};

    private ClubAddBlogApi addBlogApi;
    private ComicClubQuitDialog itemDialog;
    private ComicClubQuitDialog quitDialog;

    /**
     * Sent as trumpet_id with each post; this class never assigns it after construction.
     */
    private String selectTrumpetId = "";

    /**
     * Type sent with the blog: 1 while nothing is picked, otherwise 3, 4 or 10 depending on which
     * result filled the list; postApi attaches the first attachment only when it is not 1.
     */
    private int postType = 1;

    @Override
    public void init(Bundle savedInstanceState) {
        // super.init creates the HTML builder; the api and the button list below need mViewHandler
        // to be set already.
        super.init(savedInstanceState);
        addBlogApi = ClubAddBlogApi.getApi(mViewHandler.getActivity());
        initAttachmentList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreateUtils.trace(AddBlogByProductionController.this, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Each accepted result replaces the whole list, buttons included, with one picked item, so
        // at most one production is attached.
        if (requestCode == SERIALS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // instanceof is false for null, so a missing extra leaves the list and postType as
            // they were.
            if (data.getSerializableExtra(KEY_SERIALS) instanceof ClubSerials) {
                AddBlogProduction clone = AddBlogProduction.clone((ClubSerials) data.getSerializableExtra(KEY_SERIALS));
                attachmentDatas.clear();
                attachmentDatas.add(clone);
                mViewHandler.setAttachmentList(attachmentDatas);

                postType = 3;
            }

        } else if (requestCode == COMIC_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data.getSerializableExtra(KEY_COMIC) instanceof ClubComic) {
                AddBlogProduction clone = AddBlogProduction.clone((ClubComic) data.getSerializableExtra(KEY_COMIC));
                attachmentDatas.clear();
                attachmentDatas.add(clone);
                mViewHandler.setAttachmentList(attachmentDatas);
                postType = 4;
            }
        } else if (requestCode == 519
                && resultCode == Activity.RESULT_OK) {
            Serializable serializableExtra = data.getSerializableExtra("str_key_select_production_data");
            if (serializableExtra != null && serializableExtra instanceof AddBlogProduction) {
                AddBlogProduction clone = (AddBlogProduction) serializableExtra;
                attachmentDatas.clear();
                attachmentDatas.add(clone);
                mViewHandler.setAttachmentList(attachmentDatas);

                int sy_type = clone.getSy_type();
                if (sy_type == 3) {
                    postType = 3;
                } else if (sy_type == 10) {
                    postType = 10;
                }
            }
        }
    }

    @Override
    public void onAddSerial() {
        super.onAddSerial();
        CreateUtils.trace(AddBlogByProductionController.this, "onAddSerial() 添加连载");
        // Uses the same activity as onAddPlan, started with 3 here instead of 2.
        VipAddProductionActivity.openForResult(mViewHandler.getActivity(), 3);
    }

    @Override
    public void onAddComic() {
        super.onAddComic();
        CreateUtils.trace(AddBlogByProductionController.this, "onAddComic() 添加漫画");
        // 发帖权限为 3 时，跳转到 选择自己的作品 页面
        if (Settings.getComicClubPost() == 3) {
            // Both branches use COMIC_REQUEST_CODE, so a pick from either list lands in the
            // ClubComic branch of onActivityResult; ClubComicController also passes on a pick made
            // from a member list opened from it.
            ClubSelectActivity.openMember(mViewHandler.getActivity(), SettingsManagement.getUserId(),
                    COMIC_REQUEST_CODE, ClubMemberComicController.class);
        } else {
            ClubSelectActivity.open(mViewHandler.getActivity(), COMIC_REQUEST_CODE, ClubComicController.class);
        }
    }

    @Override
    public void onAddPlan() {
        super.onAddPlan();
        CreateUtils.trace(AddBlogByProductionController.this, "onAddPlan() 添加企划");
        VipAddProductionActivity.openForResult(mViewHandler.getActivity(), 2);
    }

    @Override
    public boolean onPublish() {
        // The base call has already set postClickFlag, so a repeated tap stops here.
        if (!super.onPublish()) return false;
        // When the handler reports empty content, only a trace with a hint is shown and no request
        // is sent; true is still returned.
        if (mViewHandler.getEmpty()) {
            CreateUtils.trace(AddBlogByProductionController.this, "onPublish() 没有内容", "请添加发布内容");
        } else {
            postApi();
        }
        return true;
    }

    private void postApi() {
        final ClubBlog addBlog = new ClubBlog();
        addBlog.setContent(mViewHandler.getContent());
        addBlog.setType(postType);
        // Only the first attachment is used, and only when it is an AddBlogProduction; after a
        // pick it is the single item in the list.
        if (postType != 1) {
            if (attachmentDatas.get(0) instanceof AddBlogProduction) {
                AddBlogProduction addBlogProduction = (AddBlogProduction) attachmentDatas.get(0);
                addBlog.setShareObj(addBlogProduction);
            }
        }
        addBlog.setTrumpet_id(selectTrumpetId);
        mViewHandler.showLoadingDialog();
        // Both callbacks clear postClickFlag and dismiss the loading dialog, so the user can
        // publish again after a failure; success closes the screen, and failure hands the
        // exception to DiamondLackUtils.
        addBlogApi.post(addBlog, new IClubAddBlogCallback() {
            @Override
            public void onAddBlogSuccess(String blog_id) {
                postClickFlag = false;
                mViewHandler.dismissLoadingDialog();
                CreateUtils.trace(AddBlogByProductionController.this, "blogId = " + blog_id, mViewHandler.getActivity().getString(R.string.create_publish_success));
                mViewHandler.getActivity().finish();
            }

            @Override
            public void onAddBlogFail(Exception e, String msg) {
                postClickFlag = false;
                mViewHandler.dismissLoadingDialog();
                DiamondLackUtils.onShowDialog(mViewHandler.getActivity(), e);
            }
        });

    }

    /**
     * Clears every attachment whatever position is given, puts the two add buttons back and
     * returns postType to 1.
     */
    @Override
    public void onDelete(int position) {
        attachmentDatas.clear();
        initAttachmentList();
        postType = 1;
    }

    @Override
    public void onClickSerial(String serials_id) {
        super.onClickSerial(serials_id);
        ComicSerialsActivity.read(mViewHandler.getActivity(), serials_id);
    }

    @Override
    public void onClickComic(String comic_id) {
        super.onClickComic(comic_id);
        ReadComicUtil.open(new ContextProxy(mViewHandler.getActivity()), comic_id);
    }

    @Override
    public void onClickPlan(String sy_tiltle) {
        super.onClickPlan(sy_tiltle);
        // sy_tiltle is parsed to an int with TypeParseUtil before the plan reader is opened.
        ComicProjectReadActivity.open(mViewHandler.getActivity(), TypeParseUtil.parseInt(sy_tiltle));
    }

    @Override
    public void onShowBackDialog() {
        // The dialog is built once and reused; its message and button texts are set again on each
        // show.
        if (quitDialog == null) {
            quitDialog = new ComicClubQuitDialog(mViewHandler.getActivity());
        }
        String message = mViewHandler.getActivity().getString(R.string.add_blog_quit);
        String doneString = mViewHandler.getActivity().getString(R.string.quit_ok);
        String cancelString = mViewHandler.getActivity().getString(R.string.gugu_customdialog_cancel);
        quitDialog.setDialogMsg("", message, doneString, cancelString);
        quitDialog.show();
        // Only the left button is bound, and it finishes the activity; the listener is set after
        // show, on each call.
        quitDialog.setOnLeftBtnClickListener(new BaseDialog.OnLeftBtnClickListener() {
            @Override
            public void onLeftBtn() {
                mViewHandler.getActivity().finish();
            }
        });
    }

    /**
     * Appends to the current list instead of replacing it, so a caller that needs only the buttons
     * clears attachmentDatas first, as onDelete does.
     */
    private void initAttachmentList() {
        for (int i = 0; i < BTN_TEXT.length; i++) {
            AddBlogBtn btn = new AddBlogBtn();
            btn.setText(mViewHandler.getActivity().getString(BTN_TEXT[i]));
            if (i == 0) {
                btn.setSy_type(3);
            } else if (i == 1) {
                btn.setSy_type(10);
            }
            attachmentDatas.add(btn);
        }
        mViewHandler.setAttachmentList(attachmentDatas);
    }
}
