/*
 * Adapts the Samsung IAP consume listener to SamsungBilling. It captures the product, transaction
 * and validation result when the consume request is made, then hands them back with the store's
 * error and consumed items. onConsumeResult can then finish or fail that exact purchase.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

import java.util.ArrayList;

public final class ConsumeCallback implements OnConsumePurchasedItemsListener {

	@NonNull
	public final SamsungBilling billing;

	@NonNull
	public final ProductInfo product;

	@NonNull
	public final ProductTransaction purchase;

	@NonNull
	public final ValidationResultV2 validation;

	public ConsumeCallback(@NonNull SamsungBilling samsungBilling,
	                @NonNull ProductInfo product,
	                @NonNull ProductTransaction purchase,
	                @NonNull ValidationResultV2 validation) {
		billing = samsungBilling;
		this.product = product;
		this.purchase = purchase;
		this.validation = validation;
	}

	@Override
	public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeList) {
		billing.onConsumeResult(product, purchase, validation, errorVo, consumeList);
	}

}
