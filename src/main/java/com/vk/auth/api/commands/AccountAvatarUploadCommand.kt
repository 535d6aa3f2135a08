package com.vk.auth.api.commands

import com.vk.dto.common.id.UserId
import com.vk.superapp.bridges.superappApi
import java.io.File

/**
 * Uploads a new avatar for [userId]: the image at [fileUri] is copied into [cacheDir] first, then sent.
 */
class AccountAvatarUploadCommand(
    private val userId: UserId,
    private val fileUri: String,
    private val cacheDir: File
) : AuthCommand<Boolean> {
    override fun execute(): Boolean {
        val source = File(android.net.Uri.parse(fileUri).path ?: error("Not a file: $fileUri"))
        val copy = File(cacheDir, "avatar_${userId.value}_${source.name}")
        source.copyTo(copy, overwrite = true)
        return try {
            superappApi.account.uploadAvatar(userId, copy).blockingGet()
        } finally {
            copy.delete()
        }
    }
}
