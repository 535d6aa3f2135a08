/*
 * Converts the MRGS Samsung operation mode to the matching Samsung IAP helper mode, one constant
 * to one constant. Any other value throws IllegalArgumentException naming the mode.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;

import games.my.mrgs.billing.MRGSSamsungBillingParams;

public final class SamsungOperationModeMapper {

  /**
   * A package-private constructor. The mapping itself is static.
   */
  SamsungOperationModeMapper() {}

  @NonNull
  public static HelperDefine.OperationMode toSamsungMode(@NonNull MRGSSamsungBillingParams.OperationMode mode) {
    switch (mode) {
      case PRODUCTION:
        return HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
      case TEST:
        return HelperDefine.OperationMode.OPERATION_MODE_TEST;
      case TEST_FAILURE:
        return HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE;
      default:
        throw new IllegalArgumentException("Unknown operation mode: " + mode.name());
    }
  }
}
