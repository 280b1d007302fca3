/*
 * Base that holds an activity only weakly and forwards the four loading-dialog calls to it, but
 * only while the activity is still reachable and itself implements IDialogManager; otherwise each
 * call does nothing.
 */
package com.evneren.gugu.common.api;

import android.app.Activity;

import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.utils.Constants;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class AbsApi implements IDialogManager {
    /**
     * Weak, so holding this object does not keep the activity from being garbage-collected.
     */
    private WeakReference<Activity> mAct;

    public AbsApi(Activity act) {
        mAct = new WeakReference<>(act);
    }

    /**
     * Null when built with null or once the activity has been collected, which every forwarding
     * method checks first.
     */
    protected Activity getActivity() {
        return mAct != null ? mAct.get() : null;
    }

    @Override
    public void showLoadingDialog() {
        if (getActivity() != null) {
            if (getActivity() instanceof IDialogManager) {
                ((IDialogManager) getActivity()).showLoadingDialog();
            }
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (getActivity() != null) {
            if (getActivity() instanceof IDialogManager) {
                ((IDialogManager) getActivity()).dismissLoadingDialog();
            }
        }
    }

    @Override
    public void showLoadingDialog(String message, boolean cancel) {
        if (getActivity() != null) {
            if (getActivity() instanceof IDialogManager) {
                ((IDialogManager) getActivity()).showLoadingDialog(message, cancel);
            }
        }
    }

    @Override
    public void showLoadingDialog(String message, boolean cancel, boolean showProgress) {
        if (getActivity() != null) {
            if (getActivity() instanceof IDialogManager) {
                ((IDialogManager) getActivity()).showLoadingDialog(message, cancel, showProgress);
            }
        }
    }

    /**
     * Example: zh_CN gives "zh-" plus KEY_LANGUAGE_HANS, zh_TW gives "zh-" plus KEY_LANGUAGE_HANT,
     * and en_US gives "en-US". Comparisons ignore case, but the output keeps the locale's own
     * case, and a locale with no country yields a trailing dash, such as "en-".
     */
    public String getLanguage(Locale locale) {
        String language;
        if("zh".equals(locale.getLanguage().toLowerCase())&&"cn".equals(locale.getCountry().toLowerCase())){
            language = locale.getLanguage()+"-"+ Constants.KEY_LANGUAGE_HANS;
        }else if("zh".equals(locale.getLanguage().toLowerCase())&&!"cn".equals(locale.getCountry().toLowerCase())){
            language = locale.getLanguage()+"-"+ Constants.KEY_LANGUAGE_HANT;
        }else{
            language = locale.getLanguage()+"-"+locale.getCountry();
        }
        return language;
    }
}
