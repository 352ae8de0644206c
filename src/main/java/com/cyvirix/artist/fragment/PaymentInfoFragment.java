package com.cyvirix.artist.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ConnectToStripe;
import com.cyvirix.helper.Constant;
import com.cyvirix.payment.ConfigureBankAccountActivity;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.SetFont;

/**
 * The payout state kept in the session: the PayPal account and whether Stripe is connected, each
 * with a button to the screen that sets it up. The state is shown again when those screens return.
 * Works under either main activity: it only uses the host's back button and profile image when
 * the host has them.
 */
public class PaymentInfoFragment extends Fragment {

    private Session session;
    private TextView tv_paypalId, tv_paypalBtn, tv_stripeStatus, tv_stripeBtn;

    /**
     * The argument is not used: every caller passes "".
     */
    public static PaymentInfoFragment newInstance(String from) {
        return new PaymentInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = AppController.getInstance().getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_info, container, false);
        View backBtn = getActivity().findViewById(R.id.iv_backBtn);
        if (backBtn != null) backBtn.setVisibility(View.VISIBLE);
        View profileImage = getActivity().findViewById(R.id.profileImage);
        if (profileImage != null) profileImage.setVisibility(View.GONE);

        tv_paypalId = view.findViewById(R.id.tv_paypalId);
        tv_paypalBtn = view.findViewById(R.id.tv_paypalBtn);
        tv_stripeStatus = view.findViewById(R.id.tv_stripeStatus);
        tv_stripeBtn = view.findViewById(R.id.tv_stripeBtn);
        SetFont.setfontRagular(tv_paypalId, getActivity());
        SetFont.setfontRagular(tv_stripeStatus, getActivity());
        SetFont.setfontMedium(tv_paypalBtn, getActivity());
        SetFont.setfontMedium(tv_stripeBtn, getActivity());

        tv_paypalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ConfigureBankAccountActivity.class));
            }
        });
        tv_stripeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), ConnectToStripe.class), Constant.REQUEST_CODE_CONNECT_TO_STRIPE);
            }
        });
        return view;
    }

    /**
     * Runs again when ConfigureBankAccountActivity or ConnectToStripe closes; both write the new
     * state into the session.
     */
    @Override
    public void onResume() {
        super.onResume();
        String paypalId = session.getPaypalId();
        boolean hasPaypal = !paypalId.isEmpty();
        tv_paypalId.setText(hasPaypal ? paypalId : getString(R.string.text_not_configured));
        tv_paypalBtn.setText(hasPaypal ? R.string.btn_change_paypal : R.string.btn_add_paypal);

        boolean stripeConnected = session.getIsStripeConnected().equals("1");
        tv_stripeStatus.setText(stripeConnected ? R.string.text_stripe_connected : R.string.text_stripe_not_connected);
        tv_stripeBtn.setVisibility(stripeConnected ? View.GONE : View.VISIBLE);
    }
}
