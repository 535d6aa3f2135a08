// Stand-in for the libverify phone-verification service (silent SMS and call-in checks; not rebuilt): it reports
// itself unavailable, so the code screens are used instead.
package com.vk.auth.verification.libverify

import com.vk.auth.main.LibverifyController

class LibverifyControllerProviderImpl : LibverifyController {
    override fun isAvailable(): Boolean = false
}
