package games.my.mrgs.internal;

/**
 * The game-services server's endpoints, all under one base URL that the game's params or the manifest give.
 */
public final class Host {
    private final String baseUrl;

    public Host(String baseUrl) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalArgumentException("MRGS host is not set");
        }
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** e.g. makeEndpoint("42", "/subscriptions/get/") gives {base}/42/subscriptions/get/. */
    public String makeEndpoint(String projectId, String path) {
        return baseUrl + "/" + projectId + (path.startsWith("/") ? path : "/" + path);
    }

    /** Carries a query string already, so callers append with '&'. */
    public String complianceInfo(String projectId) {
        return makeEndpoint(projectId, "/gdpr/compliance/?platform=android");
    }

    public String gdprAgreement(String projectId) {
        return makeEndpoint(projectId, "/gdpr/accept/");
    }

    public String validateGooglePurchase(String projectId) {
        return makeEndpoint(projectId, "/purchases/validateGooglePurchase/");
    }

    public String trackerEvents(String projectId) {
        return makeEndpoint(projectId, "/tracker/events/");
    }

    /** The queue's endpoint for action requests (BaseRequest). */
    public String queue(String projectId) {
        return makeEndpoint(projectId, "/queue/");
    }

    /** The MyGames web store's product list. */
    public String productsUrl(String projectId) {
        return makeEndpoint(projectId, "/myGamesBilling/products/");
    }

    public String verifyPurchaseUrl(String projectId) {
        return makeEndpoint(projectId, "/myGamesBilling/verifyPurchase/");
    }

    /** Whether the MyGames web store sells in the player's region. */
    public String storeInfoUrl(String domain) {
        return makeEndpoint(domain, "/myGamesBilling/storeInfo/");
    }

    public String deleteProfile(String projectId) {
        return makeEndpoint(projectId, "/support/deleteProfile/");
    }

    public String cancelProfileDeletion(String projectId) {
        return makeEndpoint(projectId, "/support/cancelProfileDeletion/");
    }
}
