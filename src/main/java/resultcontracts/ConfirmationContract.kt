package resultcontracts

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract
import ru.evtatia.sdk.two_fa.Config
import ru.evtatia.sdk.two_fa.EntryPointActivity

/** Starts the two-factor confirmation of a sign-in process (its id and kind) and hands back its result as is. */
class ConfirmationContract : ActivityResultContract<Config, ActivityResult>() {
    override fun createIntent(context: Context, input: Config): Intent =
        Intent(context, EntryPointActivity::class.java).putExtra(EntryPointActivity.EXTRA_CONFIG, input)

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult = ActivityResult(resultCode, intent)
}
