package com.evneren.gugu.create.views.android.data;

/**
 * The old name of {@link com.evneren.gugu.modules.create.utils.GuguSharedPreferences}.
 */
public class GuguSharedPreferences extends com.evneren.gugu.modules.create.utils.GuguSharedPreferences {
}
