/*
 * Applies the locally stored theme to the home bottom tabs, the home top tab and the
 * personal-center background, through callback interfaces that the screens implement. Every entry
 * point reads GetThemeInfo from Settings and acts only when theme_change is the string "1".
 * Otherwise nothing changes. In that case getThemeApi must run first: it writes bundled drawable
 * resource ids into the stored tab and background fields, and the setters build their images from
 * those ids. Errors while building or applying images are caught and traced, leaving the screen's
 * current look.
 */
package com.evneren.gugu.modules.theme.manager;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.GetThemeInfo;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.theme.api.GetThemeApi;

import java.io.File;

public class UiThemeManager {
    /* 获取主题 */
    private GetThemeApi mGetThemeApi;
    private UiThemeManager(){
    }

    private static UiThemeManager mInstance = null;

    /**
     * Creates the instance lazily, taking the class lock only while it is still null and checking
     * again inside the lock so two threads cannot both create one.
     */
    public static UiThemeManager getInstance() {
        if (mInstance == null) {
            synchronized (UiThemeManager.class) {
                if (mInstance == null)
                    mInstance = new UiThemeManager();
            }
        }
        return mInstance;
    }

    /**
     * No network call happens here. When a theme is stored with theme_change "1", this overwrites
     * its image fields with local resource ids. When no theme is stored, it does nothing.
     */
    public void getThemeApi(){
        GetThemeInfo mGetThemeInfo = Settings.getThemeData();
        if(mGetThemeInfo != null && "1".equals(mGetThemeInfo.getTheme_change())){
            //TAB按钮
            mGetThemeInfo.setHome_page(R.drawable.theme_tab_choice_a);
            mGetThemeInfo.setHome_page_active(R.drawable.theme_tab_choice_b);

            mGetThemeInfo.setSquare(R.drawable.theme_tab_square_a);
            mGetThemeInfo.setSquare_active(R.drawable.theme_tab_square_b);

            mGetThemeInfo.setPencil(R.drawable.theme_pen);

            mGetThemeInfo.setDaily(R.drawable.theme_tab_daily_a);
            mGetThemeInfo.setDaily_active(R.drawable.theme_tab_daily_b);

            mGetThemeInfo.setMine(R.drawable.theme_tab_me_a);
            mGetThemeInfo.setMine_active(R.drawable.theme_tab_me_b);

            //我的里面顶部
            mGetThemeInfo.setUser_bg(R.drawable.theme_user_bg);
            // The setters below reread Settings instead of sharing this object, so the ids must be
            // saved here for them to see.
            Settings.setThemeData(mGetThemeInfo);
        }
    }


    /**
     * 首页 tab
     */
    public void setHomeTabBottomBtnTheme(IHomeTabBut mIHomeTabBut){
        GetThemeInfo mGetThemeInfo = Settings.getThemeData();
        if(mGetThemeInfo != null && "1".equals(mGetThemeInfo.getTheme_change())){
            try{
                if(mIHomeTabBut != null){
                    // For home, square, daily and mine, the pressed and selected images are both
                    // the _active resource, and the normal image is the plain one. The pencil gets
                    // a single fixed drawable with no states. Arguments follow the interface's
                    // order.
                    mIHomeTabBut.setTabBtuTheme(
                            addStateDrawable(
                                    mGetThemeInfo.getHome_page(),
                                    mGetThemeInfo.getHome_page_active(),
                                    mGetThemeInfo.getHome_page_active()),
                            addStateDrawable(
                                    mGetThemeInfo.getSquare(),
                                    mGetThemeInfo.getSquare_active(),
                                    mGetThemeInfo.getSquare_active()),
                            ContextUtil.getApplication().getResources().getDrawable(mGetThemeInfo.getPencil()),
                            addStateDrawable(
                                    mGetThemeInfo.getDaily(),
                                    mGetThemeInfo.getDaily_active(),
                                    mGetThemeInfo.getDaily_active()),
                            addStateDrawable(
                                    mGetThemeInfo.getMine(),
                                    mGetThemeInfo.getMine_active(),
                                    mGetThemeInfo.getMine_active())
                    );
                }
            }catch (Exception e){
                // A stored id that cannot be resolved makes getDrawable throw. The error is only
                // traced, and the tabs keep their previous images.
                CreateUtils.trace(this,"setHomeTabBottomBtnTheme=="+e);
            }
        }
    }

