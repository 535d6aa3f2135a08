/*
 * Builds the signed web purchase URL from a product Bundle, and reads a MyGames auth token from an
 * optional credentials provider located by reflection. buildPurchaseUrl starts from the query
 * parameters already in market_url. It adds the app, user and product values, every non-empty
 * optional field and a timestamp, then serializes them with Clock.buildQuery. Finally it appends a
 * hash computed over that query string. getMyGamesToken returns null when the provider class is
 * absent or yields nothing, or when the lookup throws.
 */
package games.my.mrgs.billing.internal.mygames;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.AppConfig;
import credentials.CredentialsProvider;
import games.my.mrgs.Clock;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.ReflectionUtils;
import games.my.mrgs.internal.StringCipher;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.List;
import java.util.Map;

public final class PurchaseUrlBuilder {

    private static final String networkKey = "network";
    private static final String networkName = "mygames";
    private static final String tokenKey = "token";

    private static final String credentialsProviderClassName = "games.my.mrgs.authentication.internal.CredentialsProvider";

    @Nullable
    public static String getMyGamesToken() {
        try {
            // The provider is found by class name, so this code compiles and runs whether or not
            // that class is present; its absence just means no token.
            if(ReflectionUtils.hasClass(credentialsProviderClassName)) {
                final CredentialsProvider provider = (CredentialsProvider) ReflectionUtils.forName(credentialsProviderClassName).get();
                if (provider == null) {
                    return null;
                }
                // Returns the token of the first credentials map whose network entry equals
                // mygames; if that map has no token entry the result is null.
                final List<Map<String, String>> credentialsMap = (List<Map<String, String>>) provider.get();
                for (Map<String, String> map : credentialsMap) {
                    if (networkName.equals(map.get(networkKey))) {
                        return map.get(tokenKey);
                    }
                }
            }
        } catch (Throwable t) {
            //Reflection failures are ignored, no token is available then
            return null;
        }

        return null;
    }

    @NonNull
    static String buildPurchaseUrl(@NonNull Bundle productData) {

        // market_url must be present, because Uri.parse and the split below both use it directly.
        final String marketUrl = productData.getString("market_url");
        final String appId = productData.getString("app_id");
        final String userId = productData.getString("user_id");
        final String developerPayload = productData.getString("developer_payload");
        final String mygamesAuthToken = productData.getString("mygames_auth_token");
        final String deviceId = productData.getString("device_id");
        final String country = productData.getString("country");
        final String language = productData.getString("language");
        final String appVersionName = productData.getString("app_version_name");
        final String appVersionCode = productData.getString("app_version_code");
        final String appAppsflyerId = productData.getString("app_appsflyer_id");
        final String promoCode = productData.getString("promo_code");
        final String marketPurchaseToken = productData.getString("market_purchase_token");

        final Uri uri = Uri.parse(marketUrl);
        final MRGSMap params = new MRGSMap();

        // The existing query parameters of market_url are copied first; getQueryParameter keeps
        // only the first value of a repeated name.
        for (String queryName : uri.getQueryParameterNames()) {
            params.put(queryName, uri.getQueryParameter(queryName));
        }
        params.put("appId", appId);
        params.put("userId", userId);
        params.put("platform", "Android");
        // Bundle.getInt returns 0 when webView is absent or not an int.
        params.put("webView", productData.getInt("webView"));
        params.put("sku", productData.getString("product_id"));

        //Optional values are added only when not empty
        if (MRGSStringUtils.isNotEmpty(developerPayload)) {
            params.put("developerPayload", developerPayload);
        }
        if (MRGSStringUtils.isNotEmpty(mygamesAuthToken)) {
            params.put("mygamesAccessToken", mygamesAuthToken);
        }
        if (MRGSStringUtils.isNotEmpty(deviceId)) {
            params.put("deviceId", deviceId);
        }
        if (MRGSStringUtils.isNotEmpty(country)) {
            params.put("country", country);
        }
        if (MRGSStringUtils.isNotEmpty(language)) {
            params.put("language", language);
        }
        if (MRGSStringUtils.isNotEmpty(appVersionName)) {
            params.put("appVersion", appVersionName);
        }
        if (MRGSStringUtils.isNotEmpty(appVersionCode)) {
            params.put("appBuild", appVersionCode);
        }
        if (MRGSStringUtils.isNotEmpty(appAppsflyerId)) {
            params.put("appsflyerId", appAppsflyerId);
        }
        if (MRGSStringUtils.isNotEmpty(promoCode)) {
            params.put("promocode", promoCode);
        }
        if (MRGSStringUtils.isNotEmpty(marketPurchaseToken)) {
            params.put("marketPurchaseToken", marketPurchaseToken);
        }
        final String storeCountryCode = productData.getString("store_country_code");
        if (MRGSStringUtils.isNotEmpty(storeCountryCode)) {
            params.put("storeCountryCode", storeCountryCode);
        }
        final String redirectUri = productData.getString("redirect_uri");
        if (MRGSStringUtils.isNotEmpty(redirectUri)) {
            params.put("redirectUri", redirectUri);
        }
        // The timestamp is added before hashing, so the hash covers it along with every other
        // parameter.
        params.put("t", Clock.now());
        String query = Clock.buildQuery(params, null);
        final String hash = computeHash(query);
        return marketUrl.split("\\?")[0] + "?" + query + "&hash=" + hash;
    }

    @NonNull
    private static String computeHash(String query) {
        // The hash input is the query, the transformed cipher key and the app config secret,
        // joined with &. Changing any parameter, or the order in which buildQuery writes them,
        // changes the hash.
        String rawParams = String.format("%s&%s&%s", query, StringCipher.transform(StringCipher.key), AppConfig.getInstance().getSecret());
        return Clock.hash(rawParams);
    }
}
