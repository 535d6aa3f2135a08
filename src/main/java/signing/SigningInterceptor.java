/*
 * Plugs RequestSigner into the HTTP chain: each request is signed, or passed through for other
 * hosts, before the chain proceeds with it.
 */
package signing;

import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.Interceptor;

import java.io.IOException;

public final class SigningInterceptor implements Interceptor {
    private final RequestSigner signer;

    public SigningInterceptor(RequestSigner signer) {
        this.signer = signer;
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        return chain.proceed(signer.sign(chain.request()));
    }
}
