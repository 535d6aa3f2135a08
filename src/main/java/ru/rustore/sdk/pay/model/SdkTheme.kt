package ru.rustore.sdk.pay.model

/** Theme of the pay screens. */
public enum class SdkTheme {
    LIGHT,
}
