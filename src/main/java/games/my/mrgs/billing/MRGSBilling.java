/*
 * Lazily creates one store back end and keeps it in a static field guarded by the class lock.
 * setBillingName and setSamsungBillingParams only record choices, and getInstance builds the back
 * end from them on the first call after the back end was dropped. The abstract methods are the
 * store operations that each back end implements.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGService;
import games.my.mrgs.billing.internal.AmazonBilling;
import games.my.mrgs.billing.internal.HuaweiBilling;
import games.my.mrgs.billing.internal.SamsungBilling;
import games.my.mrgs.billing.internal.mygames.MyGamesBilling;

import java.util.List;

/**
 * The billing facade the game calls: {@link #setBillingName(String)} picks the store back end, and
 * {@link #getInstance()} hands it out. Results reach the game through {@link MRGSBillingDelegate}.
 */
public abstract class MRGSBilling {
    public static final String AMAZON = "amazon";
    public static final String SAMSUNG = "samsung";
    public static final String HUAWEI = "huawei";
    public static final String MYGAMES = "mygames";
    public static final String FACEBOOK_CLOUD = "facebook-cloud";

    /**
     * Volatile and written only under the class lock. It is null until the first getInstance, and
     * null again after setBillingName picks a different back end.
     */
    private static volatile MRGSBilling instance;
    /**
     * Amazon unless setBillingName is called before the first getInstance.
     */
    private static String billingName = AMAZON;
    private static MRGSSamsungBillingParams samsungParams = new MRGSSamsungBillingParams(MRGSSamsungBillingParams.OperationMode.PRODUCTION);

    public interface MRGSBillingAvailableCallback {
        void onAvailable(boolean available);
    }

    /** Chooses the back end the next {@link #getInstance()} creates. */
    public static synchronized void setBillingName(@NonNull String name) {
        // Compares with the live instance's own getBillingName(). If the current instance reports
        // "amazon" and "huawei" is set, the instance is dropped and the next getInstance builds a
        // HuaweiBilling. Setting the name it already reports keeps it.
        if (instance != null && !instance.getBillingName().equals(name)) {
            instance = null;
        }
        billingName = name;
    }

    /** The Samsung store's operation mode, for a Samsung back end created after this call. */
    public static synchronized void setSamsungBillingParams(@NonNull MRGSSamsungBillingParams params) {
        // Does not drop the instance, so a Samsung back end that already exists keeps the params
        // it was built with.
        samsungParams = params;
    }

    public static synchronized MRGSBilling getInstance() {
        if (instance == null) {
            // If create throws for an unknown name, instance stays null and each later call tries
            // again.
            instance = create(billingName, MRGService.getAppContext());
        }
        return instance;
    }

    static MRGSBilling create(@NonNull String name, @NonNull Context context) {
        switch (name) {
            case AMAZON:
                return new AmazonBilling(context);
            case FACEBOOK_CLOUD:
                final FacebookCloudBilling facebook = FacebookCloudBilling.createInstance();
                // Registration happens on every creation, so each time this back end is dropped
                // and recreated, a new object is registered.
                PurchaseValidationDispatcher.register(facebook);
                return facebook;
            case SAMSUNG:
                return new SamsungBilling(context, samsungParams);
            case HUAWEI:
                return new HuaweiBilling(context);
            case MYGAMES:
                return new MyGamesBilling(context);
            default:
                // Names are matched exactly and case-sensitively against the constants above.
                throw new IllegalArgumentException("Unknown billing: " + name);
        }
    }

    public abstract void autoRestoreTransactions(boolean isAutoRestore);

    public abstract void buyItem(String sku);

    public abstract void buyItem(String sku, String developerPayload);

    public abstract void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest request);

    public abstract String getBillingName();

    public abstract List<MRGSBillingProduct> getLoadedProducts();

    @Nullable
    public abstract MRGSBillingProduct getProductInfo(String sku);

    public abstract boolean isBillingAvailable(Context context);

    public abstract void isBillingAvailable(@NonNull Context context, @Nullable MRGSBillingAvailableCallback callback);

    public abstract void openSubscriptionManager(@NonNull Activity activity);

    public abstract void redeemPromoCode(String redeemCode);

    public abstract void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest productsRequest);

    public abstract void restoreTransaction();

    public abstract void setDelegate(@Nullable MRGSBillingDelegate delegate);
}
