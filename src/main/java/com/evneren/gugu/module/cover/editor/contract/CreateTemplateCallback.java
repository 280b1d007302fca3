/*
 * Reports template generation: a filled CoverTemplateForm on success, or an error message.
 */
package com.evneren.gugu.module.cover.editor.contract;

import com.evneren.gugu.module.cover.editor.data.CoverTemplateForm;

public interface CreateTemplateCallback {
    void onTemplateCreate(CoverTemplateForm data);

    void onError(String errorMsg);
}
