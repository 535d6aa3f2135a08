package ru.rustore.sdk.pay.internal

import java.io.Serializable
import ru.rustore.sdk.pay.model.Description
import ru.rustore.sdk.pay.model.Url

/**
 * What the pay screens show of the application being bought: its title and icon.
 */
internal data class AttachmentLookup(
    val title: Description,
    val icon: Url,
) : Serializable
