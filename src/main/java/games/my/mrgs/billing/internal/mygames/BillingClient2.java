/*
 * Defines the abstract billing client contract (connect, launch a purchase, query products,
 * disconnect) and a builder that collects a context, an HTTP client, a host and a
 * purchases-updated listener. Callers get the builder from the static builder method and set the
 * three remaining dependencies in any order. build then rejects any dependency that is still unset
 * and returns the concrete BillingClientImpl.
 */
package games.my.mrgs.billing.internal.mygames;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.billing.internal.AppReport;
import games.my.mrgs.billing.internal.ProductQuery;
import games.my.mrgs.billing.internal.PurchasesUpdatedListener;
import games.my.mrgs.billing.internal.ResultCallback;
import games.my.mrgs.internal.Host;
import games.my.mrgs.internal.api.HttpClient;

public abstract class BillingClient2 {

    /**
     * Returns a builder to configure and create instance of BillingClient2
     */
    @NonNull
    public static Builder builder(@NonNull Context context) {
        return new Builder(context);
    }

    public abstract void startConnection();

    public abstract void launchPurchaseFlow(@NonNull Activity activity, @NonNull AppReport appReport);

    public abstract void queryProducts(@NonNull ProductQuery params, @NonNull ResultCallback callback);

    public abstract void endConnection();

    /**
     * Builder to configure and create instance of BillingClient2
     */
    public static class Builder {
        /**
         * Always assigned by the private constructor, so the context check in build only fails
         * when builder was given a null context.
         */
        private final Context context;
        private Host host;
        /**
         * Each setter overwrites the previous value and returns this, so the last value set before
         * build is the one used.
         */
        private HttpClient restClient;
        private PurchasesUpdatedListener purchasesUpdatedListener;

        @NonNull
        public Builder setRestClient(@NonNull HttpClient restClient) {
            this.restClient = restClient;
            return this;
        }

        /**
         * Private so that instances come only from BillingClient2.builder, which guarantees a
         * context was supplied.
         */
        private Builder(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        public Builder setHost(@NonNull Host host) {
            this.host = host;
            return this;
        }

        @NonNull
        public Builder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * Build an instance of BillingClient2
         * @exception IllegalArgumentException If any parameter is not set
         */
        @NonNull
        public BillingClient2 build() {
            // The checks run in a fixed order, so when several dependencies are missing the
            // exception names the first one: context, then rest client, then host, then listener.
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null.");
            }
            if (restClient == null) {
                throw new IllegalArgumentException("RestClient cannot be null.");
            }
            if (host == null) {
                throw new IllegalArgumentException("MRGSHost cannot be null.");
            }
            if (purchasesUpdatedListener == null) {
                throw new IllegalArgumentException("OnPurchasesUpdatedListener cannot be null.");
            }
            return new BillingClientImpl(context, restClient, host, purchasesUpdatedListener);
        }
    }
}
