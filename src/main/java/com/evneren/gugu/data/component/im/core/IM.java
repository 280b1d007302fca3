/*
 * Keeps one process-wide registry of IM platforms, cached by type in a SparseArrayCompat, and
 * routes login, service lookups and listener calls to whichever one is current. Platforms are
 * built or refreshed through AbsIMPlatformFactory; switching stops the old current platform and
 * starts the new one. With no current platform these calls yield an error Observable, null, 0 or
 * nothing, so a platform must be set first.
 */
package com.evneren.gugu.data.component.im.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.contact.IMContactService;
import com.evneren.gugu.data.component.im.core.conversation.IMConversationService;
import com.evneren.gugu.data.component.im.core.exception.IMException;
import com.evneren.gugu.data.component.im.core.message.IMMessageService;
import com.evneren.gugu.data.component.im.core.message.IMessagePushHandler;
import com.evneren.gugu.data.component.im.core.platform.AbsIMPlatformFactory;
import com.evneren.gugu.data.component.im.core.platform.IMPlatform;
import com.evneren.lib.core.app.AppUtils;

import io.reactivex.Observable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IM {
  private               IMPlatform                       imPlatform;
  private final         SparseArrayCompat<IMPlatform>    platformCache = new SparseArrayCompat<>();
  private static        IM                               sIM           = null;

  private File imCacheDir;
  private File imDataDir;

  private IM() {

  }

  /**
   * Creates the single instance lazily; the second null check inside the lock keeps two threads
   * that both saw null from each creating one.
   */
  public static IM get() {
    if (sIM == null) {
      synchronized (IM.class) {
        if (sIM == null) {
          sIM = new IM();
        }
      }
    }
    return sIM;
  }

  /**
   * Registers or refreshes the factory's platform first, so the switch below can find it in the
   * cache.
   */
  public final void setCurrentPlatform(@NonNull AbsIMPlatformFactory factory) {
    addOrUpdatePlatform(factory);
    setCurrentPlatformFromCache(factory.getIMPlatformType());
  }

  /**
   * Returns false and changes nothing when the type is not cached. Otherwise the old platform is
   * stopped only if it differs from the target, but start runs on every successful call, even when
   * the target was already current.
   */
  public final boolean setCurrentPlatformFromCache(int platformType) {
    IMPlatform target = getPlatform(platformType);
    if (target != null) {
      if (imPlatform != target) {
        if (imPlatform != null) {
          imPlatform.stop(AppUtils.getApplication());
        }

        imPlatform = target;
      }
      imPlatform.start(AppUtils.getApplication());
      return true;
    }
    return false;
  }

  /**
   * A platform is created only the first time its type is seen; later calls pass the cached
   * instance to updateIMPlatform instead of replacing it.
   */
  public final IMPlatform addOrUpdatePlatform(@NonNull AbsIMPlatformFactory factory) {
    IMPlatform imPlatform = getPlatform(factory.getIMPlatformType());
    if (imPlatform == null) {
      imPlatform = factory.createIMPlatform(AppUtils.getApplication());
      platformCache.put(imPlatform.getPlatformType(), imPlatform);
    } else {
      factory.updateIMPlatform(AppUtils.getApplication(), imPlatform);
    }
    return imPlatform;
  }

  public Observable<String> login(String userId) {
    if (imPlatform != null) {
      return imPlatform.login(userId);
    }
    return Observable.error(new IMException("im don't init."));
  }

  /**
   * Non-current cached platforms are logged out by subscribing with no handlers, so the caller
   * never sees their results; only the current platform's logout is returned.
   */
  public Observable<Boolean> logout() {
    for (int i = 0; i < platformCache.size(); i++) {
      IMPlatform platform = platformCache.valueAt(i);
      if (platform != imPlatform) {
        platform.logout().subscribe();
      }
    }

    if (imPlatform != null) {
      return imPlatform.logout();
    }
    return Observable.error(new IMException("im don't init."));
  }

  @Nullable
  public String getCurrentUserID() {
    return imPlatform != null ? imPlatform.getCurrentUserID() : null;
  }

  public boolean isLogin(){
    return imPlatform != null && imPlatform.isLogin();
  }

  @Nullable
  public IMConversationService getConversationService() {
    return imPlatform != null ? imPlatform.getIMConversationService() : null;
  }

  @Nullable
  public IMContactService getContactService() {
    return imPlatform != null ? imPlatform.getIMContactService() : null;
  }

  @Nullable
  public IMMessageService getMessageService() {
    return imPlatform != null ? imPlatform.getIMMessageService() : null;
  }

  @Nullable
  public IMessagePushHandler getMessagePushHandler() {
    return imPlatform != null ? imPlatform.getMessagePushHandler() : null;
  }

  public int getCurrentPlatformType() {
    return imPlatform != null ? imPlatform.getPlatformType() : 0;
  }

  @Nullable
  public IMPlatform getCurrentPlatform() {
    return imPlatform;
  }

  @Nullable
  public IMPlatform getPlatform(int platformType) {
    return platformCache.get(platformType);
  }

  /**
   * The listener attaches to the platform current at call time; a later switch does not move it,
   * and with no current platform the call does nothing.
   */
  public void addIMServerStateListener(OnIMServerStateListener listener) {
    if (imPlatform != null) {
      imPlatform.addIMServerStateListener(listener);
    }
  }

  public void removeIMServerStateListener(OnIMServerStateListener listener) {
    if (imPlatform != null) {
      imPlatform.removeIMServerStateListener(listener);
    }
  }

  public void setIMCacheDir(File dir) {
    this.imCacheDir = dir;
  }

  /**
   * Falls back to the application's cache directory while no directory is set; passing null to the
   * setter restores that fallback.
   */
  public File getIMCacheDir() {
    return imCacheDir != null ? imCacheDir : AppUtils.getApplication().getCacheDir();
  }

  public void setIMDataDir(File dir) {
    this.imDataDir = dir;
  }

  public File getIMDataDir() {
    return imDataDir != null ? imDataDir : AppUtils.getApplication().getFilesDir();
  }

  /**
   * These flags are read from and written to SettingsManagement.user() under fixed keys; nothing
   * is cached in this object.
   */
  public boolean isSpeakerOpened() {
    return SettingsManagement.user().getBoolean("im_speaker_opened");
  }

  public void setSepeakerOpened(boolean speakerOpened) {
    SettingsManagement.user().put("im_speaker_opened", speakerOpened);
  }

  public void setNotificationSilent(boolean silent) {
    SettingsManagement.user().put("im_notification_silent", silent);
  }

  public boolean isNotificationSilent() {
    return SettingsManagement.user().getBoolean("im_notification_silent");
  }

  public interface OnIMServerStateListener {
    int STATE_UNCONNECTED = 0;
    int STATE_CONNECTING  = 1;
    int STATE_CONNECTED   = 2;
    int STATE_CONNECT_FAIL = 3;
    /**
     * SOURCE retention keeps this marker out of compiled classes, so it documents the allowed ints
     * without any runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface IMServerState {

    }

    void onIMServerStateChange(@IMServerState int state);
  }
}
