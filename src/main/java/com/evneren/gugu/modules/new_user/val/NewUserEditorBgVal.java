/*
 * Success payload of the set-background request, posted to subscribers in the editor event.
 */
package com.evneren.gugu.modules.new_user.val;

public class NewUserEditorBgVal {
    public String background_img;//背景图
}
