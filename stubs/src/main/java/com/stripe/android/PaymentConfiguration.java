// Stand-in for Stripe's PaymentConfiguration: takes the publishable key; no payment is ever made (billing stays unpaid).
package com.stripe.android;

import android.content.Context;

public class PaymentConfiguration {
    public static void init(Context context, String publishableKey) {
    }
}
