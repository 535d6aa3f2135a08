/*
 * Describes one product catalog request as immutable fields filled from a Builder. build enforces
 * two rules: a SKU list must be set, and the application id must be non-empty. All other fields
 * may stay null. setSkus copies the caller's list, and the query keeps the list it takes from the
 * builder.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of a product catalog request.
 */
public final class ProductQuery {

    /**
     * This is the builder's own list, not a further copy, so two queries built from one builder
     * share it.
     */
    @NonNull
    private final List<String> skus;
    @NonNull
    private final String applicationId;
    @Nullable
    private final String ownerId;
    @Nullable
    private final String sessionId;
    @Nullable
    private final String region;
    @Nullable
    private final String serverUrl;
    @Nullable
    private final String label;
    @Nullable
    private final String signature;

    /**
     * Creates a builder to create product query.
     *
     * @return a new builder.
     */
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public String getApplicationId() {
        return applicationId;
    }

    @Nullable
    public String getServerUrl() {
        return serverUrl;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    @Nullable
    public String getOwnerId() {
        return ownerId;
    }

    @NonNull
    public List<String> getSkus() {
        return skus;
    }

    @Nullable
    public String getRegion() {
        return region;
    }

    @Nullable
    public String getSignature() {
        return signature;
    }

    /**
     * Copies field by field. The builder's list is shared, while strings set later on the builder
     * do not affect this query.
     */
    private ProductQuery(@NonNull Builder builder) {
        skus = builder.skus;
        applicationId = builder.applicationId;
        ownerId = builder.ownerId;
        sessionId = builder.sessionId;
        region = builder.region;
        serverUrl = builder.serverUrl;
        label = builder.label;
        signature = builder.signature;
    }

    /**
     * Builder object to build product query.
     */
    public static class Builder {

        /**
         * The setters fill these fields, and build checks only skus and applicationId.
         */
        private List<String> skus;
        private String applicationId;
        private String ownerId;
        private String sessionId;
        private String region;

        @NonNull
        public Builder setRegion(@Nullable String region) {
            this.region = region;
            return this;
        }

        @NonNull
        public Builder setSignature(@Nullable String signature) {
            this.signature = signature;
            return this;
        }

        private Builder() {
        }

        @NonNull
        public Builder setSkus(@NonNull List<String> skus) {
            // The copy keeps later changes to the caller's list out of the builder.
            this.skus = new ArrayList<>(skus);
            return this;
        }

        @NonNull
        public Builder setServerUrl(@Nullable String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        @NonNull
        public Builder setSessionId(@Nullable String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        @NonNull
        public Builder setLabel(@Nullable String label) {
            this.label = label;
            return this;
        }

        @NonNull
        public Builder setOwnerId(@Nullable String ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        /**
         * These three fields are public, so they can be written directly as well as through their
         * setters.
         */
        public String serverUrl;
        public String label;
        public String signature;

        @NonNull
        public Builder setApplicationId(@NonNull String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        @NonNull
        public ProductQuery build() {
            // Example: calling build without setSkus throws IllegalArgumentException, and so does
            // an application id of "". An empty SKU list passes the check.
            if (skus == null) {
                throw new IllegalArgumentException("Sku cannot be null");
            }
            if (applicationId == null || applicationId.length() == 0) {
                throw new IllegalArgumentException("Application id cannot be null or empty");
            }

            return new ProductQuery(this);
        }
    }
}
