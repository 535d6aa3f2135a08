/*
 * Remembers, for each sku, the payload of its most recent putPayload and the user who was signed
 * in at that moment, and returns either one as an Optional.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSUsers;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.optional.Optional;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps, per sku, the developer payload of the last purchase started and the user who started it. */
public final class PayloadStorage {
    private final Map<String, MRGSPair<String, String>> payloads = new ConcurrentHashMap<>();

    public void putPayload(@NonNull String sku, @Nullable String payload) {
        // When no user is signed in, the stored user id is null.
        final String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(null);
        // A new purchase of the same sku replaces the earlier entry.
        payloads.put(sku, new MRGSPair<>(payload, userId));
    }

    public Optional<String> getPayload(@Nullable String sku) {
        if (sku == null) return Optional.empty();
        final MRGSPair<String, String> entry = payloads.get(sku);
        // Empty for a null sku, an unknown sku or a null stored payload.
        return entry == null ? Optional.empty() : Optional.ofNullable(entry.first);
    }

    public Optional<String> retrieveUserFromPayload(@NonNull String sku) {
        final MRGSPair<String, String> entry = payloads.get(sku);
        // The user comes from the stored entry, not from the payload text.
        return entry == null ? Optional.empty() : Optional.ofNullable(entry.second);
    }
}
