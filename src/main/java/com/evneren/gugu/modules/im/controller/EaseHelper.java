/*
 * Wraps the Hyphenate chat client as a process-wide singleton. Init sets the client up once,
 * registers connection, group and message listeners, and installs default notification and
 * settings providers. Login goes through the app's IMApi, which fetches chat credentials from the
 * app server and then either signs in or, if a session already exists, just loads local groups and
 * conversations. Login outcomes are not returned; they are posted on the EventBus as numbered
 * EaseEvents, so screens must subscribe to learn them. A stored account that doesn't match the
 * session causes a logout followed by a relogin queued in reloginStatus. User profiles are cached
 * in a local database, and unknown users are fetched in the background.
 */
package com.evneren.gugu.modules.im.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.R;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.modules.club.activity.ChatActivity;
import com.evneren.gugu.modules.club.api.IMApi;
import com.evneren.gugu.modules.club.model.HxMy;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.im.domain.EaseEmoticon;
import com.evneren.gugu.modules.im.domain.EaseGroup;
import com.evneren.gugu.modules.im.domain.EaseUser;
import com.evneren.gugu.modules.im.event.EaseEvent;
import com.evneren.gugu.modules.im.model.EaseAtMessageHelper;
import com.evneren.gugu.modules.im.model.EaseNotifier;
import com.evneren.gugu.modules.im.ui.EaseGroupChangeListener;
import com.evneren.gugu.modules.im.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * im的管理类
 * 这里简单做了，如果你需要查询就在该类添加即可
 */
public final class EaseHelper {

    private final static String TAG = EaseHelper.class.getSimpleName();

    /**
     * Created lazily by getInstance.
     */
    private static EaseHelper instance = null;
    /**
     * Null until initWithoutCheckProcess runs. The notifier, findEaseUserInGroup and
     * DefaultNotificationProvider all read it, so they need init first.
     */
    private Context appContext=null;

    /**
     * whether the SDK has been initialized
     */
    private boolean sdkInited = false;
    // notification handler for new messages
    private EaseNotifier notifier=null;
    // user info
    private EaseUserProfileProvider userProvider;
    // setting
    private EaseSettingsProvider settingsProvider;
    // emoticon info
    private EaseEmoticonInfoProvider emoticonInfoProvider;
    // activities currently in the foreground
    private List<Activity> activityList = new ArrayList<Activity>();
    /**
     * Becomes true only when a joined-groups fetch succeeds, so onConnected repeats the fetch on
     * each connect until one succeeds.
     */
    private boolean isUpdateAllGroupFromServer = false;

    /**
     * Selects which login path checkReloginStatus reruns after a logout finishes. It is set just
     * before logout() and reset to INT_RELOGIN_NO once dispatched.
     */
    private static final int INT_RELOGIN_NO = 0;
    private static final int INT_RELOGIN_USER_INFO = 1;
    private static final int INT_RELOGIN_CLUB_INFO = 2;
    private int reloginStatus = INT_RELOGIN_NO;

    private EaseHelper(){}

    //returns false when not running in the main app process
    public static boolean isMyProcess(Context context) {
        // Compares the current process name with the package name. Secondary Android processes
        // carry a colon suffix, so they fail the match. A null name, when the pid is not found,
        // also returns false.
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(context, pid);
        CreateUtils.trace(EaseHelper.class, "process app name : "+ processAppName);

        if (processAppName == null || !processAppName.equalsIgnoreCase(context.getPackageName())) {
            CreateUtils.trace(EaseHelper.class, "enter the service process!");
            return false;
        }
        return true;
    }

