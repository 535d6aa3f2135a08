package com.vk.superapp.api.contract.mappers

/** The mapper of the kit's API answers that the contract's parts hold. */
class DefaultMapper

/** The mapper of the settings part's answers. */
class SettingsMapper
