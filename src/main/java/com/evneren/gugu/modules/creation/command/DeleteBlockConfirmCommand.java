/*
 * Confirmation command for deleting a block that keeps the 1-based block order for the handler and
 * formats that order into the localized message.
 */
package com.evneren.gugu.modules.creation.command;

import android.support.annotation.IntRange;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.lib.core.app.ResourcesUtils;

public class DeleteBlockConfirmCommand extends ConfirmCommand {
    @IntRange(from = 1)
    public int blockOrder;
    public DeleteBlockConfirmCommand(int blockOrder) {
        this.blockOrder = blockOrder;
        this.msg = ResourcesUtils.getString(R.string.creation_format_delete_block_msg, blockOrder);
    }
}
