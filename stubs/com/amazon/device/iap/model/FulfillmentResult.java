/* Stand-in for the Amazon Appstore SDK (In-App Purchasing), a billing service that is not rebuilt. */
package com.amazon.device.iap.model;

public enum FulfillmentResult { FULFILLED, UNAVAILABLE }
