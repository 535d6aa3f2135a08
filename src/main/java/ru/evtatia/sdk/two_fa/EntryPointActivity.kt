package ru.evtatia.sdk.two_fa

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.content.IntentCompat
import ru.evtatia.sdk.two_fa.utils.ErrorMessageMapper

/** The 2FA confirmation, started for a result with the [Config] as the "config" extra; RESULT_OK once confirmed. */
class EntryPointActivity : ComponentActivity() {

    val config: Config by lazy {
        requireNotNull(IntentCompat.getParcelableExtra(intent, EXTRA_CONFIG, Config::class.java)) { "$EXTRA_CONFIG extra missing" }
    }

    val resourceMapper by lazy { ErrorMessageMapper(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = EntryPointContent(this, EvtaTiaTwoFa.component)
        setContent { content.renderEntryPoint() }
    }

    companion object {
        const val EXTRA_CONFIG = "config"
    }
}
