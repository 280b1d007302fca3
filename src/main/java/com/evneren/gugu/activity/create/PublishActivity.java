/*
 * Shows PublishView for one draft comic taken from UserDraftManager by the id that open() puts in
 * the intent. Pressing the action bar home button writes the comic back to the drafts, then starts
 * CreateActivity with "request" set to 4.
 */
package com.evneren.gugu.activity.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.create.views.android.view.edit.PublishView;
import com.evneren.gugu.model.comics;

public class PublishActivity extends LeiLeiBaseActivity {

    private static final String KEY_COMIC_ID = "comic_id";
    private comics mComic;
    private UserDraftManager mDraftManager;
    private PublishView mPublishView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDraftManager = UserDraftManager.getInstance();
        // A missing extra gives id 0, and whatever getComicById returns for it is handed to the
        // view unchanged.
        int comic_id = getIntent().getIntExtra(KEY_COMIC_ID, 0);
        mComic = mDraftManager.getComicById(comic_id);
        setContentView(R.layout.activity_publish);
        // initChildView must run before setViewData, because mPublishView is only found in it.
        initChildView();
        setViewData();
    }

    private void initChildView(){
        mPublishView = (PublishView) findViewById(R.id.publish_view);
    }

    private void setViewData(){
        mPublishView.setmComic(mComic);
    }

    public static void open(Context context, int comic_id){
        context.startActivity(new Intent(context, PublishActivity.class).putExtra(KEY_COMIC_ID , comic_id));
    }

    @Override
    protected void onActionBarHome() {
        // Edits are saved before CreateActivity starts; this activity is not finished here.
        mDraftManager.updateComic(mComic);
        Intent intent = new Intent(PublishActivity.this , CreateActivity.class);
        intent.putExtra("request" , 4);
        startActivity(intent);
    }
}
