/*
 * Controller bound to an activity through BaseController, adding no behavior of its own.
 */
package com.evneren.gugu.create.controllers;

import android.app.Activity;

import com.evneren.gugu.create.activity.CreateActivity;

public class PublishController extends BaseController {

    private CreateActivity mCreateActivity;

    public PublishController(Activity pActibity) {
        super(pActibity);
    }
}
