/*
 * Result of a product load, built only through the two newInstance factories. One is for a
 * failure, with empty lists and an error. The other is for a success, with copied lists and a null
 * error.
 */
package games.my.mrgs.billing;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Loaded products and invalid skus, or the error that stopped the load. */
public final class BankProductsResponse implements MRGSBillingEntities.MRGSBankProductsResponse {
    private final List<MRGSBillingProduct> products;
    private final List<String> invalidProductIdentifiers;
    private final MRGSError error;

    private BankProductsResponse(List<MRGSBillingProduct> products, List<String> invalid, MRGSError error) {
        this.products = products;
        this.invalidProductIdentifiers = invalid;
        this.error = error;
    }

    public static BankProductsResponse newInstance(MRGSError error) {
        // Collections.emptyList() is unmodifiable, so callers must not add to the lists of an
        // error response.
        return new BankProductsResponse(Collections.emptyList(), Collections.emptyList(), error);
    }

    public static BankProductsResponse newInstance(List<? extends MRGSBillingProduct> products, List<String> invalid) {
        // The ArrayList copies detach the response from the caller's lists and widen the wildcard
        // type; a null list throws NullPointerException. The getters return these copies
        // themselves, not further copies.
        return new BankProductsResponse(new ArrayList<>(products), new ArrayList<>(invalid), null);
    }

    @Override
    public List<MRGSBillingProduct> getProducts() {
        return products;
    }

    @Override
    public List<String> getInvalidProductIdentifiers() {
        return invalidProductIdentifiers;
    }

    @Nullable
    @Override
    public MRGSError getError() {
        return error;
    }
}
