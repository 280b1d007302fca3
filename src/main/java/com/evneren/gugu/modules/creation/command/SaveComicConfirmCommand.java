/*
 * Confirmation command whose message, title, accept label and reject label are all fixed literal
 * strings.
 */
package com.evneren.gugu.modules.creation.command;

import com.evneren.gugu.common.dialog.ConfirmCommand;

public class SaveComicConfirmCommand extends ConfirmCommand {

    public SaveComicConfirmCommand() {
        msg = "作品即将退出，是否保存修改？";
        title = "等一下！";
        accept = "保存";
        reject = "直接退出";
    }
}
