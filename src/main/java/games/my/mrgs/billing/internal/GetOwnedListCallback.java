/*
 * Forwards the Samsung IAP owned-list response unchanged to SamsungBilling.onGetOwnedProducts,
 * which turns it into restored purchases; restorePurchases creates a new one for each request.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;

public final class GetOwnedListCallback implements OnGetOwnedListListener {

	@NonNull
	public final SamsungBilling billing;

	public GetOwnedListCallback(@NonNull SamsungBilling samsungBilling) {
		billing = samsungBilling;
	}

	@Override
	public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedList) {
		billing.onGetOwnedProducts(errorVo, ownedList);
	}

}
