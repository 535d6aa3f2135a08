/*
 * Holder of the billing data types: two request classes that the game builds and three interfaces
 * that back ends answer with. The class itself cannot be instantiated.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The requests the game hands to the billing facade and the results it gets back. */
public final class MRGSBillingEntities {
    private MRGSBillingEntities() {
    }

    /** A purchase of one sku, with the game's optional payload. */
    public static class MRGSBankPurchaseRequest {
        private final String productId;
        private final String developerPayload;

        public MRGSBankPurchaseRequest(@NonNull String productId, @Nullable String developerPayload) {
            this.productId = productId;
            this.developerPayload = developerPayload;
        }

        public String getProductId() {
            return productId;
        }

        /**
         * A null payload comes back as an empty Optional, never as null.
         */
        public Optional<String> getDeveloperPayload() {
            return Optional.ofNullable(developerPayload);
        }
    }

    /** The skus, each with its product type ("cons", "nonc", "subs"), to load from the store. */
    public static class MRGSBankProductsRequest {
        /**
         * Keeps insertion order and duplicates. For example, addProduct("gold",
         * "cons").addProduct("vip", "subs") leaves two pairs, and isEmpty() returns false.
         */
        private final List<MRGSPair<String, String>> items = new ArrayList<>();

        public MRGSBankProductsRequest addProduct(@NonNull String sku, @NonNull String type) {
            items.add(new MRGSPair<>(sku, type));
            return this;
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        /**
         * Returns the live list, so changes made through it show up in the request.
         */
        public Collection<MRGSPair<String, String>> getItems() {
            return items;
        }
    }

    /**
     * Implemented by BankProductsResponse, where a failed load has empty lists and a non-null
     * error.
     */
    public interface MRGSBankProductsResponse {
        List<MRGSBillingProduct> getProducts();

        List<String> getInvalidProductIdentifiers();

        @Nullable
        MRGSError getError();
    }

    public interface MRGSBankTransaction {
        String getTransactionId();
    }

    /**
     * Implemented by BankPurchaseResult, which sets the transaction or the error depending on
     * which constructor built it.
     */
    public interface MRGSBankPurchaseResult {
        String getProductIdentifier();

        @Nullable
        MRGSBillingProduct getPurchaseItem();

        @Nullable
        MRGSBankTransaction getTransaction();

        @Nullable
        MRGSError getError();

        String getDeveloperPayload();
    }
}
