/*
 * Carries the PurchaseContext of one payment into the Samsung IAP payment listener, so when the
 * store answers, SamsungBilling.forwardPaymentResult knows which product the error or purchase
 * belongs to.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public final class PaymentCallback implements OnPaymentListener {

	@NonNull
	public final SamsungBilling billing;

	@NonNull
	public final PurchaseContext request;

	public PaymentCallback(@NonNull SamsungBilling samsungBilling, @NonNull PurchaseContext purchaseContext) {
		billing = samsungBilling;
		request = purchaseContext;
	}

	@Override
	public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
		billing.forwardPaymentResult(request, errorVo, purchaseVo);
	}

}
