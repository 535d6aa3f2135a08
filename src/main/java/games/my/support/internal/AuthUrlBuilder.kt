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

  /** The support server's address: [mainHost] with its own scheme, else https. */
  val baseUrl: String
    get() = if (mainHost.contains("://")) mainHost else "https://$mainHost"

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
    val uri = Uri.parse("$baseUrl/api/auth")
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
