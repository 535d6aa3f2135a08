/*
 * Passes the Samsung IAP product-details response, both error and product list, straight to
 * SamsungBilling.onGetProducts; loadProductDetails makes one instance per request.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;

public final class ProductsDetailsCallback implements OnGetProductsDetailsListener {

	@NonNull
	public final SamsungBilling billing;

	public ProductsDetailsCallback(@NonNull SamsungBilling samsungBilling) {
		billing = samsungBilling;
	}

	@Override
	public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> productList) {
		billing.onGetProducts(errorVo, productList);
	}

}
