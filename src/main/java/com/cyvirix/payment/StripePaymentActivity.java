package com.cyvirix.payment;

/**
 * Named only: PackageDetailActivity and PromoDetailActivity tag their requests with this class's
 * name. Packages are paid through the PayPal pages in PaymentActivity, so there is no card screen
 * behind it.
 */
public class StripePaymentActivity {
}
