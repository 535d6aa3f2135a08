package com.jalromex.apkupdater;

/**
 * Resource ids of the plugin.
 */
public final class R_2
{
	private R_2()
	{
	}

	public static final class xml
	{
		public static int apk_updater_file_paths = 2132148224;

		private xml()
		{
		}
	}
}
