package com.evneren.gugu.start;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's service manager as the host gives it (src/test/resources/robolectric.properties names it): the
 * services of the app's manifest run as on a device. Robolectric records startService and bindService but creates
 * no service, and answers a bind with a null binder. Here, the records kept (tests read the started intents), each
 * step runs on the main looper as on a device: startService creates the service (onCreate) and hands it the intent
 * (onStartCommand); bindService hands the connection what the service's onBind gave for that intent, creating the
 * service when the bind asks for it (BIND_AUTO_CREATE), else once it is started; unbindService unbinds (onUnbind
 * when an intent's last connection leaves), stopService stops, and a service neither started nor held by a bind
 * that creates it is destroyed (onDestroy), its connections told (onServiceDisconnected). Other packages' services
 * are left to Robolectric.
 */
@Implements(className = "android.app.ContextImpl")
public class DeviceServices extends ShadowContextImpl {
    /** The app's services that run, by component; emptied with each install. */
    private static final Map<ComponentName, Running> running = new HashMap<>();
    /** The connections bound to the app's services, in the order they were bound. */
    private static final Map<ServiceConnection, Binding> bound = new LinkedHashMap<>();

    static void forget() {
        running.clear();
        bound.clear();
    }

    /** Whether a connection holds the binder of the app's service of that class (for the tests to wait on). */
    public static boolean bound(Class<? extends Service> type) {
        for (Binding binding : bound.values()) {
            if (binding.connected && binding.component.getClassName().equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName recorded = super.startService(intent);
        ComponentName component = ownService(intent);
        if (component == null) {
            return recorded;
        }
        Intent start = new Intent(intent);
        post(() -> {
            Running service = running.containsKey(component) ? running.get(component) : create(component, start);
            service.started = true;
            service.instance.onStartCommand(start, 0, ++service.starts);
            for (ServiceConnection waiting : new ArrayList<>(bound.keySet())) {
                connect(waiting);
            }
        });
        return component;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        ComponentName component = ownService(intent);
        if (component != null) {
            post(() -> {
                Running service = running.get(component);
                if (service != null) {
                    service.started = false;
                    destroyIfUnheld(component);
                }
            });
        }
        return super.stopService(intent);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName component = ownService(intent);
        if (component == null) {
            return super.bindService(intent, connection, flags);
        }
        bound.put(connection, new Binding(component, new Intent(intent), flags));
        post(() -> connect(connection));
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        Binding binding = bound.remove(connection);
        if (binding == null) {
            super.unbindService(connection);
            return;
        }
        post(() -> {
            Running service = running.get(binding.component);
            if (service == null) {
                return;
            }
            Intent.FilterComparison key = new Intent.FilterComparison(binding.intent);
            boolean held = false;
            for (Binding other : bound.values()) {
                held |= other.component.equals(binding.component) && key.equals(new Intent.FilterComparison(other.intent));
            }
            if (!held && service.binders.containsKey(key)) {
                service.binders.remove(key);
                service.instance.onUnbind(binding.intent);
            }
            destroyIfUnheld(binding.component);
        });
    }

    /** The component of the app's own service that the intent names, or null. */
    private ComponentName ownService(Intent intent) {
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (found == null || found.serviceInfo == null
                || !RuntimeEnvironment.getApplication().getPackageName().equals(found.serviceInfo.packageName)) {
            return null;
        }
        return new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name);
    }

    /** Hands a connection that is still bound, and not yet connected, the binder of its intent. */
    private static void connect(ServiceConnection connection) {
        Binding binding = bound.get(connection);
        if (binding == null || binding.connected) {
            return;
        }
        Running service = running.get(binding.component);
        if (service == null) {
            if ((binding.flags & Context.BIND_AUTO_CREATE) == 0) {
                return; // it waits for the service to be started
            }
            service = create(binding.component, binding.intent);
        }
        Intent.FilterComparison key = new Intent.FilterComparison(binding.intent);
        if (!service.binders.containsKey(key)) {
            service.binders.put(key, service.instance.onBind(binding.intent));
        }
        binding.connected = true;
        IBinder binder = service.binders.get(key);
        if (binder != null) {
            connection.onServiceConnected(binding.component, binder);
        } else {
            connection.onNullBinding(binding.component);
        }
    }

    @SuppressWarnings("unchecked")
    private static Running create(ComponentName component, Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName(), true,
                    RuntimeEnvironment.getApplication().getClassLoader());
            // attached by Robolectric's ServiceController; its create() would also run the looper's other tasks
            Running service = new Running(Robolectric.buildService(type, intent).get());
            running.put(component, service);
            service.instance.onCreate();
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void destroyIfUnheld(ComponentName component) {
        Running service = running.get(component);
        if (service == null || service.started) {
            return;
        }
        for (Binding binding : bound.values()) {
            if (binding.component.equals(component) && (binding.flags & Context.BIND_AUTO_CREATE) != 0) {
                return;
            }
        }
        running.remove(component);
        for (Intent.FilterComparison key : service.binders.keySet()) {
            service.instance.onUnbind(key.getIntent());
        }
        for (Map.Entry<ServiceConnection, Binding> connected : new ArrayList<>(bound.entrySet())) {
            if (connected.getValue().component.equals(component) && connected.getValue().connected) {
                connected.getValue().connected = false;
                connected.getKey().onServiceDisconnected(component);
            }
        }
        service.instance.onDestroy();
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** One of the app's services that runs: whether it was started, and the binder each intent was bound to. */
    private static final class Running {
        final Service instance;
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        boolean started;
        int starts;

        Running(Service instance) {
            this.instance = instance;
        }
    }

    /** A connection bound to one of the app's services, with the intent and flags of the bind. */
    private static final class Binding {
        final ComponentName component;
        final Intent intent;
        final int flags;
        boolean connected;

        Binding(ComponentName component, Intent intent, int flags) {
            this.component = component;
            this.intent = intent;
            this.flags = flags;
        }
    }
}