    /**
     * 首页顶部  tab
     */
    public void setHomeTopTabTheme(IHomeTopTabTheme mIHomeTopTabTheme){
        GetThemeInfo mGetThemeInfo = Settings.getThemeData();
        if (mGetThemeInfo != null && "1".equals((mGetThemeInfo.getTheme_change()))) {
            try{
                if(mIHomeTopTabTheme != null){
                    mIHomeTopTabTheme.setTopTabTheme(Uri.parse("res://" + ContextUtil.getApplication().getPackageName() + "/" + R.drawable.theme_tab_home_shadow));
                }
            }catch (Exception e){
                CreateUtils.trace(this,"setHomeTopTabTheme=="+e);
            }
        }
    }

    /**
     * 个人中心背景图
     */
    public void setUserInfoBg(IUserInfoBgImg mIUserInfoBgImg){
        GetThemeInfo mGetThemeInfo = Settings.getThemeData();
        if (mGetThemeInfo != null && "1".equals((mGetThemeInfo.getTheme_change()))) {
            try{
                if(mIUserInfoBgImg != null){
                    // Passes the raw resource id saved by getThemeApi, and the implementer is left
                    // to resolve it.
                    mIUserInfoBgImg.setUserInfoBgImg(mGetThemeInfo.getUser_bg());
                }
            }catch (Exception e){
                CreateUtils.trace(this,"setUserInfoBg=="+e);
            }
        }
    }
    public interface IHomeTabBut{
        /**
         * 首页 tab
         * @param home_page
         * @param square
         * @param pencil
         * @param daily
         * @param user_center
         */
        void setTabBtuTheme(Drawable home_page, Drawable square, Drawable pencil, Drawable daily, Drawable user_center);
    }

   public interface IHomeTopTabTheme{
        /**
         * 首页顶部 tab
         * @param theme_tab_home_shadow
         */
        void setTopTabTheme(Uri theme_tab_home_shadow);
    }

    public interface IUserInfoBgImg{
        /**
         * 个人中心背景图
         */
        void setUserInfoBgImg(int resId);
    }

    /**
     * getResourceName returns the package:type/entry name of the resource, and that name is then
     * treated as a file path to decode.
     */
    public Drawable getDrawable(int resId){
        String path = ContextUtil.getApplication().getResources().getResourceName(resId);
        return Drawable.createFromPath(new File(path).getAbsolutePath());
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB and some color names, and throws
     * IllegalArgumentException otherwise. For example, "#FF0000" gives opaque red.
     */
    public int getColor(String color){
        return Color.parseColor(color);
    }

    /**
     * Order matters because StateListDrawable uses the first state set that matches. Pressed beats
     * selected, selected beats enabled, and the empty set at the end catches every remaining
     * state. A view that is both pressed and selected shows the pressed image.
     */
    private StateListDrawable addStateDrawable(Drawable normal, Drawable pressed, Drawable selected){
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] { android.R.attr.state_pressed },pressed);
        sd.addState(new int[] { android.R.attr.state_selected },selected);
        sd.addState(new int[] { android.R.attr.state_enabled },normal);
        // 默认的图像
        sd.addState(new int[] {},normal);

        return sd;
    }

    private StateListDrawable addStateDrawable(int idNomal, int idPressed,int idSelected){
        StateListDrawable sd = new StateListDrawable();
        // An id of -1 gives a null drawable for that state instead of a resource lookup.
        Drawable normal = idNomal == -1 ? null : ContextUtil.getApplication().getResources().getDrawable(idNomal);
        Drawable pressed = idPressed == -1 ? null : ContextUtil.getApplication().getResources().getDrawable(idPressed);
        Drawable selected = idSelected == -1 ? null : ContextUtil.getApplication().getResources().getDrawable(idSelected);

        sd.addState(new int[] { android.R.attr.state_pressed },pressed);
        sd.addState(new int[] { android.R.attr.state_selected },selected);
        sd.addState(new int[] { android.R.attr.state_enabled },normal);
        // 默认的图像
        sd.addState(new int[] {},normal);

        return sd;
    }

    private ColorStateList addStateColor(String colorNomal, String colorPressed,String colorSelected){
        // Selected is listed before pressed here, the reverse of the drawable helpers, so a view
        // that is both selected and pressed takes the selected color. The colors array must match
        // states index by index, with the normal color as the final fallback.
        int[][] states = new int[][] { new int[]  { android.R.attr.state_selected }, new int[] { android.R.attr.state_pressed }, new int[] {  } };
        int[] colors = new int[] { getColor(colorSelected),getColor(colorPressed), getColor(colorNomal) };
        ColorStateList cs = new ColorStateList(states, colors);
        return cs;
    }
}
