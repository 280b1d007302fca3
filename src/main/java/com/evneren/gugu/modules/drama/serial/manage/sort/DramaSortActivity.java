package com.evneren.gugu.modules.drama.serial.manage.sort;

public class DramaSortActivity {
}
