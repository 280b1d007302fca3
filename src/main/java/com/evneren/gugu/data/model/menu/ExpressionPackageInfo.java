/*
 * Carries a list of basic expression packages, an optional list of normal ones with its optional
 * name, and the isBasicExpressionByCurrent flag.
 */
package com.evneren.gugu.data.model.menu;

import io.reactivex.annotations.Nullable;

import java.util.List;

public class ExpressionPackageInfo {
    public List<ResourcePackageInfo> basicExpressions;
    @Nullable
    public List<ResourcePackageInfo> normalExpressions;
    @Nullable
    public String normalExpressionsName;
    public boolean isBasicExpressionByCurrent;
}
