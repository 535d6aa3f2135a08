package com.vk.auth.commonerror.delegate

import android.content.Context

/** How a screen shows the API errors that it doesn't handle itself. */
interface CommonApiErrorViewDelegate

/** Shows them in [context] as the library does by default. */
class DefaultCommonApiErrorViewDelegate(val context: Context) : CommonApiErrorViewDelegate
