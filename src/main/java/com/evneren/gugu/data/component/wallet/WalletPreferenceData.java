/*
 * Stores wallet values in SettingsManagement.user(), and the userId argument is not used, so
 * values are addressed by key alone. Reads pass 0 or false as the default for a missing key.
 */
package com.evneren.gugu.data.component.wallet;

import com.evneren.gugu.data.center.SettingsManagement;

class WalletPreferenceData implements IWalletData {

    @Override
    public boolean save(String userId, String key, int value) {
        return SettingsManagement.user().put(key, value);
    }

    @Override
    public boolean save(String userId, String key, boolean value) {
        return SettingsManagement.user().put(key, value);
    }

    @Override
    public int readInt(String userId, String key) {
        return SettingsManagement.user().getInt(key, 0);
    }

    @Override
    public boolean readBoolean(String userId, String key) {
        return SettingsManagement.user().getBoolean(key, false);
    }
}
