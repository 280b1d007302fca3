package com.evneren.gugu.data.center;

import android.support.v4.content.FileProvider;

/**
 * The FileProvider under the package's own authority (package name + ".provider", which
 * FileUtil.addFileUriToCameraIntent and IntentUtil.openPlayVideo name). The support library's
 * FileProvider serves com.evneren.gugu.app.provider; it takes one authority a declaration, and a
 * manifest declares a class once, so this one stands beside it.
 */
public class PackageFileProvider extends FileProvider {
}
