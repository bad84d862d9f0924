// Stand-in for Play Billing 3.x (com.android.billingclient), a billing service that is not rebuilt
// here: only the members the app calls. See BillingClient for how it answers.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
