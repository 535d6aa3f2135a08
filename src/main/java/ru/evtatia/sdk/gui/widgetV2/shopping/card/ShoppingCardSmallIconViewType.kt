/*
 * Icon view choices for the small shopping card, matched by ordinal against the iconViewType
 * attribute value.
 */
package ru.evtatia.sdk.gui.widgetV2.shopping.card

enum class ShoppingCardSmallIconViewType {
    PRIMARY,
    VECTOR,
    ;
}
