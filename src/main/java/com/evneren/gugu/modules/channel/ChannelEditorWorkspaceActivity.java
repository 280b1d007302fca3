package com.evneren.gugu.modules.channel;

public class ChannelEditorWorkspaceActivity {
}
