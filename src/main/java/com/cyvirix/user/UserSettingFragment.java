/*
 * Builds the settings menu as a list of SettingDto rows and routes each tap by the row's item id.
 * Most entries open WebviewActivity with a URL read from shared preferences. Promotional Code adds
 * a fragment through the host's BasicOperation, and Logout asks for confirmation first. The
 * Subscription row appears only when the session's user type is "1". Routing goes by item id
 * rather than list position, so that optional row does not shift the other targets. The inner
 * adapter reads menuList directly, so the list must be built in onCreate before onCreateView sets
 * the adapter.
 */
package com.cyvirix.user;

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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cyvirix.R;
import com.cyvirix.activities.WebviewActivity;
import com.cyvirix.app.AppController;
import com.cyvirix.app.BasicOperation;
import com.cyvirix.model.SettingDto;
import com.cyvirix.session.Session;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.SetFont;

import java.util.ArrayList;
import java.util.List;

public class UserSettingFragment extends Fragment {
    private View view;
    private ListView listView;
    private Context mContext;
    private BasicOperation mListener;
    private List<SettingDto> menuList;
    private Session session;

    public UserSettingFragment() {
    }

    public static UserSettingFragment newInstance() {
        UserSettingFragment fragment = new UserSettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Attaching to a host that does not implement BasicOperation throws, so mListener is set
        // whenever the fragment is attached.
        if (context instanceof BasicOperation) {
            mListener = (BasicOperation) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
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
        // mContext is already set because onAttach runs before onCreate. This Session is used only
        // to check the user type.
        session = new Session(mContext);
        menuList = new ArrayList<>();
        // Item ids are 1, 2, 4, 5 to 10, and no row uses 3. The list order sets the display order,
        // and onItemClick maps each id to its action.
        SettingDto privacyDto = new SettingDto("Privacy Policy", R.drawable.ico_privacy_policy, 1);
        SettingDto termsDto = new SettingDto("Terms & Conditions", R.drawable.ico_trems, 2);
        menuList.add(privacyDto);
        menuList.add(termsDto);
        // Only user type "1" gets the Subscription row. For other types, position 2 is How it
        // Works (id 5), which still routes correctly because the switch reads the item id.
        if(session.getUserType().equals("1")){
            SettingDto subscriptionDto = new SettingDto("Subscription", R.drawable.ico_privacy_policy, 4);
            menuList.add(subscriptionDto);
        }
        SettingDto howItWorksDto = new SettingDto("How it Works", R.drawable.ico_privacy_policy, 5);
        menuList.add(howItWorksDto);
        SettingDto aboutUsDto = new SettingDto("About Us", R.drawable.ico_privacy_policy, 6);
        menuList.add(aboutUsDto);
        SettingDto promoDto = new SettingDto("Promotional Code", R.drawable.ico_privacy_policy, 7);
        menuList.add(promoDto);
        SettingDto contactUsDto = new SettingDto("Contact Us", R.drawable.ico_privacy_policy, 8);
        menuList.add(contactUsDto);
        SettingDto blogDto = new SettingDto("Blog", R.drawable.ico_privacy_policy, 9);
        menuList.add(blogDto);
        SettingDto logoutDto = new SettingDto("Logout", R.drawable.ico_logout, 10);
        menuList.add(logoutDto);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        // setvariables reads the view field, so view must be assigned before this call.
        setvariables();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The id comes from the SettingDto at the tapped position, not from the adapter's
                // getItemId, which returns the position.
                int itemId = menuList.get(position).getItemId();
                Intent intent = new Intent(mContext, WebviewActivity.class);
                switch (itemId) {
                    case 1:
                        // The preference named privacyPolicy supplies the page URL, and "url" is
                        // the default used when the key is missing. The other web entries follow
                        // the same pattern with their own keys.
                        intent.putExtra("url", (String) SharedPreferanceUtils.getParam(mContext, "privacyPolicy", "url"));
                        intent.putExtra("actionBarTitle", "Privacy Policy");
                        mContext.startActivity(intent);
                        break;
                    case 2:
                        intent.putExtra("url", (String) SharedPreferanceUtils.getParam(mContext, "termsconditions", "url"));
                        intent.putExtra("actionBarTitle", "Terms & Conditions");
                        mContext.startActivity(intent);
                        break;
                    case 4:
                        // The Subscription entry only shows a toast and opens no screen.
                        Toast.makeText(mContext, "Subscription", Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        intent.putExtra("url", (String) SharedPreferanceUtils.getParam(mContext, "howitworks", "url"));
                        intent.putExtra("actionBarTitle", "How it Works");
                        mContext.startActivity(intent);
                        break;
                    case 6:
                        intent.putExtra("url", (String) SharedPreferanceUtils.getParam(mContext, "aboutus", "url"));
                        intent.putExtra("actionBarTitle", "About Us");
                        mContext.startActivity(intent);
                        break;
                    case 7:
                        // mListener is cleared in onDetach, and this check keeps a late tap from
                        // failing after detachment.
                        if (mListener != null) {
                            mListener.addFragment(new PromoPackageUserFragment(), "Promotional Code", true, R.id.container);
                        }
                        break;
                    case 8:
                        intent.putExtra("url", (String) SharedPreferanceUtils.getParam(mContext, "contactus", "url"));
                        intent.putExtra("actionBarTitle", "Contact Us");
                        mContext.startActivity(intent);
                        break;
                    case 9:
                        intent.putExtra("url", (String) SharedPreferanceUtils.getParam(mContext, "blog", "url"));
                        intent.putExtra("actionBarTitle", "Blog");
                        mContext.startActivity(intent);
                        break;
                    case 10:
                        // Logout goes through a confirmation dialog rather than happening on the
                        // first tap.
                        showDialogConformation();
                        break;

                }
            }
        });
    }

    private void showDialogConformation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Alert");
        builder.setMessage("You want to logout from app \n Are you sure?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Logout uses the application-wide session from AppController, not the Session
                // instance created in onCreate.
                AppController.getInstance().getSession().logout();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    private void setvariables() {
        listView = view.findViewById(R.id.listView);
        SettingAdapter adapter = new SettingAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }


    /**
     * Backs the ListView with menuList and recycles row views through a tagged ViewHolder.
     */
    private class SettingAdapter extends BaseAdapter {
        /**
         * Created in onCreateView while the fragment is attached, so getContext() returns the host
         * here.
         */
        private final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        private SettingAdapter() {

        }

        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public Object getItem(int position) {
            return menuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position, not SettingDto's item id; the click handler reads the item id
            // from menuList itself.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and given a ViewHolder only when no recycled view is offered.
            // Recycled rows reuse their tag and only get new text and icon.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_setting,
                        parent, false);
                setViewHolder(convertView);
            }
            ViewHolder v = (ViewHolder) convertView.getTag();
            v.tv_message.setText(menuList.get(position).getItemName());
            v.iv_image.setImageResource(menuList.get(position).getImageId());
            return convertView;
        }

        private void setViewHolder(View v) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tv_message = (TextView) v.findViewById(R.id.tv_text);
            viewHolder.iv_image = (ImageView) v.findViewById(R.id.iv_image);
            // The font is applied once per inflated row, and recycled rows keep it.
            SetFont.setfontRagular(viewHolder.tv_message, getContext());
            v.setTag(viewHolder);
        }

        private class ViewHolder {
            TextView tv_message;
            ImageView iv_image;

        }
    }
}
