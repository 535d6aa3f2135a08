/*
 * Huawei task failure listener that passes each failure, together with its stored HuaweiBilling,
 * to the static HuaweiBilling.onBillingSetupFailed.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hmf.tasks.OnFailureListener;

public final class FailureForwarder implements OnFailureListener {

	public final HuaweiBilling target;

	public FailureForwarder(HuaweiBilling target) {
		this.target = target;
	}

	@Override
	public void onFailure(Exception e) {
		HuaweiBilling.onBillingSetupFailed(target, e);
	}
}
