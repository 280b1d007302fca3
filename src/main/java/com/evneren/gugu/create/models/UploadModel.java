/*
 * Adds nothing to BaseModel; its constructor only passes the controller up.
 */
package com.evneren.gugu.create.models;

import com.evneren.gugu.create.controllers.IDrawController;

public class UploadModel extends BaseModel
{

    public UploadModel(IDrawController $controller)
    {
        super($controller);
    }
}
