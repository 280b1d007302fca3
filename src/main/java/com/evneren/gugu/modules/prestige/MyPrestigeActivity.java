package com.evneren.gugu.modules.prestige;

public class MyPrestigeActivity {
}
