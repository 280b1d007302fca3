/*
 * Binds chat character menu entries: a 75 by 75 avatar crop, fixed regardless of screen size, the
 * name, and a right-side marker.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.movie.data.ChatCharacterMenu;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ChatCharacterAdapterConvert extends AdapterConvert<ChatCharacterMenu> {

    public ChatCharacterAdapterConvert() {
        super(R.layout.movie_item_menu_chat_character, ChatCharacterMenu.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, ChatCharacterMenu data, int position) {
        helper.setImageURI(R.id.sdv_img, QiniuUtil.fixQiniuServerUrlAndCrop(data.avatar, 75, 75));
        helper.setText(R.id.tv_name, data.name);
        // The right view is shown only when side equals "right" exactly. side must be non-null,
        // since equals is called on it.
        helper.setVisible(R.id.right, data.side.equals("right"));
    }
}
