package com.jalromex.apkupdater;

import androidx.core.content.FileProvider;

/**
 * The plugin's own FileProvider subclass for the update file's provider entry.
 */
public class ApkUpdaterFileProvider extends FileProvider
{
}
