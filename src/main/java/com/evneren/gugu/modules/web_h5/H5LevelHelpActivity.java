package com.evneren.gugu.modules.web_h5;

public class H5LevelHelpActivity {
}
