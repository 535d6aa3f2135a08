// Stand-in for the OK (Odnoklassniki) sign-in SDK's config (a sign-in service, not rebuilt): the client's OK app.
package com.vk.oauth.ok

class OkAuthConfig(val appId: String, val appKey: String, val redirectUrl: String)
