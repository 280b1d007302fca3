/*
 * A service that many clients can bind to through a Messenger. Clients register by sending code
 * 257 with replyTo set, and leave by sending 258. The service keeps their Messengers so it can
 * broadcast to all of them. On each registration it sends the newcomer code 513 carrying data from
 * buildReplayData. Incoming messages reach handleClientMessage through a handler that holds the
 * service weakly.
 */
package com.evneren.gugu.module.live.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MultiClientService extends Service {
    /**
     * Copy-on-write, so a failed client can be removed while notifyClients is iterating.
     */
    private final List<Messenger> mClients = new CopyOnWriteArrayList<>();
    /**
     * The handler runs on the looper of the thread that creates the service.
     */
    private final Messenger mMessenger = new Messenger(new ClientCommandHandler(this));

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @CallSuper
    protected void handleClientMessage(Message msg) {
        switch (msg.what) {
            // client connected
            case 257:
                mClients.add(msg.replyTo);
                onClientConnected(msg.replyTo);
                break;
            // client disconnected
            case 258:
                mClients.remove(msg.replyTo);
                onClientDisconnected();
                break;
        }
    }

    protected void notifyClients(Message msg) {
        if (mClients.isEmpty()) {
            return;
        }
        for (Messenger client : mClients) {
            try {
                final Message clientMessage = new Message();
                // Each client gets its own copy, so the caller's message instance is never sent
                // itself.
                clientMessage.copyFrom(msg);
                client.send(clientMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A client whose process is gone is dropped so later broadcasts skip it.
                mClients.remove(client);
            }
        }
    }

    @CallSuper
    protected void onClientConnected(Messenger messenger) {
        try {
            final Message message = new Message();
            // replay data for the newly connected client
            message.what = 513;
            message.obj = buildReplayData();
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The default replay payload is null; subclasses override it to give new clients the current
     * state.
     */
    protected Object buildReplayData() {
        return null;
    }

    protected void onClientDisconnected() {

    }

    private static class ClientCommandHandler extends Handler {
        /**
         * Held weakly so pending messages do not keep a destroyed service reachable; once the
         * service is collected, messages fall back to the default handling.
         */
        private final WeakReference<MultiClientService> mService;

        ClientCommandHandler(MultiClientService service) {
            mService = new WeakReference<>(service);
        }


        @Override
        public void handleMessage(Message msg) {
            MultiClientService service = mService.get();
            if (service != null) {
                service.handleClientMessage(msg);
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
