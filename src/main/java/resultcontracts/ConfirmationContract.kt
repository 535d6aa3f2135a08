package resultcontracts

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

/**
 * Starts the two-factor confirmation (ru.evtatia.sdk.two_fa.EntryPointActivity) for a sign-in
 * process and hands back its result as is.
 */
class ConfirmationContract : ActivityResultContract<String, ActivityResult>() {
    override fun createIntent(context: Context, input: String): Intent =
        Intent().setClassName(context, "ru.evtatia.sdk.two_fa.EntryPointActivity").putExtra("processId", input)

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult = ActivityResult(resultCode, intent)
}
