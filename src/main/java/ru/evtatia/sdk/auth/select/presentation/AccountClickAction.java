/*
 * Turns a one-argument selection callback into a no-argument action bound to one account: invoking
 * it passes that account's uid to onSelect and returns Unit.
 */
package ru.evtatia.sdk.auth.select.presentation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import ru.evtatia.sdk.auth.api.model.Account;

public final class AccountClickAction implements Function0 {
    public final Function1 onSelect;
    public final Account $account;

    public AccountClickAction(Function1 function1, Account account) {
        this.onSelect = function1;
        this.$account = account;
    }

    @Override
    public final Object invoke() {
        this.onSelect.invoke(this.$account.getUid());
        return Unit.INSTANCE;
    }
}
