package com.evneren.gugu.testdropmy.event;

/**
 * Delivery modes; only Async is not synchronous with the post.
 */
public  enum ThreadMode {
    PostThread,//post线程还是主线程，同步方式
    MainThread,//UI线程，同步方式
    BackgroundThread,//后台线程（除主线程外的线程），同步方式
    Async//异步
}
