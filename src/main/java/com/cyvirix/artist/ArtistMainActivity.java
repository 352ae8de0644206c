/*
 * Runs the artist side of the app as one screen with an action bar, a bottom tab bar and a single
 * container whose fragment is swapped as tabs change. On creation it clears the back stack and
 * then chooses the start tab by testing, in this order: a notification launch, a stored package,
 * availability and travel distance, and at least one service. The first unmet step is opened and
 * its dialog shown. The ArtistBasicOperation methods let other code change the title, the
 * visibility of the bars and the fragment shown. It also ties the user to Firebase Authentication:
 * it creates an account when no uid is stored, and otherwise sends the stored uid with the
 * messaging token to the server.
 */
package com.cyvirix.artist;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.fragment.AppointmentFragment;
import com.cyvirix.artist.fragment.ChatFragmentArtist;
import com.cyvirix.artist.fragment.HomeFragment;
import com.cyvirix.artist.fragment.PackageFragment;
import com.cyvirix.artist.fragment.ProfileFragment;
import com.cyvirix.artist.fragment.ServiceFragment;
import com.cyvirix.artist.fragment.SettingFragment;
import com.cyvirix.helper.AlertDialog;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.ArtistHttpBasicApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ArtistMainActivity extends AppCompatActivity implements View.OnClickListener, ArtistBasicOperation {

    /**
     * Passed to ArtistHttpBasicApi with each request made here.
     */
    private final String TAG = ArtistMainActivity.class.getName();
    /**
     * Set by the first back press on an empty back stack and cleared by a delayed runnable; a
     * second press while it is true closes the activity.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    private ImageView iv_home, iv_service, iv_profileview, iv_notifaction, iv_setting, iv_backBtn,iv_chat;
    private TextView actionBarTitle;
    private RelativeLayout actionbar;
    /**
     * Records the id last given to setBottomBar, starting at iv_home's id; checkPackageisActive
     * sets it to 102 when the stored package is incomplete.
     */
    private int currentFragmentId;
    /**
     * Restored by onBackPressed once the back stack empties. Only setActionbarTitle updates it, so
     * a title set directly with setText is not remembered.
     */
    private String lastTitle = "Home";
    private LinearLayout bottomBar;
    private CircleImageView profileImage;
    private FirebaseAuth mAuth;
    /**
     * Kept so the pending reset of doubleBackToExitPressedOnce can be cancelled when the activity
     * exits.
     */
    private Runnable runnable;
    /**
     * Tracks whether the chat button last opened the chat list; setBottomBar resets it on every
     * tab change.
     */
    private boolean isChatOpen;
    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_artist_main);
        // setVariables later replaces this with the shared session from AppController, and nothing
        // reads it before then.
        session = new Session(this);
        mAuth = FirebaseAuth.getInstance();
        Animation animFadein = AnimationUtils.loadAnimation(this, R.anim.alpha);
        // Start Animations
        animFadein.reset();
        RelativeLayout mainLayout = findViewById(R.id.activity_main);
        mainLayout.clearAnimation();
        mainLayout.startAnimation(animFadein);
        // AppController holds the anchor for snack bars shared across the app. snackbarlocation1
        // is used while the bottom bar shows, and snackbarlocation2 is used while it is hidden, as
        // in the package branch below.
        AppController.snackPosition = findViewById(R.id.snackbarlocation1);
        // Must run before the lines below, since they use the views that setVariables looks up.
        setVariables();
        actionBarTitle.setText("Home");
        iv_home.setImageResource(R.drawable.ico_home_tab_active);
        iv_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView iv_done = findViewById(R.id.iv_done);
        // Returns to the services tab by replacing the container with a new ServiceFragment that
        // has no back stack entry, then hides this button. Other tab icons keep whatever image
        // they had.
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setActionbarTitle(getString(R.string.text_services));
                iv_service.setImageResource(R.drawable.ico_services_tab_active);
                iv_done.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
                replaceFragment(new ServiceFragment(),
                        false, R.id.container);

            }
        });

        // Acts as a toggle. When chat is open, a back press pops the chat list, which was added
        // with a back stack entry. Otherwise the chat list is added over the current fragment with
        // a back stack entry.
        iv_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isChatOpen==true){
                    setActionbarTitle(getString(R.string.text_appointment));

                    onBackPressed();

                    isChatOpen=false;
                }else {
                    setActionbarTitle(getString(R.string.text_chat_history));

                    profileImage.setVisibility(View.VISIBLE);
                    addFragment(new ChatFragmentArtist(),
                            true, R.id.container);

                    isChatOpen=true;
                }
            }
        });
        // Empties any back stack left from a restored state, so the start tab below begins from a
        // clean stack.
        distroyIfallreadyAnyFragmentIsAdded();
        handleBottomBarVisibilty(true);
        // The else-if chain runs each check only until one fails, so at most one setup dialog
        // appears. For example, with an active package but no travel distance, the profile tab
        // opens with the availability dialog, and the service check is never run.
        if (getIntent().hasExtra("isNotification")) {
            setBottomBar(R.id.iv_home);
            handleBottomBarVisibilty(true);
            AppController.snackPosition = findViewById(R.id.snackbarlocation1);
        }
        else if(checkPackageisActive() == false){
            actionBarTitle.setText(getString(R.string.text_subscription));
            // The package picker is shown with the bottom bar hidden, so no tab can be chosen
            // until a package exists. For this reason the snack bar anchor moves to the second
            // location.
            addFragment(PackageFragment.newInstance("NewUser"), false, R.id.container);
            handleBottomBarVisibilty(false);
            AppController.snackPosition = findViewById(R.id.snackbarlocation2);
        }
        else if(checkProfileDetails() == false){
            setBottomBar(R.id.iv_profile);
            handleBottomBarVisibilty(true);
            AppController.snackPosition = findViewById(R.id.snackbarlocation1);
        }
        else if(checkServiceDetails() == false){
            setBottomBar(R.id.iv_service);
            handleBottomBarVisibilty(true);
            AppController.snackPosition = findViewById(R.id.snackbarlocation1);
        }
        else{
            // All setup checks passed; the stored appointment status decides between the home tab
            // and the profile tab.
            if(session.getAppointmentStatus() == true){
                setBottomBar(R.id.iv_home);
                handleBottomBarVisibilty(true);
                AppController.snackPosition = findViewById(R.id.snackbarlocation1);
            }
            else{
                setBottomBar(R.id.iv_profile);
                handleBottomBarVisibilty(true);
                AppController.snackPosition = findViewById(R.id.snackbarlocation1);
            }

        }


       // With no stored uid, a Firebase account is created that uses the social id if one is
       // stored, or the email if not. With a uid, only the server record is updated.
       if(session.getUid().isEmpty() == true){
            if (session.getSocalId().isEmpty() == true) {
                fireBaseRegistrationTask(session.getEmail());

            }
            else {
                fireBaseRegistrationTask(session.getSocalId());
            }
        }

       else {
           updateChatId(session.getUid(), FirebaseInstanceId.getInstance().getToken());

       }

    }
    /**
     * Sends the chat id and token through ArtistHttpBasicApi using the session's auth token; the
     * response is only printed, and errors are ignored.
     */
    public void updateChatId(String chatId,String firebaseToken ) {
        ArtistHttpBasicApi artistHttpBasicApi = new ArtistHttpBasicApi(ArtistMainActivity.this, TAG, session.getAuthToken(), new ApiResponse.ApiListener() {
            @Override
            public void onResponse(String responseBody) {
                System.out.println("#"+responseBody);

            }

            @Override
            public void ErrorListener(VolleyError error) {
            }
        });
        artistHttpBasicApi.updateChatId(chatId,firebaseToken);
    }

    /**
     * Returns false without a dialog when no package is stored. It returns true when the id is not
     * -1 and the plan name is non-empty; otherwise it shows the package dialog. onClick calls it
     * again on every tab tap.
     */
    public boolean checkPackageisActive(){
        com.cyvirix.model.Package package1 = session.getArtistPackage();
        if(package1 == null)
            return false;
        else
        if(package1.id != -1 && !TextUtils.isEmpty(package1.PLAN_NAME)){
            return true;
        }
        else{
            currentFragmentId = 102;
            new AlertDialog(this).show(getString(R.string.app_name), "Please select a package to continue the app.", "ok");
            return false;
        }
    }

    /**
     * Passes only when availability is set and the first stored address has a cover distance above
     * zero. For example, a distance of "0" or "" leaves flag false and shows the dialog. Any later
     * addresses are not examined.
     */
    public boolean checkProfileDetails(){
        Boolean flag = false;
        String coverDistance ="";
        if(!AppController.addresses.isEmpty())
        {
            coverDistance = AppController.addresses.get(0).coverDistance;
            if (!TextUtils.isEmpty(coverDistance) && Double.valueOf(coverDistance) > 0)
            {
                flag = true;
            }
        }

        if(session.isAvailabilitySet() == false || flag == false)
        {
            new AlertDialog(this).show(getString(R.string.app_name), "Please make sure you set your availability and how much kilometer you are willing to travel.", "ok");
            return false;
        }

        else{
            return true;
        }

    }
    /**
     * A null list and an empty list both count as having no service and show the same dialog.
     */
    private boolean checkServiceDetails(){

        if(AppController.services==null) {
            new AlertDialog(this).show(getString(R.string.app_name), "Please add at least one service.", "ok");
            return false;
        }else if(AppController.services.isEmpty()){
            new AlertDialog(this).show(getString(R.string.app_name), "Please add at least one service.", "ok");
            return false;
        }else {
            return true;
        }
    }

    private void distroyIfallreadyAnyFragmentIsAdded() {
        FragmentManager fm = getSupportFragmentManager();
        // The count is read once at the start. Because popBackStackImmediate finishes each pop
        // before returning, one pop per counted entry empties the stack.
        for (int entry = fm.getBackStackEntryCount(); entry > 0; entry--) {
            fm.popBackStackImmediate();
        }
    }

    @Override
    public void onClick(View v) {
        // Tab taps switch only when all three checks pass. Because && stops at the first false
        // result, at most one dialog appears per tap.
        if(checkPackageisActive() == true && checkProfileDetails() == true && checkServiceDetails() == true) {
            setBottomBar(v.getId());
        }

    }

    private void setVariables() {
        // Replaces the session created in onCreate with the shared one, so every later session
        // read in this class uses AppController's instance.
        session = AppController.getInstance().getSession();
        actionbar = findViewById(R.id.actionbar);
        bottomBar = findViewById(R.id.bottom_bar);
        profileImage = findViewById(R.id.profileImage);
        iv_backBtn = findViewById(R.id.iv_backBtn);
        actionBarTitle = findViewById(R.id.actionBarTitle);
        SetFont.setfontSemiBold(actionBarTitle, this);
        iv_home = findViewById(R.id.iv_home);
        iv_service =  findViewById(R.id.iv_service);
        iv_profileview = findViewById(R.id.iv_profile);
        iv_notifaction = findViewById(R.id.iv_notifaction);
        iv_setting =  findViewById(R.id.iv_setting);
        iv_profileview.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
        iv_chat =  findViewById(R.id.iv_chat);

        actionBarTitle.setText(R.string.text_home);

        currentFragmentId = iv_home.getId();
        // The five tab icons route through onClick; the back and chat buttons get their own
        // listeners in onCreate.
        iv_home.setOnClickListener(this);
        iv_service.setOnClickListener(this);
        iv_profileview.setOnClickListener(this);
        iv_notifaction.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        setProfileImage();
    }

    @Override
    public void setProfileImage(){
        if (!session.getProfileImage().equals("")){
             int dpVal = (int) getResources().getDimension(R.dimen._60sdp);
            Picasso.with(this).load(session.getProfileImage())
                    .placeholder(R.drawable.luncher_icon).centerInside().resize(dpVal,dpVal).into(profileImage);

        }
    }

    @Override
    public void actionbarVisibility(int visibility) {
        actionbar.setVisibility(visibility);
    }

    @Override
    public void backBtnVisibility(int visibility) {
        iv_backBtn.setVisibility(visibility);
    }

    @Override
    public void profileImageVisibility(int visibility) {
        profileImage.setVisibility(visibility);
    }


    @Override
    public void setPage(int fragmentId) {
        setBottomBar(fragmentId);
        handleBottomBarVisibilty(true);
        AppController.snackPosition = findViewById(R.id.snackbarlocation1);
    }

    private void handleBottomBarVisibilty(boolean isShow) {
        bottomBar.setVisibility( isShow? View.VISIBLE:View.GONE);
    }

    /**
     * Resets all five icons to inactive, hides the chat button, clears isChatOpen, and shows the
     * avatar and action bar, then activates only the chosen tab. An id with no case leaves every
     * icon inactive and the fragment unchanged, but it is still stored in currentFragmentId.
     */
    public void setBottomBar(int fragmentId) {
        iv_home.setImageResource(R.drawable.ico_home_tab);
        iv_service.setImageResource(R.drawable.ico_services_tab);
        iv_profileview.setImageResource(R.drawable.ico_profile_tab);
        iv_notifaction.setImageResource(R.drawable.ico_calender_tab);
        iv_setting.setImageResource(R.drawable.ico_setting_tab);
        iv_profileview.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
        iv_chat.setVisibility(View.GONE);
        isChatOpen=false;
        profileImage.setVisibility(View.VISIBLE);
        actionbar.setVisibility(View.VISIBLE);
        { switch (fragmentId) {

            case R.id.iv_home:
                setActionbarTitle(getString(R.string.text_home));
                iv_home.setImageResource(R.drawable.ico_home_tab_active);
                replaceFragment(new HomeFragment(),
                        false, R.id.container);
                break;
            // The appointments tab is the only tab that shows the chat button, and it opens
            // AppointmentFragment with the argument "1".
            case R.id.iv_notifaction:
                setActionbarTitle(getString(R.string.text_appointment));
                iv_notifaction.setImageResource(R.drawable.ico_calender_tab_active);
                iv_chat.setVisibility(View.VISIBLE);
                replaceFragment(AppointmentFragment.newInstance("1"),
                        false, R.id.container);

                break;


            case R.id.iv_setting:
                setActionbarTitle(getString(R.string.text_setting));
                iv_setting.setImageResource(R.drawable.ico_setting_tab_active);

                replaceFragment(new SettingFragment(),
                        false, R.id.container);

                break;
            case R.id.iv_service:
                setActionbarTitle(getString(R.string.text_services));
                iv_service.setImageResource(R.drawable.ico_services_tab_active);

                replaceFragment(new ServiceFragment(),
                        false, R.id.container);

                break;
            case R.id.iv_profile:
                setActionbarTitle(getString(R.string.text_profile));
                profileImage.setVisibility(View.GONE);
                iv_profileview.setImageResource(R.drawable.ico_profile_tab_active);
                iv_profileview.setColorFilter(R.color.btn_active, android.graphics.PorterDuff.Mode.LIGHTEN);

                replaceFragment(new ProfileFragment(), false, R.id.container);

                break;
            default:
                break;
        }
            currentFragmentId = fragmentId;
        }
    }

    @Override
    public void setActionbarTitle(String title) {
        actionBarTitle.setText(title);
        lastTitle = title;
    }


    /**
     * performClick goes through onClick, so the setup checks still decide whether the tab opens.
     */
    public void setServiceFragment() {
        iv_service.performClick();
    }

    @Override
    public void replaceFragment(Fragment fragment, boolean enableBackBtn, int resId) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        iv_backBtn.setVisibility(View.GONE);
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        boolean fragmentPopped = getFragmentManager().popBackStackImmediate(backStateName, 0);
        if (!fragmentPopped) { //fragment not in back stack, create it.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.replace(resId, fragment, backStateName)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (enableBackBtn) {
                ft.addToBackStack(backStateName);
            }
            ft.commit();

        }
    }

    @Override
    public void addFragment(Fragment fragment, String title, boolean enableBackBtn, int resId) {
        String backStateName = fragment.getClass().getName();

        actionBarTitle.setText(title);
        boolean fragmentPopped = getFragmentManager().popBackStackImmediate(backStateName, 0);

        if (!fragmentPopped) { //fragment not in back stack, create it.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            ft.add(resId, fragment, backStateName);

            if (enableBackBtn) {
                ft.addToBackStack(backStateName);
            }
            ft.commit();
        }
    }

    @Override
    public void addFragment(Fragment fragment, boolean enableBackBtn, int resId) {
        String backStateName = fragment.getClass().getName();

        boolean fragmentPopped = getFragmentManager().popBackStackImmediate(backStateName, 0);
        if (!fragmentPopped) { //fragment not in back stack, create it.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            ft.add(resId, fragment, backStateName).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            if (enableBackBtn) {
                ft.addToBackStack(backStateName);
            }
            ft.commit();

        }
    }

    @Override
    public void fragmentOnBackPressed() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        Handler handler = new Handler();
        FragmentManager manager = getSupportFragmentManager();

        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
            if (manager.getBackStackEntryCount() == 0) {
                actionBarTitle.setText(lastTitle);
                iv_backBtn.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
                Fragment fragment = getVisibleFragment();
                if (fragment instanceof ProfileFragment) {
                    profileImage.setVisibility(View.GONE);
                    replaceFragment(new ProfileFragment(),
                            false, R.id.container);
                }
            }
        }
        else {
            if (doubleBackToExitPressedOnce) {
                handler.removeCallbacks(runnable);
                super.onBackPressed();
                return;
            }
            doubleBackToExitPressedOnce = true;
            MySnackBar.show(getResources().getString(R.string.msg_exit));
            handler.postDelayed(runnable = new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Returns the first non-null visible fragment in the support manager's list, or null when none
     * is visible; onBackPressed uses it to detect the profile screen.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }
    /**
     * Creates a Firebase user with the given value as the email. On success the uid is stored in
     * the session, so the next onCreate sends it to the server instead of registering again; on
     * failure only a toast appears.
     */
    public void fireBaseRegistrationTask(String email) {
        mAuth.createUserWithEmailAndPassword(email, "123456")
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            session.setUid(task.getResult().getUser().getUid());
                        }
                        else if (!task.isSuccessful()) {
                            Toast.makeText(ArtistMainActivity.this, "firebase_registration faild" , Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }
}
