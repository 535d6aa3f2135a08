package games.my.mrgs.billing.internal;

/** A store product's type, as the game names it: "cons", "nonc" or "subs". */
public enum ProductType {
    CONSUMABLE,
    NON_CONSUMABLE,
    SUBSCRIPTION
}
