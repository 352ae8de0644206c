/*
 * Builds the artist settings menu as a fixed list of entries, each with a label, an icon and a
 * numeric item id, and shows it in a ListView through an inner BaseAdapter. A tap looks up the
 * entry's item id, not its row position. The item id decides whether the host activity pushes a
 * fragment into R.id.container, WebviewActivity opens a stored URL, or a logout confirmation
 * appears. The list is filled in onCreate before onCreateView binds the adapter, and the adapter
 * reads it on every call. A successful Stripe connect result shows a confirmation dialog.
 */
package com.cyvirix.artist.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cyvirix.R;
import com.cyvirix.activities.WebviewActivity;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ArtistBasicOperation;
import com.cyvirix.helper.Constant;
import com.cyvirix.model.SettingDto;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.SetFont;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingFragment extends Fragment {


    /**
     * Host callback used to push fragments; it is null after onDetach, which the first three menu
     * cases check.
     */
    private ArtistBasicOperation mListener;
    private ListView listView;
    /**
     * Root view kept so setvariables can find the list in it.
     */
    private View view;
    private Context mContext;
    /**
     * Row order comes from the add calls below, and each entry's item id decides what a tap does.
     */
    private List<SettingDto> menuList;

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof ArtistBasicOperation) {
            mListener = (ArtistBasicOperation) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        menuList = new ArrayList<>();


        // The third argument is the item id matched by the click switch; ids 1 to 11 are each used
        // once, and each has its own case.
        SettingDto privacy = new SettingDto("Privacy Policy", R.drawable.ico_privacy_policy, 9);
        SettingDto termsCon = new SettingDto("Terms & Conditions", R.drawable.ico_trems, 10);
        SettingDto paymentIfInfo = new SettingDto("Add Payment Info", R.drawable.ico_payment, 1);
        SettingDto myPackages = new SettingDto("My Packages", R.drawable.ico_payment, 2);
        SettingDto mySubscriptions = new SettingDto("Subscriptions", R.drawable.ico_privacy_policy, 4);
        SettingDto howitWorks = new SettingDto("How it Works", R.drawable.ico_privacy_policy, 5);
        SettingDto aboutUs = new SettingDto("About Us", R.drawable.ico_privacy_policy, 7);
        // This label comes from a string resource, which works here because onCreate runs after
        // onAttach.
        SettingDto promotionalPackages = new SettingDto(getResources().getString(R.string.promotional_packages), R.drawable.ico_privacy_policy, 3);
        SettingDto contactus = new SettingDto("Contact Us", R.drawable.ico_privacy_policy, 8);
        SettingDto blog = new SettingDto("Blog", R.drawable.ico_privacy_policy, 6);
        SettingDto logout = new SettingDto("Logout", R.drawable.ico_logout, 11);

        // Display order differs from creation order: privacy is created first but added ninth, so
        // position 8 holds id 9 and opens the privacy policy URL.
        menuList.add(paymentIfInfo);
        menuList.add(myPackages);
        menuList.add(promotionalPackages);
        menuList.add(mySubscriptions);
        menuList.add(howitWorks);
        menuList.add(blog);
        menuList.add(aboutUs);
        menuList.add(contactus);
        menuList.add(privacy);
        menuList.add(termsCon);
        menuList.add(logout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        // setvariables reads the view field, so the view must be assigned before the call.
        setvariables();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Set here because listView only exists after onCreateView has run setvariables.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Switching on the item id instead of position keeps each action tied to its entry
                // if rows are reordered. For example, position 0 holds "Add Payment Info" with id
                // 1 and opens PaymentInfoFragment.
                int selectedItemId = menuList.get(position).getItemId();

                Intent intent;
                switch (selectedItemId) {

                    case 1:
                        if (mListener != null)
                            mListener.addFragment(PaymentInfoFragment.newInstance(""), "Payment Info", true, R.id.container);
                        break;

                    case 2:
                        if (mListener != null)
                            mListener.addFragment(MyPackageFragment.newInstance(), "My Packages", true, R.id.container);
                        break;

                    case 3:
                        if (mListener != null)
                            mListener.addFragment(new PromotionalPackageFragment(), "Promotional Packages", true, R.id.container);
                        break;

                    case 4:
                        mListener.addFragment(PackageFragment.newInstance("Setting"), "Subscriptions", true, R.id.container);
                        break;
                    case 5:
                        // Web entries each read the preference under their own key, passing "url"
                        // as the third argument, and cast the result to String for the url extra.
                        intent = new Intent(mContext, WebviewActivity.class);
                        intent.putExtra("url", (String) SharedPreferanceUtils.getParam(mContext, "howitworks", "url"));
                        intent.putExtra("actionBarTitle", "How it Works");
                        mContext.startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent(mContext, WebviewActivity.class);
                        intent.putExtra("url", (String) SharedPreferanceUtils.getParam(mContext, "blog", "url"));
                        intent.putExtra("actionBarTitle", "Blog");
                        mContext.startActivity(intent);
                        break;
                    case 7:
                        intent = new Intent(mContext, WebviewActivity.class);
                        intent.putExtra("url", (String) SharedPreferanceUtils.getParam(mContext, "aboutus", "url"));
                        intent.putExtra("actionBarTitle", "About Us");
                        mContext.startActivity(intent);
                        break;
                    case 8:
                        intent = new Intent(mContext, WebviewActivity.class);
                        intent.putExtra("url", (String) SharedPreferanceUtils.getParam(mContext, "contactus", "url"));
                        intent.putExtra("actionBarTitle", "Contact Us");
                        mContext.startActivity(intent);
                        break;
                    case 9:
                        intent = new Intent(mContext, WebviewActivity.class);
                        intent.putExtra("url", (String) SharedPreferanceUtils.getParam(mContext, "privacyPolicy", "url"));
                        intent.putExtra("actionBarTitle", "Privacy Policy");
                        mContext.startActivity(intent);
                        break;
                    case 10:
                        intent = new Intent(mContext, WebviewActivity.class);
                        intent.putExtra("url", (String) SharedPreferanceUtils.getParam(mContext, "termsconditions", "url"));
                        intent.putExtra("actionBarTitle", "Terms & Conditions");
                        mContext.startActivity(intent);
                        break;

                    case 11: //Logout
                        // Logout is never immediate; it waits for the confirmation dialog.
                        showDialogConformation();
                        break;
                }
            }
        });
    }

    /**
     * "No" only closes the dialog; "Yes" closes it and then calls logout on the session held by
     * the AppController singleton.
     */
    private void showDialogConformation() {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("You want to logout from app \n Are you sure?");

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                AppController.getInstance().getSession().logout();
            }
        });

        alertDialog.create().show();

    }

    private void setvariables() {

        listView = view.findViewById(R.id.listView);
        SettingAdapter adapter = new SettingAdapter();
        listView.setAdapter(adapter);
        // Called right after binding, so the list draws its rows from menuList at once.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only a RESULT_OK for the Stripe connect request code shows the success dialog; all other
        // results are ignored.
        if ((Activity.RESULT_OK == resultCode) && requestCode == Constant.REQUEST_CODE_CONNECT_TO_STRIPE) {


            androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            dialog.setMessage(getResources().getString(R.string.stripe_connect_success));
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Reads menuList directly rather than a copy, so it shows whatever the fragment's list holds.
     */
    private class SettingAdapter extends BaseAdapter {


        private final LayoutInflater inflater;

        public SettingAdapter() {
            // getContext() needs the fragment to be attached; the adapter is built during
            // onCreateView, when it is.
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public Object getItem(int i) {
            return menuList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is the position, not the entry's item id; the click handler reads the
            // item id from menuList itself.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View rowView = view;

            // Inflates and attaches a holder only when there is no view to recycle; a recycled row
            // already carries its holder as its tag.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.adapter_setting, viewGroup, false);
                setViewHolder(rowView);
            }
            // Every row has a holder tag, because one is set on each newly inflated row.
            ViewHolder holder = (ViewHolder) rowView.getTag();
            holder.tv_message.setText(menuList.get(position).getItemName());
            holder.iv_image.setImageResource(menuList.get(position).getImageId());
            return rowView;
        }

        private void setViewHolder(View rowView) {
            ViewHolder holder = new ViewHolder();
            holder.tv_message = rowView.findViewById(R.id.tv_text);
            holder.iv_image = rowView.findViewById(R.id.iv_image);
            // The font is applied once per inflated row, so rebinding a recycled row keeps it.
            SetFont.setfontRagular(holder.tv_message, getContext());
            rowView.setTag(holder);
        }

        /**
         * Caches the row's text and icon views so getView avoids repeated findViewById lookups.
         */
        private class ViewHolder {

            TextView tv_message;
            ImageView iv_image;

        }
    }
}
