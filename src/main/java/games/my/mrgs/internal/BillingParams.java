/*
 * Collects a store purchase into the POST map that MRGSTransferManager sends for validation. The
 * Builder seeds that map with sandbox and platform and puts a separate product map under
 * "product". Each setter writes its keys into one of the two maps and returns the builder for
 * chaining. build wraps the top map in a BillingParams, and toPost returns that map.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;

/** A store purchase as it is sent to the game-services server for validation. */
public final class BillingParams {
    private final MRGSMap post;

    private BillingParams(MRGSMap post) {
        this.post = post;
    }

    /** The POST part of the validation request. */
    @NonNull
    MRGSMap toPost() {
        return post;
    }

    @NonNull
    @Override
    public String toString() {
        return "BillingParams" + post;
    }

    public static class Builder {
        private final MRGSMap post = new MRGSMap();
        private final MRGSMap product = new MRGSMap();

        /** @param sandbox whether the store made the purchase in its test mode */
        public Builder(boolean sandbox) {
            post.put("sandbox", sandbox);
            post.put("platform", "Android");
            // Product details such as price, titles and sku go into this nested map rather than
            // the top level.
            post.put("product", product);
        }

        public Builder setPrice(double price, String currency) {
            product.put("price", price);
            // The currency code is sent under the key localeIdentifier, next to the amount.
            product.put("localeIdentifier", currency);
            return this;
        }

        /** The price as the store shows it, when it gives no amount and currency. */
        public Builder setPriceText(String priceText) {
            product.put("localizedPrice", priceText);
            return this;
        }

        public Builder setDescription(String description) {
            product.put("localizedDescription", description);
            return this;
        }

        public Builder setTitle(String title) {
            product.put("localizedTitle", title);
            return this;
        }

        public Builder setSku(String sku) {
            product.put("productIdentifier", sku);
            // The sku goes in twice: inside product, and at top level as productId, which
            // sendBillingParams also reads for the request's sq value.
            post.put("productId", sku);
            return this;
        }

        public Builder setSignature(String signature) {
            post.put("transactionReceipt", signature);
            return this;
        }

        /** The store's receipt, as setSignature sends it. */
        public Builder setReceipt(String receipt) {
            // Both this and setSignature write transactionReceipt, so when both are called only
            // the later value is sent.
            return setSignature(receipt);
        }

        public Builder setTransactionId(String transactionId) {
            post.put("transactionId", transactionId);
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            // A null or empty payload leaves the key out instead of sending an empty value.
            if (developerPayload != null && !developerPayload.isEmpty()) post.put("developerPayload", developerPayload);
            return this;
        }

        public Builder setBillingName(String billingName) {
            post.put("billing", billingName);
            return this;
        }

        public Builder setStoreName(String storeName) {
            return setBillingName(storeName);
        }

        public Builder setPurchaseTime(long purchaseTime) {
            post.put("purchaseTime", purchaseTime);
            return this;
        }

        public Builder setCarrierId(String carrierId) {
            post.put("carrierId", carrierId);
            return this;
        }

        /** The purchase as the store's own data tells it (price in the store's units). */
        public Builder setPurchaseData(String sku, String transactionId, String type, long price, String currency) {
            // These fields go in their own map under purchaseData, apart from the top-level sku
            // and transactionId the other setters write. Here price is a long, unlike the double
            // in setPrice.
            post.put("purchaseData", new MRGSMap().addObject("sku", sku).addObject("transactionId", transactionId)
                    .addObject("type", type).addObject("price", price).addObject("currency", currency));
            return this;
        }

        public Builder setUserId(String userId) {
            post.put("userId", userId);
            return this;
        }

        public Builder setType(String type) {
            post.put("type", type);
            return this;
        }

        public Builder setProductType(String productType) {
            // Product type and type both write the same top-level "type" key.
            return setType(productType);
        }

        @NonNull
        public BillingParams build() {
            // Nothing is checked here: a builder with no setters called still builds, carrying
            // only sandbox, platform and the product map.
            return new BillingParams(post);
        }
    }
}
