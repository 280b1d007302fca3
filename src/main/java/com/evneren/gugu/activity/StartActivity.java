/*
 * Runs the splash screen that brings the app's data up to date before sending the user on. sync()
 * downloads a remote config whose entry for version code 29 can replace the API and storage URLs,
 * then hands over to the inherited sync. A successful sync calls checkInitialisation, which either
 * installs (install, then fetch the profile, then parseUserData), extracts the bundled base
 * archive or a DIY patch, or goes straight on. Every route ends in checkLocal, which opens the
 * home, guide or welcome screen after a delay. Import progress comes back through the delegate
 * callbacks, which update the progress bar and its label.
 */
package com.evneren.gugu.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.guide.GuideActivity;
import com.evneren.gugu.activity.home.HomeActivity;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.users.InstallApi;
import com.evneren.gugu.api.users.UserprofileApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.DIYImportManager;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.create.manager.data.CharactersDataManager;
import com.evneren.gugu.db.managers.GroupListCacheSQLDataManager;
import com.evneren.gugu.interfaces.IDBImportDelegate;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.ToastUtil;
import com.evneren.gugu.utils.qiniu.QiniuManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class StartActivity extends BaseActivity implements IDBImportDelegate, InstallApi.IInstallCallback, UserprofileApi.IUserProfileCallback, DIYImportManager.IDIYImportDelegate{

    /**
     * Settings key that stores the byte length of the bundled base.zip asset, so hasBaseChanged
     * can tell when a new build ships a different archive.
     */
    public static String BASE_FILE_SIZE = "BASE_FILE_SIZE";
    /**
     * Settings key for the stored data-schema version code that updateVersionByCode migrates from.
     */
    public static String VERSION_CODE_KEY = "VERSION_CODE_KEY";
    private AnimatorSet _animatorControl;
    private TextView _textViewProgress;
    private UserprofileApi _userprofileApi;
    private InstallApi _installApi;
    /**
     * Set to true only when checkInitialisation finds an existing install with no base change and
     * no patch; while false, a later checkInitialisation call repeats the whole check.
     */
    private Boolean _initCompleted = false;
    private TextView versionView;
    private ProgressBar pBar;
	private String downMsg="";
    /**
     * Push-message extras read from the launch intent in onCreate and passed on to the home screen
     * by startMenu.
     */
    private int messageType;
    private String getType_id;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_v2);

        _syncEnabled = true;
        _allowParseVersion =false;

        // Defaults are registered before anything else reads Settings, because the managers
        // initialised below and the sync flow all depend on those values.
        Settings.registerDefaults(getApplicationContext());

        _screenName = Constants.TRACKING_START_SCREEN;
        _animatorControl = new AnimatorSet();

        _userprofileApi = new UserprofileApi(this, this);
        _installApi     = new InstallApi(this, this);


        Intent intent = getIntent();
        // The extras are kept as fields so that startMenu can forward them once loading finishes;
        // messageType falls back to 0 when the extra is absent.
        if(intent != null){
            messageType = intent.getIntExtra("messageType",0);
            getType_id = intent.getStringExtra("getType_id");
            CreateUtils.trace(this,"messageType=="+messageType);
            CreateUtils.trace(this,"getType_id=="+getType_id);
        }
        // initView must run before initUI, because initUI uses the progress bar and version label
        // that initView looks up.
        initView();
        initUI();
        ToastUtil.initialize(getApplicationContext());
        // Each manager is given the application context rather than the activity, so it does not
        // hold on to this short-lived screen.
        QiniuManager.initialize(getApplicationContext());
        TPUtil.initDirectories(getApplicationContext());
        CharactersDataManager.initialize(getApplicationContext());
        UserDraftManager.initialize(getApplicationContext());
        GroupListCacheSQLDataManager.initialize(getApplicationContext());

        Settings.setGetuiRunning(false);
        // 设置session延续时长为200ms
        UMAnalyticsManager.getInstance().openActivityDurationTrack();
        UMAnalyticsManager.getInstance().setSessionContinueMillis(200L);
        UMAnalyticsManager.getInstance().setDebugMode();
    }
	
   private void initView(){
    	pBar = (ProgressBar) findViewById(R.id.progressBar);
    	_textViewProgress = (TextView) findViewById(R.id._textViewProgress);
    	versionView = (TextView) findViewById(R.id.versionText);
    }

    @Override
    protected void sync() {
        // Appends a random number from 0 to 10000 to the query, for example ?rand=4821, so each
        // request asks for a different URL.
        String rand = "" + Math.round(Math.random()*10000.0);

        //获取Api
        CreateUtils.trace(this,"sync() config url "+API.UAT_CONFIG_URL + "?rand=" + rand);
        //获取底部是否显示虚拟键
        CreateUtils.trace(this,"底部NavigationBar"+TPUtil.checkDeviceHasNavigationBar(this));
        // Compares two fixed string literals, so the result does not depend on any state at run
        // time.
        if("_91".equals("debugConfig")) {
            CreateUtils.trace(this,"sync(BuildConfig.FLAVOR)=="+"_91".equals("debugConfig"));
            super.sync();
        }else{
            // Downloads the config into the temp directory as _config.json; both the success and
            // the failure path end in the inherited sync, so a missing config only means the
            // built-in URLs stay in use.
            TPUtil.downFile(API.UAT_CONFIG_URL + "?rand=" + rand, Settings.getTempDirectory() + File.separator + "_config.json", new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    File file = responseInfo.result;
                    parseConfig(file);
                }

                @Override
                public void onFailure(HttpException e, String message) {
                    CreateUtils.trace(this, "sync() config file failed");
                    // Qualified super call, because a plain super here would refer to the
                    // anonymous callback's own superclass.
                    StartActivity.super.sync();
                }
            });
        }
    }

    /**
     * Reads the downloaded config and copies URLs from matching entries into the static API,
     * Constants and Settings values, then always continues with the inherited sync.
     */
    private void parseConfig(File file) {
        if (file.exists()) {
            CreateUtils.trace(this, "parseConfig() local path " + file.getPath());

            // Any parse failure is caught below, for example when config or a versions item is not
            // a JSON object, so the values already written stay in place and sync still goes
            // ahead.
            try {
                String jsonString = TPUtil.readFile(file.getPath());
                JsonParser jsonParser = new JsonParser();
                JsonElement jsonElement = jsonParser.parse(jsonString);

                if (jsonElement != null) {
                    JsonObject configData = jsonElement.getAsJsonObject();
                    CreateUtils.trace(this, "parseConfig() configData " + configData);
                    if (configData.get("config") != null) {
                        configData = configData.get("config").getAsJsonObject();
                        if (configData.get("versions") != null) {
                            JsonArray versions = null;
                            // A versions value that is not an array is ignored, leaving every URL
                            // unchanged.
                            if (configData.get("versions").isJsonArray()) {
                                versions = configData.get("versions").getAsJsonArray();
                            }
                            if (versions != null) {
                                for (JsonElement version : versions) {
                                    JsonObject versionObject = version.getAsJsonObject();
                                    if (versionObject.get("version_code") != null) {
                                        int code = versionObject.get("version_code").getAsInt();
                                        // Only entries for code 29, the same code that
                                        // updateVersionByCode writes, are applied; if several
                                        // entries match, the last one in the array wins.
                                        if (code == 29) {
                                            if (versionObject.get("api") != null) {
                                                String apiUrl = versionObject.get("api").getAsString();
                                                // Overwrites the static base URL, so every API call
                                                // made after this point uses the configured server.
                                                API.URL_MAIN = apiUrl;
                                            }
                                            CreateUtils.trace(this, "parseConfig() found version " + code + ", updated url api " + API.URL_MAIN);
                                            if (versionObject.get("qiniu_server") != null) {
                                                String qiniuServer = versionObject.get("qiniu_server").getAsString();
                                                API.QINIU_SERVER_URL = qiniuServer;
                                            }
                                            CreateUtils.trace(this, "parseConfig() found version " + code + ", updated url api " + API.QINIU_SERVER_URL);
                                            if (versionObject.get("qiniu_public") != null) {
                                                String publicServer = versionObject.get("qiniu_public").getAsString();
                                                Constants.QINIU_PUBLIC_URL = publicServer;
                                            }
                                            if (versionObject.get("queue") != null) {
                                                String queueServer = versionObject.get("queue").getAsString();
                                                Constants.QUEUE_URL = queueServer;
                                            }
                                            if(versionObject.get("miphone") != null) {
                                                // The value is trimmed before it is stored, so
                                                // spaces around it in the config do not reach
                                                // Settings.
                                                String queueServer = versionObject.get("miphone").getAsString().trim();
                                                Settings.setPhoneDevice(queueServer);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        super.sync();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 物理按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Returning false for the first back press skips the superclass handler, so pressing back
        // does not leave the screen while loading runs.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onImportMessageHandle(Message msg)
    {
    }
    /**
     * Receives progress from the base archive import started in mergeBase; fixed checkpoints from
     * 30 to 90 switch the label to a parsing stage string, and every value moves the bar.
     */
    @Override
    public void onImportProgress(int progress)
    {
        if (progress == 30) {

            setProgressText(downMsg, getString(R.string.parsing1));

        }else if(progress == 40){

            setProgressText(downMsg, getString(R.string.parsing2));

        }else if(progress == 50){

            setProgressText(downMsg, getString(R.string.parsing3));

        }else if(progress == 60){

            setProgressText(downMsg, getString(R.string.parsing4));

        }else if(progress == 70){

            // Progress 70 shows parsing6 and progress 80 shows parsing5.
            setProgressText(downMsg, getString(R.string.parsing6));

        }else if(progress == 80){

            setProgressText(downMsg, getString(R.string.parsing5));

        }else if(progress == 90){

            setProgressText(downMsg, getString(R.string.parsing7));
        }
        // The bar is checked for null because this callback comes from the import manager rather
        // than the view setup.
        if(pBar != null){
            pBar.setProgress(progress);
        }

    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases both API helpers once the screen is gone; after this, any callback that reaches
        // _userprofileApi would find it null.
        _installApi.destroy();
        _userprofileApi.destroy();
        _installApi = null;
        _userprofileApi = null;
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    /**
     * Runs once the base archive import has finished and continues to the menu hand-off.
     */
    @Override
    public void onImportComplete()
    {
        checkLocal();
    }
    
    @Override
    public void onImportError(Exception e)
    {
        CreateUtils.trace(this, "onImportError()" ,this, R.string.common_import_failed);
        // An import error closes the activity through restart instead of continuing with
        // half-imported data.
        restart();
    }

    @Override
    public void onAppApiFailure(HttpException exception, String msg){
        super.onAppApiFailure(exception, msg);
        // Routes through onResumeSyncFail so that _syncEnabled is set back to true and a later
        // sync can try again.
        onResumeSyncFail(exception, msg);
    }

    /**
     * Second step of the first-install path: stores the new user id and install token, then
     * requests the profile, whose success leads to parseUserData.
     */
    @Override
    public void onInstallSuccess(JsonElement dataElement){

        JsonObject dataObject = dataElement.getAsJsonObject();
        // Both fields must be present; if either is missing the call counts as a service error,
        // which fails the sync.
        if( dataObject.get("user_id") != null && dataObject.get("install_token") != null){
            Settings.setUserId(dataObject.get("user_id").getAsString());
            Settings.setUserInstallToken(dataObject.get("install_token").getAsString());
            _userprofileApi.getUserProfile(null);
        }else{
            onInstallServiceError();
        }
    }

    @Override
    public void onInstallNetworkError(HttpException exception, String msg){
        onResumeSyncFail(exception, msg);
    }

    @Override
    public void onInstallServiceError(){
        onResumeSyncFail(null, getString(R.string.api_failure));
    }

    @Override
    public void onInstallClearOldData(){

    }

    @Override
    public void onUserProfileSuccess(JsonElement dataElement) {

        JsonObject dataObject = dataElement.getAsJsonObject();
        if( dataObject != null ){
            // The flag is reset so that checkInitialisation goes through the full check again if
            // it is called later.
            _initCompleted = false;
            parseUserData(dataObject);
        }else{
            onResumeSyncFail(null, getString(R.string.api_failure));
        }
    }

    @Override
    public void onUserProfileNetworkError(HttpException exception, String msg){
        onResumeSyncFail(exception, msg);
    }

    @Override
    public void onUserProfileServiceError(){
        onResumeSyncFail(null, getString(R.string.api_failure));
    }

    /**
     * Every failure path in this class ends here; re-enabling sync lets the next sync attempt
     * start the flow again.
     */
    @Override
    protected void onResumeSyncFail(HttpException exception, String msg){

        super.onResumeSyncFail(exception, msg);
        _syncEnabled = true;
    }

    /**
     * Starts the startup checks; sync is turned off afterwards, so a later sync call does not
     * start a second round.
     */
    @Override
    protected void onResumeSyncSuccess(JSONObject dataJson){

        super.onResumeSyncSuccess(dataJson);
        checkInitialisation(false);

        _syncEnabled = false;
    }

    // 检查旧的安装包是否升级
    protected Boolean hasBaseChanged(){

        // Reports whether the base data has to be extracted again: true when the asset size
        // differs from the stored one, or when an extraction was marked as in progress.
        Boolean baseChanged = false;
        String originalFileSize = Settings.getVal(BASE_FILE_SIZE, "");
        AssetManager am = getResources().getAssets();

        try
        {
            AssetFileDescriptor afd = am.openFd("base.zip");
            String newFileSize = "" + afd.getLength();
            // The new size is stored right away, so once this call has seen a change, the next
            // call returns false unless the in-progress flag is still TRUE.
            Settings.setVal(BASE_FILE_SIZE, newFileSize);

            // On first run the stored size is the empty-string default, so any real length, for
            // example "1048576", counts as a change.
            if (newFileSize.equals(originalFileSize) == false)
            {
                baseChanged = true;
            }
        }
        catch (IOException e)
        {
            // If the asset cannot be opened, the size check is skipped and the stored size is left
            // as it was.
            e.printStackTrace();
        }

        //是否解压过
        try {
            // mergeBase sets this flag to TRUE before extraction starts, so while it stays TRUE
            // the base counts as changed and is extracted again.
            String decompressing = Settings.getVal(Constants.KEY_DECOMPRESSING, Constants.FALSE);
            if(decompressing.equals(Constants.TRUE))
            {
                baseChanged =  true;
            }
        }catch(Exception e){


        }

        return baseChanged;
    }

    protected Boolean checkInitialisation(boolean fromNoInternet)
    {   
        if (_initCompleted == false)
        {
            // Evaluated first because hasBaseChanged stores the new asset size as a side effect.
            final Boolean baseChanged = hasBaseChanged();
            Boolean firstTime = Settings.handleFirstTime();
            String _userInstallToken = Settings.getUserInstallToken();


            // Schema migration runs whenever an install token exists or this is not the first
            // launch, even if the install path below is taken after it.
            if(TPUtil.isStrEmpty(_userInstallToken) == false || firstTime == false){
                updateVersionByCode();
            }

            // Only an existing install that also has a token takes this route; otherwise the app
            // is set up from scratch through install().
            if(TPUtil.isStrEmpty(_userInstallToken) == false && firstTime == false)
            {
                if(baseChanged || Settings.hasDIYPatch())
                {
                    CreateUtils.trace(this, "baseChanged===" + baseChanged + "Settings.hasDIYPatch()==" + Settings.hasDIYPatch());
                    // The parse UI is shown only for a base change; for a patch alone, mergeBase
                    // goes to upDatePatch, which shows it itself when an import is needed.
                    if(baseChanged == true)
                        prepareParseUI();

                    mergeBase();
                }
                else
                {
                    updatePersistentData();
                    _initCompleted = true;

                    checkLocal();
                }
            }
            else
            {
                //第一次安装
                Settings.setVal(Constants.KEY_REGISTERED, Constants.FALSE);
                //第一次安装的时候赋值最新的VERSION_CODE
                Settings.setVal(VERSION_CODE_KEY, "29");

                // The data schema is created before install() starts, because the flow that
                // follows extracts the base data into it.
                _dbManager.initDataSchema();

                install();
            }
        }

        return _initCompleted;
    }

    /**
     * Migrates the local schema from the stored version code to 29 and records the old code under
     * VERSION_CODE_KEY_OLD.
     */
    protected void updateVersionByCode(){
        String oldVersionCode = Settings.getVal(VERSION_CODE_KEY);
        Settings.setVal("VERSION_CODE_KEY_OLD", oldVersionCode);
        CreateUtils.trace(this,"updateVersionByCode oldCODE=="+Settings.getVal("VERSION_CODE_KEY_OLD"));
        int oldCode = 29;
        try {
            // A missing or non-numeric stored value leaves oldCode at 29, so the call becomes
            // migrateDataSchema(29, 29); a stored "27" gives migrateDataSchema(27, 29).
            oldCode = Integer.parseInt(oldVersionCode);
        } catch (Exception e) {
        }
        _dbManager.migrateDataSchema(oldCode, 29);
        int newVersionCode =29;
        Settings.setVal(VERSION_CODE_KEY,""+newVersionCode);
    }

    /**
     * Shared last step of every successful route: refreshes persistent data, then opens the next
     * screen after the fade-in time.
     */
    protected  void checkLocal(){
        updatePersistentData();

        runDelayed(new Runnable(){
            @Override
            public void run()
            {
                startMenu(null);
            }
        }, (int)Constants.FADE_IN_DURATION * 1000);
    }

    /**
     * Picks the next screen: home for registered users, otherwise the guide until KEY_GUIDE is
     * TRUE, then the welcome screen; it does nothing if _baseContext is null.
     */
    protected void startMenu(Bundle bundle){
        if(_baseContext != null)
        {
            if (Settings.isRegistered())
            {
                Bundle b2 = new Bundle();
                CreateUtils.trace(this,"startMenu messageType=="+messageType);
                CreateUtils.trace(this,"startMenu getType_id=="+getType_id);
                // The values are read again from the launch intent; the fields only decide whether
                // each extra is added at all.
                if(getType_id != null){
                    b2.putString("getType_id", getIntent().getStringExtra("getType_id"));
                }
                if(messageType!=0){
                    b2.putInt("messageType", getIntent().getIntExtra("messageType",0));
                }
                CreateUtils.trace(this,"startMenu messageType b2 = "+b2.getInt("messageType"));
                CreateUtils.trace(this,"startMenu getType_id b2 = "+b2.getString("getType_id"));
                startActivity(_baseContext, HomeActivity.class, b2);
            } else {
                if( Constants.TRUE.equals(Settings.getVal(Constants.KEY_GUIDE)) == false ) {
                    startActivity(_baseContext, GuideActivity.class, bundle);
                } else {
                    startActivity(_baseContext, WelcomeActivity.class, bundle);
                }
            }
            // Finishing removes the splash screen from the back stack, so back from the next
            // screen does not return here.
            finish();
        }
    }
    
    /**
     * Extracts base.zip through _dbManager with this activity as callback, or applies a DIY patch
     * instead when one exists.
     */
    protected void mergeBase()
    {
        CreateUtils.trace(this, "mergeBase");
        
        try {

            // Marks extraction as in progress before it starts, so hasBaseChanged reports a change
            // on the next launch while the flag stays TRUE.
            Settings.setVal(Constants.KEY_DECOMPRESSING, Constants.TRUE);
            CreateUtils.trace(this,"Settings.hasDIYImported()"+Settings.hasDIYImported());
            CreateUtils.trace(this,"   Settings.hasDIYPatchImported()"+Settings.hasDIYPatchImported());
            if(!Settings.hasDIYPatch())
            {
                _dbManager.setCallBack(this);
                _dbManager.createResources("base.zip", true);
            }
            else
            {
                upDatePatch();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Imports the DIY patch only when a DIY import exists and its patch has not yet been imported;
     * every other case goes straight to checkLocal.
     */
    private void upDatePatch() {
        if (Settings.hasDIYImported()) {
            if (Settings.hasDIYPatchImported() == false) {
                prepareParseUI();
                // Posted to the handler so the import starts after the current message, once the
                // parse UI changes have been queued.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TPUtil.importDIY(StartActivity.this, StartActivity.this);
                    }
                });
            } else //修补过了
            {
                checkLocal();
            }
        } else if (!Settings.hasDIYImported()) //没得修补包-直接跳过进入菜单
        {
            checkLocal();
        }
    }

    /**
     * Shows the progress bar with a 500 ms fade from the zero alpha set in initUI, sets the
     * parsing label and resets the bar to a range of 0 to 100.
     */
    protected void prepareParseUI()
    {

        pBar.setVisibility(View.VISIBLE);
        fadeIn(null, pBar, 500);

        _textViewProgress.post(new Runnable() {
            @Override
            public void run() {
                _textViewProgress.setText(getString(R.string.parsing));
            }
        });

        setProgressBar(pBar, 100);
    }
    /**
     * Adopts the given bar and resets it to 0 out of max; with a null argument the current bar is
     * returned unchanged.
     */
    public ProgressBar setProgressBar(ProgressBar _pBar , int max) {

        if(_pBar != null){
            pBar =_pBar;
            pBar.setMax(max);
            pBar.setProgress(0);
        }
        return pBar;
    }
    protected void install()
    {
        if(_baseContext != null){
            _installApi.install();
        }
    }

    /**
     * Final step of the first-install path: stores today's date in yyyy-MM-dd form with US digits,
     * maps the profile JSON onto user with Gson, then starts base extraction.
     */
    protected void parseUserData(JsonObject dataObject)
    {
        try{

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Settings.setVal(Constants.KEY_FIRSTTIME_DATE, sdf.format(new Date()));

            Gson gson = new Gson();
            user userProfile = gson.fromJson(dataObject, user.class);
            Settings.setUserProfile(userProfile);

            prepareParseUI();

            mergeBase();

        }catch(Exception e){
            e.printStackTrace();
            // Any failure while mapping or storing the profile is logged with the error300
            // message, and the activity is then closed.
            CreateUtils.trace(this, "parseUserData() failed " + e.getLocalizedMessage(), this, R.string.error300);
            restart();
        }

    }

    private void restart() {
        TPUtil.closeActivity(this);
    }

    protected void initUI()
    {
        // The bar starts invisible and at zero alpha, so the fade in prepareParseUI starts from
        // nothing.
        pBar.setAlpha(0);
        pBar.setVisibility(View.GONE);

        versionView.setText(getString(R.string.version)+" "+"3.0.1".toUpperCase());
    }

    /**
     * Adds a slide and/or alpha animation to the shared animator set and starts it; the slide
     * moves the view's y from 560 to 360 scaled pixels, so at a scaled density of 2 it runs from
     * 1120 to 720.
     */
    private void fadeIn(View view, View target, int duration)
    {
        if(view != null)
        {
            view.setVisibility(View.VISIBLE);

            Context baseContext = getWindow().getContext();
            Resources appR = baseContext.getResources();
            final DisplayMetrics dm = appR.getDisplayMetrics();

            float startLeft = 560 * dm.scaledDensity;
            float endLeft = 360 * dm.scaledDensity;

            ObjectAnimator animObj1b = ObjectAnimator.ofFloat(view, "y", startLeft, endLeft);
            animObj1b.setDuration(duration);
            _animatorControl.play(animObj1b);
        }

        if(target != null){
            ObjectAnimator animObj1 = ObjectAnimator.ofFloat(target, "alpha", 0, 1);
            animObj1.setDuration(duration);
            _animatorControl.play(animObj1);
        }

        _animatorControl.start();
    }

    /**
     * Only the second argument is shown; downMsg is not used here.
     */
    private void setProgressText(String downMsg, String text) {
        _textViewProgress.setText(text);
    }

    /**
     * Reads the channel name from the application-level meta-data; returns null for a null context
     * or when no meta-data is found.
     */
    public String getChannelName(Context ctx){
        if(ctx==null)
            return null;
        String channelName=null;
        try{
            PackageManager packageManager=ctx.getPackageManager();
            if(packageManager!=null){
                //注意此处为ApplicationInfo 而不是 ActivityInfo,因为友盟设置的meta-data是在application标签中，而不是某activity标签中，所以用ApplicationInfo
                ApplicationInfo applicationInfo=packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if(applicationInfo!=null){
                    if(applicationInfo.metaData!=null){
                        // Concatenating with "" turns a missing key into the text "null" rather
                        // than a null reference.
                        channelName=applicationInfo.metaData.get("UMENG_CHANNEL") + "";
                    }
                }
            }

        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return channelName;
    }

    /**
     * Records the patch as imported, so upDatePatch goes straight to checkLocal on later launches.
     */
    @Override
    public void onDIYImportSuccess() {
        Settings.setDIYPatchImported(true);
        checkLocal();
    }

    @Override
    public void onDIYImportProgress(float percentage) {
        if (pBar != null) {
            // The percentage is rounded to the nearest whole number, since the bar takes an int;
            // with a max of 100 set by prepareParseUI, 42.6 becomes 43.
            pBar.setProgress(Math.round(percentage));
        }
    }
}
