package resultcontracts

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract
import ru.evtatia.sdk.two_fa.Config
import ru.evtatia.sdk.two_fa.EntryPointActivity
import ru.evtatia.sdk.two_fa.api.ProcessType

/** Starts the two-factor confirmation of a sign-in process and hands back its result as is. */
class ConfirmationContract : ActivityResultContract<String, ActivityResult>() {
    override fun createIntent(context: Context, input: String): Intent =
        Intent(context, EntryPointActivity::class.java).putExtra(EntryPointActivity.EXTRA_CONFIG, Config(input, ProcessType.REGISTRATION))

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult = ActivityResult(resultCode, intent)
}
