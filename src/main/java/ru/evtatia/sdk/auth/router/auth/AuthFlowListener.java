/*
 * Declares the callbacks for auth and registration results, each paired with a route, and for
 * back, cancel and close events.
 */
package ru.evtatia.sdk.auth.router.auth;

import ru.evtatia.sdk.auth.api.AuthProcess;
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess;
import ru.evtatia.sdk.auth.router.AuthRoute;

public interface AuthFlowListener {
    void onAuthResult(AuthProcess process, AuthRoute extras);

    void onRegistrationResult(RegistrationProcess process, AuthRoute extras);

    void onBack();

    void onCancel();

    void onClose();
}
