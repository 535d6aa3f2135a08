/*
 * Runs the billing HTTP calls for product lookup, purchase verification and store info on a shared
 * three-thread pool, each started by its Async method. Product results are posted back to the main
 * looper through a Handler. Verification calls its BiConsumer directly on the pool thread. Store
 * info calls its BiConsumer from the open-UDID callback. Each call builds a JSON body and sends it
 * to a URL obtained from the Host. Each then reports a value or the caught error to its callback
 * instead of throwing.
 */
package games.my.mrgs.billing.internal.mygames;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.AppConfig;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.internal.ProductQuery;
import games.my.mrgs.billing.internal.ResultCallback;
import games.my.mrgs.internal.Host;
import games.my.mrgs.internal.api.HttpClient;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

final class MyGamesBillingApi {
    private final HttpClient restClient;
    private final Host host;
    /**
     * Bound to the main looper, so the ResultCallback of a product query runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by all three Async entry points. At most three requests run at once, and further ones
     * wait in the pool's queue.
     */
    private final Executor executor = Executors.newFixedThreadPool(3);

    MyGamesBillingApi(@NonNull HttpClient restClient, Host host) {
        this.restClient = restClient;
        this.host = host;
    }

    /**
     * Runs on a pool thread. Any failure is caught below and delivered as code 6 with the
     * exception message. This covers an HTTP error status, an empty body, missing response or
     * products keys, and a product that cannot be parsed.
     */
    private void queryProducts(final ProductQuery params, final ResultCallback callback) {
        try {
            //Build request
            JSONArray productIds = new JSONArray();
            for (String sku : params.getSkus()) {
                productIds.put(sku);
            }
            JSONObject productsData = new JSONObject();
            productsData.put("productIds", productIds);
            productsData.putOpt("appVersion", AppConfig.getInstance().getVersion());

            // Each optional value is added only when non-empty, under the key written here. The
            // session id goes under host, the region under storeCountryCode, the server URL under
            // cookie, the label under deviceId and the signature under userId.
            if (MRGSStringUtils.isNotEmpty(params.getSessionId()))
                productsData.putOpt("host", params.getSessionId());
            if (MRGSStringUtils.isNotEmpty(params.getRegion()))
                productsData.putOpt("storeCountryCode", params.getRegion());
            if (MRGSStringUtils.isNotEmpty(params.getServerUrl()))
                productsData.putOpt("cookie", params.getServerUrl());
            if (MRGSStringUtils.isNotEmpty(params.getLabel()))
                productsData.put("deviceId", params.getLabel());
            if (MRGSStringUtils.isNotEmpty(params.getSignature()))
                productsData.put("userId", params.getSignature());

            HttpRequest request = new HttpRequest.RequestBuilder()
                    .url(host.productsUrl(params.getApplicationId()))
                    .body(HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON, productsData.toString()))
                    .build();

            //Perform request
            HttpResponse response = restClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IllegalArgumentException("Http request failed, code: " + response.code() + " message: " + response.message());
            }
            String body = response.body();
            if (MRGSStringUtils.isEmpty(body)) {
                throw new IllegalArgumentException("Http body is empty");
            }

            //Parse response
            JSONObject responseFull = new JSONObject(body);
            if (!responseFull.has("response")) {
                throw new IllegalArgumentException("Response is null");
            }
            JSONObject bodyObj = responseFull.getJSONObject("response");
            if (!bodyObj.has("products")) {
                throw new IllegalArgumentException("Products is null");
            }
            JSONArray productsResponse = bodyObj.getJSONArray("products");
            List<MyGamesProduct> products = new ArrayList<>(productsResponse.length());
            // Each array entry is read as a string and parsed by MyGamesProduct, so one malformed
            // entry turns the whole query into an error result.
            for (int i = 0; i < productsResponse.length(); i++) {
                String productJson = productsResponse.getString(i);
                MyGamesProduct product = new MyGamesProduct(productJson);
                products.add(product);
            }

            // optString gives an empty string when windowTitle is absent, so a successful result
            // never carries a null title.
            final String windowTitle = bodyObj.optString("windowTitle");
            final MyGamesAuthResult result = MyGamesAuthResult.builder().setMessage("OK").setResponseCode(0).build();

