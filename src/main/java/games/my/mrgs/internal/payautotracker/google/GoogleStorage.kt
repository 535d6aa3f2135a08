/*
 * Persists purchase-tracker state under a cache directory. Validated receipt ids are kept as plain
 * text, one per line, and each unsent receipt is kept as its own encrypted JSON file named by its
 * id. prepare creates the directories, loads the ids into memory and then completes a Job. Each
 * read and write method joins that Job before touching state, so calls made before or during
 * prepare wait for it. All file and set access runs on the IO dispatcher under a single Mutex.
 */
package games.my.mrgs.internal.payautotracker.google

import games.my.mrgs.Clock
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.payautotracker.PurchaseReceipt
import games.my.mrgs.internal.payautotracker.ReceiptStorage
import games.my.mrgs.utils.MRGSFileManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import kotlin.text.Charsets

internal class GoogleStorage(private val cacheDir: File, private val encryptionKey: ByteArray) : ReceiptStorage {

    private val mutex = Mutex()
    /**
     * Completed in finally, so waiting callers resume even if prepare throws, using whatever ids
     * were loaded by then. Until prepare runs, any method that reaches its join suspends.
     */
    private val job = Job()
    /**
     * In-memory copy of validated.dat; on change the whole file is rewritten from this set.
     */
    private val validatedIds = mutableSetOf<String>()

    private val unsentDir: File
        get() = File(cacheDir, "unsent")

    private val validatedFile: File
        get() = File(cacheDir, "validated.dat")

    override suspend fun prepare() {
        withContext(Dispatchers.IO) {
            try {
                mutex.withLock {
                    cacheDir.mkdirs()
                    unsentDir.mkdirs()
                    // preload validated ids
                    MRGSFileManager.readFile(validatedFile)?.takeIf { it.isNotEmpty() }?.let { validatedData ->
                        val ids = validatedData.toString(Charsets.UTF_8)
                        // Surrounding whitespace and blank lines are dropped, and repeated ids
                        // collapse in the set.
                        ids.lines().forEach { line ->
                            val trimmed = line.trim()
                            if (trimmed.isNotEmpty()) {
                                validatedIds.add(trimmed)
                            }
                        }
                    }
                }
            } finally {
                job.complete()
            }
        }
    }

    override suspend fun readValidatedReceiptIds(): Set<String> {
        return withContext(Dispatchers.IO) {
            job.join()
            mutex.withLock {
                validatedIds.toSet() // return a copy, not a reference
            }
        }
    }

    override suspend fun addValidatedReceiptIds(ids: Set<String>) {
        withContext(Dispatchers.IO) {
            if (ids.isEmpty()) return@withContext

            job.join()
            mutex.withLock {
                // addAll is true only if at least one id is new, so re-adding known ids skips the
                // rewrite. For example, with {a} stored, adding {a, b} rewrites the file as
                // "a\nb".
                if (validatedIds.addAll(ids)) {
                    val bytes = validatedIds.joinToString("\n").toByteArray(Charsets.UTF_8)
                    MRGSFileManager.writeFile(bytes, validatedFile)
                }
            }
        }
    }

    override suspend fun readUnsentReceipts(): List<PurchaseReceipt> {
        return withContext(Dispatchers.IO) {
            job.join()
            val result = mutableListOf<PurchaseReceipt>()
            mutex.withLock {
                // listFiles gives null when the directory is missing, which yields an empty
                // result.
                unsentDir.listFiles()?.forEach { file ->
                    if (file.isFile) {
                        try {
                            MRGSFileManager.readFile(file)?.takeIf { it.isNotEmpty() }?.let { rawData ->
                                val decoded = Clock.decrypt(rawData, encryptionKey)
                                // A file that decrypts to null or empty bytes is skipped but left
                                // on disk.
                                if (decoded != null && decoded.isNotEmpty()) {
                                    val json = JSONObject(String(decoded, Charsets.UTF_8))
                                    result.add(GooglePurchase(json))
                                }
                            }
                        } catch (e: Exception) {
                            // Any read, decrypt or parse failure deletes the file, so later reads
                            // no longer return it.
                            MRGSLog.error("MRGSPurchaseTracker[GoogleStorage] couldn't restore unsent receipt from ${file.name}, cause: ", e)
                            MRGSFileManager.deleteFileSilently(file)
                        }
                    }
                }
            }
            result
        }
    }

    override suspend fun writeUnsentReceipts(receipts: List<PurchaseReceipt>) {
        withContext(Dispatchers.IO) {
            if (receipts.isEmpty()) return@withContext

            job.join()
            mutex.withLock {
                receipts.forEach { receipt ->
                    try {
                        // The file name is the receipt id, so writing the same id again overwrites
                        // it, and removal finds it by the same name.
                        val unsentFile = File(unsentDir, receipt.id)
                        MRGSFileManager.writeFile(
                            Clock.encrypt(receipt.toJson().toString().toByteArray(Charsets.UTF_8), encryptionKey),
                            unsentFile
                        )
                    } catch (e: Exception) {
                        // A failure is only logged, so the remaining receipts in the list are
                        // still written.
                        MRGSLog.error("MRGSPurchaseTracker[GoogleStorage] couldn't save unsent receipt ${receipt.id}, cause: ", e)
                    }
                }
            }
        }
    }

    override suspend fun removeUnsentReceipts(receipts: List<PurchaseReceipt>) {
        withContext(Dispatchers.IO) {
            if (receipts.isEmpty()) return@withContext

            job.join()
            mutex.withLock {
                receipts.forEach { receipt ->
                    val unsentFile = File(unsentDir, receipt.id)
                    MRGSFileManager.deleteFileSilently(unsentFile)
                }
            }
        }
    }

    companion object {
        operator fun invoke(file: File, cipherKey: ByteArray) = GoogleStorage(cacheDir = file, encryptionKey = cipherKey)
    }
}
