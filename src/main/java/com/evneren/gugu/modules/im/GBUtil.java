/*
 * Ensures the IM registry holds a GBIMPlatform under type 4, creating and registering one with
 * this module's raw parser and push handler when it is absent. It then points the platform at the
 * configured host, port and device ID and returns it.
 */
package com.evneren.gugu.modules.im;

import com.beetle.im.IMLog;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.platform.IMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.GBIMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.GBIMPlatformFactory;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.lib.core.app.AppUtils;

public class GBUtil {
    public static GBIMPlatform checkGBPlatform() {

        IMLog.setLogLevel(AppUtils.isDebug() ? 0 : 5);
        //初始化Gobelieve系统
        IMPlatform platform = IM.get().getPlatform(4);
        GBIMPlatform gbPlatform;
        if (platform instanceof GBIMPlatform) {
            gbPlatform = (GBIMPlatform) platform;
        }
        else {
            GBIMPlatformFactory factory = new GBIMPlatformFactory(
                    Config.getIMHost(),Config.getIMPort(), SettingsManagement.getDeviceID(),
                    new GBMessageRawParser(), new GBMessagePushHandler());
            gbPlatform = (GBIMPlatform) IM.get().addOrUpdatePlatform(factory);
        }
        // Runs for both new and existing platforms, so a reused platform picks up changed config.
        gbPlatform.resetServer(Config.getIMHost(), Config.getIMPort(), SettingsManagement.getDeviceID());
        // When config selects type 4 but another platform is current, switching platforms takes
        // the place of the direct start; otherwise the platform is started here.
        if (Config.getIMType() == 4 && IM.get().getCurrentPlatformType() != 4) {
            IM.get().setCurrentPlatformFromCache(4);
        } else {
            gbPlatform.start(AppUtils.getApplication());
        }
        return gbPlatform;
    }
}
