package games.my.mrgs.billing.internal;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.IsEnvReadyResult;

/** Hands the answer of Huawei's environment check to the billing that asked for it. */
final class RestoreSuccessTaskHandler implements OnSuccessListener<IsEnvReadyResult> {
    private final HuaweiBilling billing;

    RestoreSuccessTaskHandler(HuaweiBilling billing) {
        this.billing = billing;
    }

    @Override
    public void onSuccess(IsEnvReadyResult result) {
        HuaweiBilling.onEnvReadyResult(billing, result);
    }
}
