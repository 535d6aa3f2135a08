/*
 * Runs as a short activity started with the download extras. onCreate picks one of four paths:
 * download at once, a rationale dialog, a settings dialog, or the system permission prompt. Each
 * path ends in finish(): from download(), from the dialog buttons or cancel, or from the
 * permission result. The dialogs take their texts from the parcelled localization and fall back to
 * a string array.
 */
package games.my.support.internal.ui.support.fragment

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.webkit.URLUtil
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import games.my.support.MGSupportLocalization
import games.my.support.R
import games.my.support.internal.PermissionStorage

/**
 * Downloads a file of the widget with the DownloadManager and tells the widget it started. Below
 * Android 10 it asks for the storage permission first: with a rationale when Android advises one
 * (and then remembers that it was shown), or, when the user has turned the question off, with a
 * way to the app's settings.
 */
class FileDownloaderActivity : AppCompatActivity() {

    private val localization: MGSupportLocalization?
        get() = IntentCompat.getParcelableExtra(intent, EXTRA_LOCALIZATION, MGSupportLocalization::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the flow does not start again, so a rotation neither enqueues a second
        // download nor asks again; a pending permission result still reaches
        // onRequestPermissionsResult.
        if (savedInstanceState != null) return
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED -> download()
            // Android advises a rationale after the user has denied once without turning the
            // question off.
            ActivityCompat.shouldShowRequestPermissionRationale(this, permission) ->
                showDialog(0, R.array.mg_support_permission_rationale) {
                    PermissionStorage.markRationaleShown(this)
                    ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_CODE)
                }
            // Android advises no rationale here, yet one was shown before, so the user has turned
            // the question off and only the app's settings screen is left. A first request, with
            // no rationale shown yet, goes to the else branch.
            PermissionStorage.isRationaleShown(this) ->
                showDialog(4, R.array.mg_support_permission_settings) {
                    // The package Uri opens this app's own details page in the system settings.
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
                    finish()
                }
            else -> ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as when the request is interrupted, gives null from firstOrNull
        // and counts as denied.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) download() else finish()
    }

    /** Title, message, positive and cancel button: the localization's texts from [from], else [defaults]. */
    private fun showDialog(from: Int, defaults: Int, onPositive: () -> Unit) {
        // Index from + i reads localization texts 0–3 for the rationale dialog and 4–7 for the
        // settings dialog. Each array needs at least four entries, or texts[3] throws. A null
        // localization or text keeps the array's entry.
        val texts = resources.getStringArray(defaults).mapIndexed { i, text -> localization?.getText(from + i) ?: text }
        AlertDialog.Builder(this)
            .setTitle(texts[0])
            .setMessage(texts[1])
            .setPositiveButton(texts[2]) { _, _ -> onPositive() }
            .setNegativeButton(texts[3]) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }

    private fun download() {
        // Without a URL nothing is enqueued or broadcast, but the activity still finishes.
        val url = intent.getStringExtra(EXTRA_URL)
        if (url != null) {
            val uri = Uri.parse(url)
            // guessFileName builds the name from the content disposition, the URL and the MIME
            // type.
            val name = URLUtil.guessFileName(url, intent.getStringExtra(EXTRA_CONTENT_DISPOSITION), intent.getStringExtra(EXTRA_MIME_TYPE))
            val request = DownloadManager.Request(uri)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
            (getSystemService(DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
            // The widget names an attachment by the last segment of its URL.
            sendBroadcast(Intent(SupportWebFragment.ACTION_DOWNLOAD_START).setPackage(packageName)
                .putExtra("file_id", uri.lastPathSegment))
        }
        finish()
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_CONTENT_DISPOSITION = "content_disposition"
        const val EXTRA_MIME_TYPE = "mime_type"
        const val EXTRA_LOCALIZATION = "localization"
        private const val REQUEST_CODE = 1
    }
}