    public static String getAppName(Context context, int pID) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for the given pid and returns null when none matches.
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)(i.next());
            try {
                if (info.pid == pID) {
                    return info.processName;
                }
            } catch (Exception e) {
                CreateUtils.trace(context, "find app name fail, pid:"+ pID);
            }
        }
        return null;
    }

    public static EaseHelper getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists. The
        // inner test stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (EaseHelper.class) {
                if (instance == null) {
                    instance = new EaseHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false outside the main app process, so the SDK, listeners and notifier are set up
     * only in that process.
     */
    public synchronized boolean init(Context context, EMOptions options) {
        if (!EaseHelper.isMyProcess(context)) {
            return false;
        }
        return initWithoutCheckProcess(context, options);
    }
    public synchronized boolean initWithoutCheckProcess(Context context, EMOptions options) {
        // Repeat calls return true without doing anything, so each listener is registered only
        // once. Both init methods are synchronized on the same instance.
        if (sdkInited) {
            return true;
        }
        // Stored first because initNotifier and the later lookups read appContext.
        appContext = context;

        if (options == null) {
            EMClient.getInstance().init(context, initChatOptions());//Ease's SDK Init
        } else {
            EMClient.getInstance().init(context, options);
        }
        initNotifier();
        registerConnectionListener();
        registerGroupListener();
        registerMessageListener();
        // A provider set through setSettingsProvider before init is kept; the default fills in
        // only when none was given.
        if (settingsProvider == null) {
            settingsProvider = new DefaultSettingsProvider();
        }
        sdkInited = true;
        return true;
    }

    protected EMOptions initChatOptions(){
        CreateUtils.trace(TAG, "init EaseChat Options");
        // Group invitations are not accepted automatically, read acknowledgements are requested,
        // delivery acknowledgements are off, and the client logs in automatically with the saved
        // session.
        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(false);
        options.setRequireAck(true);
        options.setRequireDeliveryAck(false);
        options.setAutoLogin(true);
        return options;
    }

    private void initNotifier() {
        // The notifier's text and launch intent come from DefaultNotificationProvider.
        notifier = new EaseNotifier();
        notifier.init(appContext);
        notifier.setNotificationInfoProvider(new DefaultNotificationProvider());
    }

    /**
     * hx event
     */
    private void registerConnectionListener() {
        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {

            @Override
            public void onDisconnected(int error) {
                // Only the two listed codes force a logout, which clears the stored chat ids and
                // runs any queued relogin. All other codes are ignored here.
                switch (error) {
                    case 206: // logged in on another device
                        logout();
                        break;
                    case 207: // account removed
                        CreateUtils.trace(this, "Ease account was be deleted");
                        logout();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onConnected() {
                if(!isUpdateAllGroupFromServer) {
                    updateAllEaseGroupFromServer();
                }
            }
        });
    }

    private void registerGroupListener() {
        EMClient.getInstance().groupManager().addGroupChangeListener(
            new EaseGroupChangeListener() {
                @Override
                public void onUserRemoved(String groupId, String groupName) {
                    // Clears the stored club group id when it matches, so
                    // getMyComicClubUnreadMsgCount and checkComicClubIDAndLogin fetch it again
                    // from the server.
                    if(groupId.equals(Settings.getMyComicClubHxId())){
                        Settings.setMyComicClubHxId("");
                    }
                    // Posts the group id and name; subscribers tell this case apart by the numeric
                    // event code.
                    EventBus.getDefault().post(
                        new EaseEvent(8).setData(new EaseGroup(groupId, groupName)));
                }

                @Override
                public void onGroupDestroyed(String groupId, String groupName) {
                    // Clears the club id the same way as onUserRemoved, but posts under a
                    // different event code.
                    if(groupId.equals(Settings.getMyComicClubHxId())){
                        Settings.setMyComicClubHxId("");
                    }
                    EventBus.getDefault().post(
                        new EaseEvent(9).setData(new EaseGroup(groupId, groupName)));
                }
            }
        );
    }

    private void registerMessageListener() {
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // Mentions are parsed for the whole batch before any notification is shown.
                EaseAtMessageHelper.get().parseMessages(messages);
                for (EMMessage message : messages) {
                    EMLog.d(TAG, "onMessageReceived id : " + message.getMsgId());
                    // A notification is raised for each message only while no activity is tracked
                    // through pushActivity.
                    if (!hasForegroundActivities()) {//app not in foreground, show notification
                        getNotifier().onNewMsg(message);
                    }
                }
                // One event is posted per batch, whether or not the app is in the foreground.
                EventBus.getDefault().post(new EaseEvent(14));
            }
            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
            }
            @Override
            public void onMessageRead(List<EMMessage> messages) {
            }
            @Override
            public void onMessageDelivered(List<EMMessage> messages) {
            }
            @Override
            public void onMessageChanged(EMMessage message, Object change) {
            }
        });
    }

    public void pushActivity(Activity activity){
        // The newest activity goes to the front. Pushing an activity already in the list changes
        // nothing, so one popActivity always removes it.
        if(!activityList.contains(activity)){
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity){
        // Removing an activity that was never pushed has no effect. Once the list is empty,
        // hasForegroundActivities returns false.
        activityList.remove(activity);
    }

    public boolean isLoginBefore() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void login() {
        CreateUtils.trace(this, "Ease login:isLoginBefore:"+ isLoginBefore()+
            ";myHx:"+ Settings.getMyHxId()+ ";current:"+ EMClient.getInstance().getCurrentUser());
        // Three outcomes. A session for the stored id just loads local data. A session for another
        // account, or no stored id, logs out and queues this login to run again. No session asks
        // the server for credentials.
        if (isLoginBefore()) {
            if (!StringUtil.isUnsetID(Settings.getMyHxId()) && Settings.getMyHxId().equals(EMClient.getInstance().getCurrentUser())) {
                initDataAfterLogin();
            } else {
                reloginStatus = INT_RELOGIN_USER_INFO;
                logout();
            }
        } else {
            updateMyEaseInfo();
        }
    }

    public void checkComicClubIDAndLogin() {
        CreateUtils.trace(this, "Ease checkComicClubIDAndLogin:isLoginBefore:"+ isLoginBefore()+
            ";myHx:"+ Settings.getMyHxId()+ ";current:"+ EMClient.getInstance().getCurrentUser());
        if (isLoginBefore()) {
            if (!StringUtil.isUnsetID(Settings.getMyHxId()) && Settings.getMyHxId().equals(EMClient.getInstance().getCurrentUser())) {
                String username = Settings.getMyComicClubHxId();
                // Works like login, but also needs a stored club group id. When that id is unset,
                // the club credentials are fetched, and that fetch also stores the id.
                if (StringUtil.isUnsetID(username)) {
                    updateMyClubEaseInfo();
                } else {
                    initDataAfterLogin();
                }
            } else {
                // Queues the club path to run again once logout completes.
                reloginStatus = INT_RELOGIN_CLUB_INFO;
                logout();
            }
        } else {
            updateMyClubEaseInfo();
        }
    }


    public void logout() {
        // With a live session the SDK logout is asynchronous. The stored ids are cleared, and the
        // queued relogin runs, only in the success callback.
        if(isLoginBefore()) {
            EMClient.getInstance().logout(true,new EMCallBack() {
                @Override
                public void onSuccess() {
                    CreateUtils.trace(this, "Ease logout success");
                    Settings.setMyHxId("");
                    Settings.setMyComicClubHxId("");
                    EventBus.getDefault().post(new EaseEvent(1));
                    checkReloginStatus();
                }

                @Override
                public void onError(int code, String message) {
                    // On failure the stored ids stay and reloginStatus is not cleared, so a queued
                    // relogin waits for the next successful logout.
                    CreateUtils.trace(this, "Ease logout fail");
                    EventBus.getDefault().post(new EaseEvent(2, message));
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        } else {
            // Without a session the same clearing and relogin happen at once, on the calling
            // thread.
            CreateUtils.trace(this, "No login ease before, logout ease immediately");
            Settings.setMyComicClubHxId("");
            Settings.setMyHxId("");
            EventBus.getDefault().post(new EaseEvent(1));
            checkReloginStatus();
        }
    }

    private void checkReloginStatus(){
        // Runs after the stored ids are cleared, so login and checkComicClubIDAndLogin take their
        // credential-fetch branches unless a session still exists.
        switch (reloginStatus){
            case INT_RELOGIN_CLUB_INFO:
                checkComicClubIDAndLogin();
                break;
            case INT_RELOGIN_USER_INFO:
                login();
                break;
            default:
                break;
        }
        // Reset after the dispatch so each queued relogin runs once.
        reloginStatus = INT_RELOGIN_NO;
    }


    private IMApi imApi;
    private IMApi getImApi(){
        // Built on first use, with one callback that routes each server reply either into the chat
        // login or onto the EventBus.
        if(imApi == null){
            imApi = new IMApi(null, new IMApi.IIMApiCallback() {
                @Override
                public void onGetMyHxInfo(HxMy hxMy) {
                    // If a session appeared in the meantime, the fetched credentials are ignored
                    // and local data is loaded instead.
                    if(isLoginBefore()){
                        CreateUtils.trace(this, "Get My ease info success, but have login before");
                        initDataAfterLogin();
                    } else {
                        easeLogin(hxMy.getUsername(), hxMy.getPassword());
                    }
                }

                @Override
                public void onGetMyHxInfoFail(Exception e, String msg) {
                    EventBus.getDefault().post(new EaseEvent(4, msg));
                }

                @Override
                public void onGetMyClubHxInfo(HxMy hxMy) {
                    // The club group id is stored before logging in, so it is already set when
                    // login succeeds.
                    Settings.setMyComicClubHxId(hxMy.getGroup_id());
                    if(isLoginBefore()){
                        CreateUtils.trace(this, "Get My ease info success, but have login before");
                        initDataAfterLogin();
                    } else {
                        easeLogin(hxMy.getUsername(), hxMy.getPassword());
                    }
                }

                @Override
                public void onGetMyClubHxInfoFail(Exception e, String msg) {
                    EventBus.getDefault().post(new EaseEvent(4, msg));
                }

                @Override
                public void onGetClubMemberInfo(List<EaseUser> users) {
                    CreateUtils.trace(this, "save hx club member");
                    // saveEaseUsers flags cached users missing from this list as removed.
                    saveEaseUsers(users);
                    EventBus.getDefault().post(new EaseEvent(6));
                }

                @Override
                public void onGetClubMemberInfoFail(Exception e, String msg) {
                    EventBus.getDefault().post(new EaseEvent(7, msg));
                }
            });
        }
        return imApi;
    }

    private void easeLogin(final String username, final String password){
        // The id is stored before the login result arrives, so it stays set even if login fails.
        Settings.setMyHxId(username);
        // call login method
        EMClient.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                CreateUtils.trace(this, "login ease server success");
                // The push nickname is sent only when a nickname is saved. A false result or an
                // exception posts a separate event, but the login flow still continues to
                // initDataAfterLogin.
                if(! TextUtils.isEmpty(Settings.getVal(Constants.KEY_USERFRAGMENT_NICKNAME))){
                    boolean updateNick;
                    try {
                        updateNick = EMClient.getInstance().pushManager().updatePushNickname(
                            Settings.getVal(Constants.KEY_USERFRAGMENT_NICKNAME));
                    } catch (HyphenateException e) {
                        updateNick = false;
                    }
                    if (!updateNick) {
                        CreateUtils.trace(this, "update current user nick fail");
                        EventBus.getDefault().post(new EaseEvent(5));
                    }
                }
                initDataAfterLogin();
            }
            @Override
            public void onError(int code, String message) {
                CreateUtils.trace(this, message);
                EventBus.getDefault().post(new EaseEvent(4, message));
            }
            @Override
            public void onProgress(int progress, String status) {}
        });
    }

    private void initDataAfterLogin(){
        // Loads groups and conversations from local storage into memory before announcing success,
        // so subscribers find them ready.
        EMClient.getInstance().groupManager().loadAllGroups();
        EMClient.getInstance().chatManager().loadAllConversations();
        CreateUtils.trace(this, "login ease success, current user is "+ EMClient.getInstance().getCurrentUser());
        EventBus.getDefault().post(new EaseEvent(3));
    }

    public void updateAllEaseGroupFromServer() {
        CreateUtils.trace(this, "start update all ease group from hx server");
        EMClient.getInstance().groupManager().asyncGetJoinedGroupsFromServer(new EMValueCallBack<List<EMGroup>>() {
            @Override
            public void onSuccess(List<EMGroup> value) {
                CreateUtils.trace(this, "update all ease group from hx server success:"+ value.size());
                for (EMGroup group:value) {
                    CreateUtils.trace(this, "Group Name:"+ group.getGroupId() + ":"+ group.getGroupName());
                }
                isUpdateAllGroupFromServer = true;
                // Reloads the local group cache after the server fetch. The local list is only
                // logged; the event carries the server list.
                EMClient.getInstance().groupManager().loadAllGroups();
                List<EMGroup> localGroup = EMClient.getInstance().groupManager().getAllGroups();
                if (localGroup != null) {
                    for (EMGroup group:localGroup) {
                        CreateUtils.trace(this, "Local Group Name:"+ group.getGroupId() + ":"+ group.getGroupName());
                    }
                }
                EaseEvent easeEvent = new EaseEvent(10);
                easeEvent.setData(value);
                EventBus.getDefault().post(easeEvent);
            }

            @Override
            public void onError(int error, String errorMsg) {
                // Failure leaves isUpdateAllGroupFromServer false, so the next connect tries
                // again.
                EventBus.getDefault().post(new EaseEvent(11));
            }
        });
    }
    @Deprecated
    public void updateEaseGroupFromServer(String groupID) {
        // loadGroup still calls this when a group is missing locally. The group is delivered by an
        // event, not returned.
        CreateUtils.trace(this, "start update ease group from hx server:"+ groupID);
        EMClient.getInstance().groupManager().asyncGetGroupFromServer(groupID, new EMValueCallBack<EMGroup>() {
            @Override
            public void onSuccess(EMGroup value) {
                CreateUtils.trace(this, "update ease group from hx server success:"+ value);
                EMClient.getInstance().groupManager().loadAllGroups();
                EaseEvent event = new EaseEvent(12);
                event.setData(value);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(int error, String errorMsg) {
                EaseEvent event = new EaseEvent(13);
                EventBus.getDefault().post(event);
            }
        });
    }
    public void loadGroup(String groupID) {
        // Fetches from the server only when the group is absent from memory; the result arrives by
        // event.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupID);
        if(group == null){
            updateEaseGroupFromServer(groupID);
        }
    }

    public void handleEaseServerSyncError() {
        getImApi().handleEaseServerSyncError();
    }

    /**
     * These request methods only start IMApi calls. The replies arrive in the callback built by
     * getImApi.
     */
    public void updateMyClubEaseInfo(){
        getImApi().sendGetMyClubHxInfo();
    }

    public void updateMyEaseInfo(){
        getImApi().sendGetMyHxInfo();
    }

    public void updateGroupMemberInfo(){
        getImApi().sendGetClubMemberInfo();
    }

    public void updateUserEaseInfo(String username){
        getImApi().sendGetUserHxInfo(username);
    }

    //this method for user in club
    public EaseUser findEaseUserInMyClub(String hxUsername) {
        // Never returns null. An unknown user gets a bare EaseUser holding only the name, and the
        // whole club member list is requested so later calls find a saved record.
        EaseUser easeUser = findEaseUserFromDB(hxUsername);
        if(easeUser == null) {
            getImApi().sendGetClubMemberInfo();
            easeUser = new EaseUser(hxUsername);
        }
        return easeUser;
    }

    public EaseUser findEaseUser(String hxUsername) {
            // Same fallback as findEaseUserInMyClub, but only this user's info is requested.
            EaseUser easeUser = findEaseUserFromDB(hxUsername);
            if(easeUser == null) {
                updateUserEaseInfo(hxUsername);
                easeUser = new EaseUser(hxUsername);
            }
            return easeUser;
    }

    public EaseUser findEaseUserInGroup(String userName, String groupID) {
            // Loaded group, and the user is a member or the current user: returns the database
            // record, which may be null. Loaded group, non-member: returns a placeholder flagged
            // removed. No loaded group: returns the database record for the current user,
            // otherwise null.
            EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(groupID);
            EaseUser easeUser=null;
            if (emGroup != null) {
                List<String> members = emGroup.getMembers();
                if(members.contains(userName)
                    || userName.equals(EMClient.getInstance().getCurrentUser())) {
                    easeUser = findEaseUserFromDB(userName);
                } else {
                    easeUser = new EaseUser(userName);
                    // Reads appContext, so init must have run first.
                    easeUser.setNickname(appContext.getString(R.string.passer));
                    easeUser.setRemoveUser(true);
                }
            } else {
                if(userName.equals(EMClient.getInstance().getCurrentUser())){
                    easeUser = findEaseUserFromDB(userName);
                }
            }
            return easeUser;
    }

    public EaseUser findEaseUserFromDB(String hxUsername) {
        // Matches on the username column and returns null when no row matches.
        return DBManage.getInstance().readObject(EaseUser.class, WhereBuilder.b("username", "=", hxUsername));
    }

    public void saveEaseUsers(List<EaseUser> users) {
        try {
            // Rows for every incoming user are deleted first, so the remaining cache holds only
            // users missing from this list.
            for(EaseUser old:users) {
                DBManage.getInstance().getDAO().delete(EaseUser.class, WhereBuilder.b("username", "=", old.getUsername()));
                CreateUtils.trace(this, "deleteFile member:"+ old.getUsername());
            }
            List<EaseUser> cache = DBManage.getInstance().getDAO().findAll(EaseUser.class);
            if(cache!=null) {
                for(EaseUser old:cache) {
                    // Leftover users are kept but flagged removed. Example: cache {a,b}, incoming
                    // {b,c}. b is deleted, a is resaved as removed, then b and c are written with
                    // whatever flag they carry.
                    old.setRemoveUser(true); //set previous cache to removed
                    CreateUtils.trace(this, "update ease user from db:"+ old.getUsername());
                }
                DBManage.getInstance().getDAO().saveOrUpdateAll(cache);
            }
            DBManage.getInstance().getDAO().saveOrUpdateAll(users);
        } catch (DbException e) {
            CreateUtils.trace(this, "save HxClubMember to DB fail:"+ e.getLocalizedMessage());
        }
    }

    public void saveEaseUser(EaseUser easeUser) {
        try {
            // An existing row's removed flag is carried over before the row is replaced, so a
            // single-user refresh keeps club membership status. A user not yet cached is stored as
            // removed.
            EaseUser cache = findEaseUserFromDB(easeUser.getUsername());
            if(cache!=null) {
                easeUser.setRemoveUser(cache.isRemoveUser());
                DBManage.getInstance().getDAO().delete(EaseUser.class, WhereBuilder.b("username", "=", easeUser.getUsername()));
            } else {
                easeUser.setRemoveUser(true);//По-умолчанию soft-удаляем
            }
            DBManage.getInstance().getDAO().saveOrUpdate(easeUser);
        } catch (Exception e) {
            CreateUtils.trace(this, "save HxUser to DB fail:"+ e.getLocalizedMessage());
        }
    }

    public int getUnreadAllCount() {
        // Returns 0 when no session exists.
        if(isLoginBefore()) {
            return EMClient.getInstance().chatManager().getUnreadMsgsCount();
        }
        return 0;
    }

    public int getUnreadMsgCountByID(String username) {
        if(isLoginBefore()) {
            // The conversation is keyed by username or group id; a missing conversation counts as
            // 0.
            EMConversation clubConversation = EMClient.getInstance().chatManager().getConversation(username);
            if (clubConversation != null) {
                return clubConversation.getUnreadMsgCount();
            }
        }
        return 0;
    }

    public EMMessage getLastMsgByID(String username) {
        if(isLoginBefore()) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username);
            if (conversation != null) {
                // Returns null when there is no session or no conversation.
                return conversation.getLastMessage();
            }
        }
        return null;
    }

    public int getMyComicClubUnreadMsgCount(){

        String username = Settings.getMyComicClubHxId();
        int count = 0;
        // Without a stored club id this starts a fetch and returns 0. A later call, after the id
        // is stored, gives the real count.
        if(TextUtils.isEmpty(username)) {
            updateMyClubEaseInfo();
        } else {
            count = getUnreadMsgCountByID(username);
        }
        return count;
    }

    public EaseNotifier getNotifier(){
        return notifier;
    }

    public boolean hasForegroundActivities() {
        // True while at least one activity pushed through pushActivity has not been popped.
        return activityList.size() != 0;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        // Falls back to a database-backed provider, created on the first call.
        if(userProvider == null) {
            userProvider = new DefaultUserProfileProvider();
        }
        return userProvider;
    }

    public void setSettingsProvider(EaseSettingsProvider settingsProvider){
        this.settingsProvider = settingsProvider;
    }

    public EaseSettingsProvider getSettingsProvider() {
        // Null until init or setSettingsProvider sets it.
        return settingsProvider;
    }

    public EaseEmoticonInfoProvider getEmoticonInfoProvider() {
        // Null unless set; nothing here installs a default.
        return emoticonInfoProvider;
    }

    public void setEmoticonInfoProvider(EaseEmoticonInfoProvider emoticonInfoProvider) {
        this.emoticonInfoProvider = emoticonInfoProvider;
    }

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    public interface EaseSettingsProvider {
        boolean isMsgNotifyAllowed(EMMessage message);
        boolean isMsgSoundAllowed(EMMessage message);
        boolean isMsgVibrateAllowed(EMMessage message);
        boolean isSpeakerOpened();
    }

    public interface EaseEmoticonInfoProvider {
        EaseEmoticon getEmoticonInfo(String emoticonName);
        Map<String, Object> getTextEmoticonMapping();
    }

    public Context getContext() {
        return appContext;
    }

    protected class DefaultUserProfileProvider implements EaseUserProfileProvider {
        @Override
        public EaseUser getUser(String username) {
            // Goes through findEaseUser, so unknown users get a placeholder and a background
            // fetch.
            return findEaseUser(username);
        }
    }

    protected class DefaultNotificationProvider implements EaseNotifier.EaseNotificationInfoProvider {
        @Override
        public String getDisplayedText(EMMessage message) {
            // For text messages, bracketed tokens of two or three characters are replaced with the
            // fixed placeholder. Example: "ok[ab]" becomes "ok" followed by the placeholder.
            String ticker = EaseCommonUtils.getMessageDigest(message, appContext);
            if(message.getType() == EMMessage.Type.TXT){
                ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
            }
            // The sender is looked up through findEaseUser, which also starts a fetch for unknown
            // senders.
            EaseUser user = findEaseUser(message.getFrom());
            if(user != null){
                return user.getNick() + ": " + ticker;
            }else{
                return message.getFrom() + ": " +ticker;
            }
        }

        @Override
        public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
            // Returns text only for a single message from a single sender. Example: three messages
            // from one sender gives null.
            return fromUsersNum == 1 && messageNum == 1 ? getDisplayedText(message) : null;
        }

        @Override
        public String getTitle(EMMessage message) {
            return null;
        }

        @Override
        public int getSmallIcon(EMMessage message) {
            return 0;
        }

        @Override
        public Intent getLaunchIntent(EMMessage message) {
            // The chat key is the sender for one-to-one chats. For group and room messages it is
            // the target id, because there the sender is a member, not the conversation.
            Intent intent = new Intent(appContext, ChatActivity.class);
            EMMessage.ChatType chatType = message.getChatType();
            // chat key types: 1 single chat, 2 group chat, 3 chat room
            if (chatType == EMMessage.ChatType.Chat) {
               ChatActivity.attachChatKey(intent, 1, message.getFrom());
            } else if(chatType == EMMessage.ChatType.GroupChat) {
              ChatActivity.attachChatKey(intent, 2, message.getTo());
            } else {
              ChatActivity.attachChatKey(intent, 3, message.getTo());
            }
            return intent;
        }
    }

    protected class DefaultSettingsProvider implements EaseSettingsProvider {

        @Override
        public boolean isMsgNotifyAllowed(EMMessage message) {
            // One silent switch turns off notification, sound and vibration together.
            return !Settings.isHxSilentEnable();
        }

        @Override
        public boolean isMsgSoundAllowed(EMMessage message) {
            return !Settings.isHxSilentEnable();
        }

        @Override
        public boolean isMsgVibrateAllowed(EMMessage message) {
            return !Settings.isHxSilentEnable();
        }

        @Override
        public boolean isSpeakerOpened() {
            return true;
        }

    }
}
