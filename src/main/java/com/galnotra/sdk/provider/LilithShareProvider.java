package com.galnotra.sdk.provider;

import androidx.core.content.FileProvider;

/**
 * Hands local files to the apps shared to, under "&lt;package&gt;.lilith_file_provider"
 * (paths in res/xml/lilith_share_paths.xml).
 */
public class LilithShareProvider extends FileProvider {
}
