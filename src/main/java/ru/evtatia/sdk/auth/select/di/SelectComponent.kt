package ru.evtatia.sdk.auth.select.di

/** The account choice screen's part of the account component; it adds nothing of its own. */
interface SelectComponent
