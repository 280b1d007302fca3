/*
 * Shows one story chapter read-only from the title, description, image path and club id passed in
 * the intent. A delete action appears only for members of the chapter's club who hold the club
 * post setting, and it calls ComicProjectModel.DelWorkChapter. The delete result arrives as a
 * ComicProjectEvent over EventBus while the screen is started; on success the screen returns
 * RESULT_OK with "action" set to true and closes.
 */
package com.evneren.gugu.modules.comic_project;

import android.net.Uri;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.comic_project.event.ComicProjectEvent;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.lib.core.common.HtmlStringBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*
    剧情 读
 */
public class ComicProjectPlaysReadActivity extends BaseActivity {

    private int work_id;
    private int id;
    private String mTitle;
    private String mDesc;
    private String mImg;
    /**
     * Club the chapter belongs to; compared with the current user's club id to decide whether
     * delete is shown.
     */
    private String mClubId;

    private ComicProjectModel mModel;

    /**
     * Started with request code 0 so the caller gets the delete result back in onActivityResult.
     */
    public static void open(Activity activity, int playsId, int work_id, String title, String desc, String img,String clubId){
        Intent intent = new Intent(activity, ComicProjectPlaysReadActivity.class);
        intent.putExtra("project_plays_id", playsId);
        intent.putExtra("project_work_id", work_id);
        intent.putExtra("project_plays_title",title);
        intent.putExtra("project_plays_desc",desc);
        intent.putExtra("project_plays_img",img);
        intent.putExtra("project_club_id",clubId);
        activity.startActivityForResult(intent,0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscription lasts only from onStart to onStop, so delete results reach onResult
        // only while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = new ComicProjectModel(this);
        work_id = getIntent().getIntExtra("project_work_id", 0);
        id = getIntent().getIntExtra("project_plays_id", 0);
        mTitle = getIntent().getStringExtra("project_plays_title");
        mDesc = getIntent().getStringExtra("project_plays_desc");
        mImg = getIntent().getStringExtra("project_plays_img");
        mClubId = getIntent().getStringExtra("project_club_id");

        setContentView(R.layout.activity_project_plays_read);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(mTitle);
        TextView editDesc = (TextView) findViewById(R.id.edit_desc);
        editDesc.setText(mDesc);
        SimpleDraweeView titleImg = (SimpleDraweeView) findViewById(R.id.title_img);
        // GONE rather than INVISIBLE, so a chapter without an image leaves no empty space.
        titleImg.setVisibility(View.GONE);
        if ( mImg != null && !mImg.isEmpty() ){
            titleImg.setVisibility(View.VISIBLE);

            // The stored path is turned into a 351x152 cropped image URL, the same size the edit
            // screen uses.
            Uri url = QiniuUtil.fixQiniuServerUrlAndCrop(mImg, 351, 152);
            titleImg.setImageURI(url);
        }

        TextActionTitleBar titleBar = (TextActionTitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle(mTitle);
        titleBar.setOnBackClickListener(view -> {
            onBackPressed();
        });

        titleBar.setActionLabel(R.string.gugu_shop_del);
        titleBar.setOnActionClickListener(view->{
            HtmlStringBuilder builder = new HtmlStringBuilder();
            builder.clear();
            builder.appendColorStr("#666666", "确定删除该剧情吗？").build();
            CommonDialog.setView(this, builder, "确定", "取消", () -> {
                showLoadingDialog();
                mModel.DelWorkChapter(id);
            });
        });
        // Both conditions must hold; a null mClubId makes equals return false, so the delete
        // action stays hidden.
        boolean isClubCanDel = Settings.getComicClubPost() == 1 && SettingsManagement.getComicClubId().equals(mClubId);
        titleBar.showTextButton(isClubCanDel);
    }

    private void onSetResult(){
        Intent intent = new Intent(ComicProjectPlaysReadActivity.this, ComicProjectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("action", true);
        intent.putExtras(bundle);
        ComicProjectPlaysReadActivity.this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Subscribe
    public void onResult(ComicProjectEvent event) {
        // Only delete results are handled here; on failure the dialog is dismissed and the screen
        // stays open.
        if ( event.type.equals(ComicProjectModel.DEL_WORK_CHAPTER)){
            dismissLoadingDialog();
            if ( event.actionResult == true ){
                onSetResult();
            }
        }
    }

}
