package com.evneren.gugu.modules.new_user.adapter;

public class NewUserAdapter {
}