            handler.post(() -> deliverProducts(callback, result, windowTitle, products));
        } catch (Throwable e) {
            // Falls back to "Unknown error" when the exception has no message, so the error result
            // always has a non-null message.
            String message = e.getMessage();
            if (message == null) {
                message = "Unknown error";
            }
            final MyGamesAuthResult result = MyGamesAuthResult.builder().setMessage(message).setResponseCode(6).build();

            handler.post(() -> deliverError(callback, result));
        }
    }

    void queryProductsAsync(@NonNull ProductQuery params, @NonNull ResultCallback callback) {
        executor.execute(() -> queryProducts(params, callback));
    }

    /**
     * Sends the purchase token under marketPurchaseToken and passes the paymentId of the response
     * object to the callback. Any failure, including a missing response or paymentId field,
     * reaches the callback as null plus the exception, still on the pool thread.
     */
    private void verifyPurchase(String productDataJson, String applicationId, BiConsumer<String, Throwable> callback) {
        try {
            //Build request data
            JSONObject dataObject = new JSONObject();
            dataObject.put("marketPurchaseToken", productDataJson);

            HttpRequest request = new HttpRequest.RequestBuilder()
                    .url(host.verifyPurchaseUrl(applicationId))
                    .body(HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON, dataObject.toString()))
                    .build();

            //Perform request
            HttpResponse response = restClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IllegalArgumentException("Http request failed, code: " + response.code() + " message: " + response.message());
            }

            JSONObject payerData = new JSONObject(response.body()).getJSONObject("response");

            String paymentId = payerData.getString("paymentId");

            callback.accept(paymentId, null);
        } catch (Throwable e) {
            callback.accept(null, e);
        }
    }

    private static void deliverProducts(ResultCallback callback, MyGamesAuthResult result, String platformWindowTitle, List<MyGamesProduct> products) {
        callback.onResult(result, platformWindowTitle, products);
    }

    private static void deliverError(ResultCallback callback, MyGamesAuthResult result) {
        callback.onResult(result, null, null);
    }

    /**
     * Fetches the open UDID first so that the device id can go into the store info body. The two
     * country-code strings are passed straight through as fetchStoreInfo's productId and payload
     * arguments.
     */
    private void withOpenUdid(String storeCountryCode, String customStoreCountryCode, BiConsumer callback) {
        MRGSDevice.getInstance().getOpenUDID(deviceName -> fetchStoreInfo(storeCountryCode, customStoreCountryCode, callback, deviceName));
    }

    void verifyPurchaseAsync(@NonNull String applicationId, @NonNull String purchaseToken, @NonNull BiConsumer<String, Throwable> callback) {
        executor.execute(() -> verifyPurchase(purchaseToken, applicationId, callback));
    }

    /**
     * Here productId and payload hold the store and custom store country codes from
     * fetchStoreInfoAsync. platform is always Android, and every other field is added only when
     * non-empty.
     */
    private void fetchStoreInfo(String productId, String payload, BiConsumer callback, String deviceId) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("platform", "Android");

            final String userId = MRGSUsers.getInstance().getCurrentUserId();
            if (MRGSStringUtils.isNotEmpty(userId)) {
                jsonObject.put("userId", userId);
            }

            if (MRGSStringUtils.isNotEmpty(deviceId)) {
                jsonObject.put("deviceId", deviceId);
            }

            final String country = MRGSDevice.getInstance().getCountry();
            if(MRGSStringUtils.isNotEmpty(country)) {
                jsonObject.put("country", country);
            }

            final String appVersion = AppConfig.getInstance().getVersion();
            if(MRGSStringUtils.isNotEmpty(appVersion)) {
                jsonObject.put("appVersion", appVersion);
            }
            if(MRGSStringUtils.isNotEmpty(productId)) {
                jsonObject.put("storeCountryCode", productId);
            }
            if(MRGSStringUtils.isNotEmpty(payload)) {
                jsonObject.put("customStoreCountryCode", payload);
            }

            // The store info URL is derived from the configured domain, not from an application id
            // as in the other two requests.
            final String domain = AppConfig.getInstance().getDomain();

            final HttpRequest request = new HttpRequest.RequestBuilder()
                    .url(host.storeInfoUrl(domain))
                    .body(HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON, jsonObject.toString()))
                    .build();
            // The raw HttpResponse goes to the callback without a status check, so callers must
            // check success and parse the body themselves.
            callback.accept(restClient.newCall(request).execute(), null);
        } catch (Throwable error) {
            callback.accept(null, error);
        }
    }

    void fetchStoreInfoAsync(@Nullable String storeCountryCode, @Nullable String customStoreCountryCode, @NonNull BiConsumer<HttpResponse, Throwable> callback) {
        executor.execute(() -> withOpenUdid(storeCountryCode, customStoreCountryCode, callback));
    }
}
