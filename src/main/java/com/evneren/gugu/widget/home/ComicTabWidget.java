/*
 * Creation tab bar whose two buttons start a new comic draft or open character preparation, after
 * checking that the user is registered and that the DIY import has run. A missing import shows
 * NewLoadingDialog, and the chosen action resumes in onDIYImportSuccess. Creating a comic shows a
 * progress dialog, asks CreateComicApi for a new draft, and on success opens CreateActivity with
 * it. The widget also serves as the callback for a character list request and caches a successful
 * result in CharactersDataManager. Every click is first reported to an OnTabCreateClickListener.
 */
package com.evneren.gugu.widget.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.home.HomeActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.create.CreateComicApi;
import com.evneren.gugu.api.diy.CharacterListApi;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.activity.DIYPrepareActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.create.manager.data.CharactersDataManager;
import com.evneren.gugu.model.characters;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.NewLoadingDialog;

import java.util.ArrayList;

public class ComicTabWidget extends RelativeLayout implements View.OnClickListener ,
        NewLoadingDialog.OnDIYImportSuccess ,
        CreateComicApi.ICreateComicCallback  ,
        CharacterListApi.ICharacterListCallback  {

    private View tab_creation;

    public TextView tab_creation_comics;

    public TextView tab_creation_roles;

    /**
     * Targets remembered across the import dialog so the right action runs once the import
     * finishes.
     */
    private static final String TO_CREATE = "to_create";
    private static final String TO_DIY = "to_diy";

    /**
     * Set only on the path that opens the import dialog, and read back in onDIYImportSuccess.
     */
    private String mCurrentTo;

    OnTabCreateClickListener onTabClickListener;

    protected CreateComicApi _createComicApi;
    private CharacterListApi _characterListApi;

    public ComicTabWidget(Context context) {
        super(context);
        init();
    }

    public ComicTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComicTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_tab_widget, this);
        tab_creation_comics = (TextView) findViewById(R.id.tab_creation_comics);
        tab_creation_roles = (TextView) findViewById(R.id.tab_creation_roles);
        tab_creation = findViewById(R.id.tab_creation);
        tab_creation.setOnClickListener(this);
        tab_creation_comics.setOnClickListener(this);
        tab_creation_roles.setOnClickListener(this);
        if (_createComicApi == null)
            _createComicApi = new CreateComicApi(getContext(), this);
        if (_characterListApi == null)
            _characterListApi = new CharacterListApi(getContext(), this);
        // Returning true consumes every touch that reaches the bar itself, so touches on its empty
        // areas do not fall through to views beneath it; child views with click listeners still
        // receive their own taps.
        setOnTouchListener(new OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
          }
        });

    }

    @Override
    public void onClick(View view) {
        // The listener is called directly on every tap, including taps on the container and on
        // both buttons, so it must be set before the first tap.
        onTabClickListener.onTabCreateItemClick(view);

        // Only the two buttons lead further; a tap on the tab_creation container reaches default
        // after the listener has been notified.
        switch (view.getId()) {
            case R.id.tab_creation_comics:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A90);
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A370);
                checkDIYActivity(TO_CREATE);
                break;
            case R.id.tab_creation_roles:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A92);
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A371);
                checkDIYActivity(TO_DIY);
                break;

            default:
                break;
        }
    }


    private void checkDIYActivity(String to){
        // Registration is checked first and the import flag second, so an unregistered user never
        // reaches the import dialog.
        if (!Settings.isRegistered()) {
            TPUtil.open(getContext(), true);
        } else if (!Settings.hasDIYImported()){
            mCurrentTo = to;
            // The dialog reports back through onDIYImportSuccess on this widget, which reads
            // mCurrentTo to continue.
            new NewLoadingDialog(getContext(), this);
        } else {
            switch (to){
                case TO_CREATE:
                    createComic();
                    break;
                case TO_DIY:
                    createCharacter();
                    break;
            }
        }
    }

    private void createComic() {
        // The progress dialog is dismissed in each create callback: success, service error or
        // network error.
        TPUtil.startProgressDialog(getResources().getString(R.string.loading), getContext(),
                false);
        if (_createComicApi != null) {
            new CreateComicApi(getContext(), this).createNewDraft();
        }
    }

    private void createCharacter() {
        DIYPrepareActivity.open(getContext());
    }


    @Override
    public void onDIYImportSuccess() {
        switch (mCurrentTo){
            case TO_CREATE:
                createComic();
                break;
            case TO_DIY:
                createCharacter();
                break;
        }
    }

    @Override
    public void onCreateComicServiceError() {
        // The cast means the widget's context must be a HomeActivity.
        TPUtil.stopProgressDialog((HomeActivity)getContext());
        CreateUtils.trace(this ,"onCreateComicServiceError()" , getContext() , R.string.common_api_failure);
    }

    @Override
    public void onCreateComicSuccess(comics comic) {
        CreateUtils.trace(this ,"onCreateComicSuccess() " + comic);

        TPUtil.stopProgressDialog((HomeActivity)getContext());
        startCreateActivity(comic);
    }

    @Override
    public void onCreateComicNetworkError() {
        TPUtil.stopProgressDialog((HomeActivity)getContext());
    }

    @Override
    public void onCharacterListSuccess(ArrayList<characters> characters) {
        if (characters != null) {
            for(characters c : characters){
                CreateUtils.trace(this , "onCharacterListSuccess() character " + c  );
            }
        }
        if (characters != null){
            // The list is stored before its files are cached, and a null result leaves the cached
            // data as it was.
            CharactersDataManager.getInstance().updateCharacterList(characters);
            CharactersDataManager.getInstance().cacheFiles();
        }
    }

    @Override
    public void onRefresh(ArrayList<characters> characterses) {

    }

    @Override
    public void onLoadMore(ArrayList<characters> characterses) {

    }

    @Override
    public void onCharacterListNetworkError() {

    }

    @Override
    public void onCharacterListServiceError() {

    }

    private void startCreateActivity(comics comic) {
        CreateUtils.trace(this ,"startCreateActivity() " + comic );
        // The draft manager is updated before CreateActivity opens with the comic's id, title and
        // JSON data.
        UserDraftManager.getInstance().updateComic(comic);
        CreateActivity.open(getContext(), comic.getId(), comic.getTitle(), comic.getData_json(), false);
    }


    public void setOnTabCreateClickListener(OnTabCreateClickListener onTabClickListener)
    {
        this.onTabClickListener = onTabClickListener;
    }

    public interface OnTabCreateClickListener
    {
        public void onTabCreateItemClick(View v);
    }


}
