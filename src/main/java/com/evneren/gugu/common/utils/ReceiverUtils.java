/*
 * Provides an app-wide message bus over LocalBroadcastManager. One static BroadcastReceiver is
 * registered for a single action when the class loads and passes each broadcast on to every
 * MessageReceiver in a shared list. Senders pass an int message type and an optional Bundle.
 * Listeners join with addReceiver and must call removeReceiver when done, because the list holds
 * them strongly. Delivery is posted to the main thread, so onMessage runs after sendReceiver
 * returns.
 */
package com.evneren.gugu.common.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广播接受者工具类
 *
 */
public class ReceiverUtils {

	// 全部加5
	public static final int QDIY_UPDATE_MENU_NEWTAG = 62 + 5;
	/**
	 * None of these equals 0, the type onReceive reads when the extra is missing; for example 10 +
	 * 5 is 15.
	 */
	public static final int CREATE_CLOUD_UPDATA_MINE_LIST = 10 + 5;
	public static final int UPDATE_MATCH_LIST = 36 + 5;

	public static final int COMIC_CLUB_SIGNIN_STATE = 43 + 5;



	public static final int MATCH_ONREFRESH = 45 + 5;
	public static final int MATCH_ONREFRESH_FINISH = 46 + 5;
	public static final int TYPE_CHARACTER_ADD_Q = 68 + 5;


    private static final String ACTION_TYPE_NAME = "ReceiverTypeName";
    private static final String ACTION_BUNDLE = "bundle";

	private static final String RECEIVER_ACTION = "cn.com.chaotrade.action.receiver";
    private static MessageObserverReceiver broadCast;
    private static CopyOnWriteArrayList<MessageReceiver> receiverList;

    static {
        init();
    }

    public interface MessageReceiver{
        void onMessage(int action, Bundle bundle);
    }

    /**
     * Double-checked so only one receiver is registered. After destroy, calling init again creates
     * a new, empty listener list.
     */
    public static void init(){
        if(broadCast == null){
            synchronized (ReceiverUtils.class) {
                if(broadCast == null){
                    receiverList = new CopyOnWriteArrayList<>();
                    broadCast = new MessageObserverReceiver();
                    Application application = GuGuContextUtil.getApplication();
                    LocalBroadcastManager.getInstance(application).registerReceiver(broadCast, new IntentFilter(RECEIVER_ACTION));
                }
            }
        }
    }

    public static void destroy(){
        if(broadCast != null){
            Application application = GuGuContextUtil.getApplication();
            LocalBroadcastManager.getInstance(application).unregisterReceiver(broadCast);
            broadCast = null;
        }
    }

    public static void sendReceiver(int action, Bundle bundle) {

        // With no listeners nothing is broadcast, so the message is dropped, not kept for later
        // listeners.
        if (!receiverList.isEmpty()) {

            Intent intent = new Intent(ReceiverUtils.RECEIVER_ACTION);
            intent.putExtra(ACTION_TYPE_NAME, action);
            intent.putExtra(ACTION_BUNDLE, bundle);

            Application application = GuGuContextUtil.getApplication();
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
        }
	}

    public static void addReceiver(MessageReceiver r) {
        // A listener already present (by equals) is not added twice, so it gets each message once.
        if (!receiverList.contains(r)) {
            receiverList.add(r);
        }
    }

    public static void removeReceiver(MessageReceiver r) {
        receiverList.remove(r);
    }


    static class MessageObserverReceiver extends BroadcastReceiver{

        public MessageObserverReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int action = intent.getIntExtra(ACTION_TYPE_NAME, 0);
            Bundle bundle = intent.getBundleExtra(ACTION_BUNDLE);

            for (MessageReceiver r : receiverList) {
                r.onMessage(action, bundle);
            }

        }
    }

}
