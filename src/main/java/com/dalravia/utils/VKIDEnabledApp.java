package com.dalravia.utils;

import android.app.Application;

/**
 * The application base that the VK ID sign-in runs on: SuperappKit and the sign-in SDK are set up through MRGS's
 * VK ID module from this application's context.
 */
public class VKIDEnabledApp extends Application
{
}
