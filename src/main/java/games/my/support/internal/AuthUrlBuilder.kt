package games.my.support.internal

import android.net.Uri

/**
 * Helps to build URL for obtaining auth code on client side.
 */

internal class AuthUrlBuilder {

  val mainHost: String

  constructor(mainHost: String) {
    this.mainHost = mainHost
  }

  /**
   * Builds URL for obtaining auth code on client side.
   *
   * @param code auth code.
   * @param redirect redirect target.
   * @param osName os name.
   * @param osVersion os version.
   * @return URL to authorize client.
   */
  fun buildAuthUrl(
    code: String,
    redirect: String,
    osName: String,
    osVersion: String
  ): String {
    // mainHost goes in as it is, so it must be a bare host (optionally with a port); the scheme is
    // always https.
    val uri = Uri.parse("https://$mainHost/api/auth")
    val builder = uri.buildUpon()
    // Values are percent-encoded by Uri.Builder, so a code of "a b" is sent as "a%20b".
    return builder.appendQueryParameter("code", code)
      .appendQueryParameter("redirect", redirect)
      .appendQueryParameter("os", osName)
      .appendQueryParameter("os_version", osVersion)
      .build()
      .toString()
  }
}
