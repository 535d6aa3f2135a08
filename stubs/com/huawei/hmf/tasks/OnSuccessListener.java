/* Stand-in for the HMS task library's success listener (Huawei Mobile Services, not served). */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
