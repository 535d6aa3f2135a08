/*
 * Gathers social-network credential maps from up to two optional providers and exposes them as one
 * CredentialsSupplier. The providers are found and instantiated by class name at run time.
 * newProvider fills in whichever providers are present, and get asks each non-null provider in
 * turn.
 */
package games.my.mrgs.support.internal.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import credentials.CredentialsSupplier;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CredentialsProvider implements CredentialsSupplier {

    private static final String SOCIALS_PROVIDER = "games.my.mrgs.authentication.internal.CredentialsProvider";
    private static final String FACEBOOK_PROVIDER = "games.my.mrgs.authentication.facebook.internal.CredentialsProvider";

    private final @Nullable CredentialsSupplier baseProvider;
    private final @Nullable CredentialsSupplier facebookProvider;

    private CredentialsProvider(@Nullable CredentialsSupplier baseProvider, @Nullable CredentialsSupplier facebookProvider) {
        this.baseProvider = baseProvider;
        this.facebookProvider = facebookProvider;
    }

    @NonNull
    public static CredentialsProvider newProvider() {
        // If either lookup or instantiation throws, both providers are dropped, and get on the
        // resulting object returns an empty list.
        try {
            CredentialsSupplier baseProvider = null;

            if (ReflectionUtils.exists(SOCIALS_PROVIDER)) {
                baseProvider = (CredentialsSupplier) ReflectionUtils.forName(SOCIALS_PROVIDER).newInstance();
            }

            CredentialsSupplier facebookProvider = null;

            if (ReflectionUtils.exists(FACEBOOK_PROVIDER)) {
                facebookProvider = (CredentialsSupplier) ReflectionUtils.forName(FACEBOOK_PROVIDER).newInstance();
            }

            return new CredentialsProvider(baseProvider, facebookProvider);

        } catch (Throwable e) {
            return new CredentialsProvider(null, null);
        }
    }

    @NonNull
    @Override
    public List<MRGSMap> get() {
        // Builds a new list on each call with the base provider's entries first; for example, 2
        // maps from baseProvider and 1 from facebookProvider give 3 maps in that order.
        List<MRGSMap> list = new ArrayList<>();

        if (baseProvider != null) {
            list.addAll(baseProvider.get());
        }

        if (facebookProvider != null) {
            list.addAll(facebookProvider.get());
        }

        return list;
    }
}
