package games.my.mrgs.billing.internal;

import org.jetbrains.annotations.NotNull;

/**
 * Read-only product details; every getter is declared non-null, so implementations must not return
 * null.
 */
public interface ProductDetails2 {

    /**
     * Возвращает уникальный SKU продукта.
     */
    @NotNull
    String getProductId();

    /**
     * Возвращает тип продукта.
     */
    @NotNull
    ProductType getType();

    /**
     * Возвращает код валюты цены.
     */
    @NotNull
    String getCurrency();

    /**
     * Возвращает цену продукта.
     */
    @NotNull
    String getPrice();

    /**
     * Возвращает цену продукта в микроединицах.
     */
    @NotNull
    String getPriceMicros();

    /**
     * Возвращает описание продукта.
     */
    @NotNull
    String getDescription();

    /**
     * Возвращает название продукта.
     */
    @NotNull
    String getTitle();
}
