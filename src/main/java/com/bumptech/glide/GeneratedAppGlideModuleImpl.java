/*
 * Passes each of Glide's setup calls straight through to one GuguGlideModule, so the options, the
 * registered components and the manifest setting all come from that module. It excludes no module
 * classes, and it supplies the GlideRequests constructor as the factory for request managers.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.evneren.gugu.common.glide.GlideRequests;
import com.evneren.gugu.common.glide.GuguGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The hook Glide looks up by name at start (what Glide's annotation processor would generate): it
 * applies the app's GuguGlideModule and makes Glide.with(...) hand out GlideRequests.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created once with this object and shared by all three delegating methods.
     */
    private final GuguGlideModule appGlideModule = new GuguGlideModule();

    GeneratedAppGlideModuleImpl() {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set, so no module class is left out.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference is the factory, so every request manager Glide builds is a
        // GlideRequests.
        return GlideRequests::new;
    }
}
