/*
 * Runs the user side of the app: a bottom tab bar whose five icons swap the screen shown in
 * R.id.container, an action bar whose title, back button and round profile picture follow that
 * screen, and a Firebase sign-in at start-up. onCreate binds views through setVariables, shows the
 * Home fragment, then either signs in or registers with Firebase, storing the uid in the session,
 * or, when a uid is already stored, sends it with the messaging token to the server. Tab taps go
 * through onClick to setBottomBar, which picks a fragment for replaceFragment; fragments call back
 * through the BasicOperation methods to add screens, set titles or go back. currentFragmentId,
 * lastTitle and the double-back flag are state shared between setBottomBar, setActionbarTitle and
 * onBackPressed.
 */
package com.cyvirix.user;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.app.BasicOperation;
import com.cyvirix.artist.ApiResponse;
import com.cyvirix.model.Service;
import com.cyvirix.session.Session;
import com.cyvirix.user.artistprofile.ArtistCategoryFragment;
import com.cyvirix.user.artistprofile.ArtistServiceFragment;
import com.cyvirix.utilities.Anim;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.ArtistHttpBasicApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserMainActivity extends AppCompatActivity implements OnClickListener, BasicOperation {
    /**
     * Used as the log tag and as the request tag handed to ArtistHttpBasicApi.
     */
    public static String TAG = UserMainActivity.class.getName();

    // Tabbar
    private ImageView iv_home, iv_service, iv_profileview, iv_notifaction, iv_setting;
    private TextView actionBarTitle;
    private ImageView iv_backBtn;
    private RelativeLayout actionbar;
    private Service service;
    private FirebaseAuth mAuth;
    // fragment transaction
    private int currentFragmentId;
    /**
     * Set by the first back press on an empty back stack and cleared by runnable two seconds
     * later; a second press while it is true exits.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    /**
     * Written by every setActionbarTitle call and restored by onBackPressed once the back stack
     * empties, so titles set by addFragment are temporary.
     */
    private String lastTitle = "Home";
    /**
     * Counts commits made through the titled addFragment; read only by its log line.
     */
    private int COUNT = 1;
    private Session session;
    private CircleImageView profileImage;
    /**
     * The pending reset of doubleBackToExitPressedOnce, kept so the exiting press can refer to it.
     */
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_main);

        mAuth = FirebaseAuth.getInstance();
        AppController.snackPosition = (CoordinatorLayout) findViewById(R.id.snackbarlocation);
        // Must run before the lines below: it loads session and binds every view they use.
        setVariables();

        actionBarTitle.setText(R.string.text_home);
        iv_home.setImageResource(R.drawable.ico_home_tab_active);
        iv_profileview.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);


        // clear back stack
        FragmentManager fm = getSupportFragmentManager();
        // Counting down from the entry count pops each entry once; popBackStackImmediate works
        // synchronously, so the stack is empty before Home is shown.
        for (int i = fm.getBackStackEntryCount(); i > 0; --i) {
            fm.popBackStackImmediate();
        }

        // A recreated activity gets its fragments back: Home replaces them, as the tabs were reset
        // to Home above.
        if (savedInstanceState == null) {
            addFragment(UserHomeFragment.newInstance(), "Home", false, R.id.container);
        } else {
            replaceFragment(UserHomeFragment.newInstance(), false, R.id.container);
        }

        iv_backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The done button pops the category and service screens through removeFragment and then
        // hides itself.
        final ImageView iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFragment();
                iv_done.setVisibility(View.GONE);
            }
        });

        // With no stored uid, the social id, or the email when that is empty, is used as the
        // Firebase account email; with a uid, only the chat token is sent.
        if (session.getUid().isEmpty()) {
            if (session.getSocalId().isEmpty()) {
                firebaseLoginRegistration(session.getEmail());
            } else {
                firebaseLoginRegistration(session.getSocalId());
            }

        } else {
            updateChatId(session.getUid(), FirebaseInstanceId.getInstance().getToken());
        }

    }

    /**
     * Sends the Firebase uid and device token to the server using the session auth token; the
     * reply is only printed and errors are ignored.
     */
    public void updateChatId(String uid, String token) {
        new ArtistHttpBasicApi(this, TAG, session.getAuthToken(), new ApiResponse.ApiListener() {
            @Override
            public void onResponse(String response) {
                System.out.println("#" + response);
            }

            @Override
            public void ErrorListener(VolleyError error) {

            }
        }).updateChatId(uid, token);
    }

    /**
     * Signs in with the given value as email and a fixed password; on success the Firebase uid is
     * saved, so later starts go straight to updateChatId. The listener is bound to this activity,
     * so it is dropped if the activity stops first.
     */
    public void firebaseLoginRegistration(final String email) {
        mAuth.signInWithEmailAndPassword(email, "123456")
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            session.setUid(task.getResult().getUser().getUid());
                        } else if (!task.isSuccessful()) {
                            fireBaseRegistrationTask(email);
                        }
                    }
                });
    }

    /**
     * Creates the Firebase account with the same fixed password; success stores the uid, failure
     * only shows a toast and leaves the uid empty, so the next onCreate tries again.
     */
    public void fireBaseRegistrationTask(String email) {
        mAuth.createUserWithEmailAndPassword(email, "123456")
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            session.setUid(task.getResult().getUser().getUid());
                        } else if (!task.isSuccessful()) {
                            Toast.makeText(UserMainActivity.this, "firebase_registration faild", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void removeFragment() {
        FragmentManager mFragmentManager = getSupportFragmentManager();

        List<Fragment> fragmentList = mFragmentManager.getFragments();
        for (Fragment fragment : fragmentList) {
            String TAG = "";
            if (fragment instanceof CategoryFragment) {
                TAG = CategoryFragment.TAG;
            } else if (fragment instanceof SubCategoryFragment) {
                TAG = SubCategoryFragment.TAG;
            } else if (fragment instanceof ArtistCategoryFragment) {
                TAG = ArtistCategoryFragment.TAG;
            } else if (fragment instanceof ArtistServiceFragment) {
                TAG = ArtistServiceFragment.TAG;
            }

            if (!TAG.equals("")) {
                // Inclusive pop: if the stack is [Category, SubCategory] and the first entry
                // carries CategoryFragment.TAG, both entries go.
                mFragmentManager.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            Log.v(UserMainActivity.TAG, TAG + " is removed");
        }

    }

    @Override
    public void updateProfileImage() {
        if (!session.getProfileImage().equals("")) {
            profileImage.setVisibility(View.VISIBLE);
            // The _60sdp dimension gives a square target; resize with centerInside scales the
            // image to fit inside it while keeping its aspect ratio.
            int size = (int) getResources().getDimension(R.dimen._60sdp);
            Picasso.with(UserMainActivity.this)
                    .load(session.getProfileImage()).placeholder(R.drawable.luncher_icon).centerInside().resize(size, size).into(profileImage);
        }
    }

    @Override
    public void onClick(View view) {
        // All five tab icons share this listener; the view id selects the tab.
        setBottomBar(view.getId());
    }

    /**
     * init views
     */
    private void setVariables() {
        session = AppController.getInstance().getSession();

        actionbar = (RelativeLayout) this.findViewById(R.id.actionbar);

        profileImage = (CircleImageView) this.findViewById(R.id.profileImage);

        // back button
        iv_backBtn = (ImageView) findViewById(R.id.iv_backBtn);

        // Action bar title
        actionBarTitle = (TextView) this.findViewById(R.id.actionBarTitle);

        // tab bar icons
        iv_home = (ImageView) this.findViewById(R.id.iv_home);
        iv_service = (ImageView) this.findViewById(R.id.iv_service);
        iv_profileview = (ImageView) this.findViewById(R.id.iv_profile);
        iv_notifaction = (ImageView) this.findViewById(R.id.iv_notifaction);
        iv_setting = (ImageView) this.findViewById(R.id.iv_setting);

        iv_profileview.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // Font
        SetFont.setfontSemiBold(actionBarTitle, this);

        // set text
        actionBarTitle.setText(R.string.text_home);

        // Home starts as the current tab, so a first tap on Home does not reload it.
        currentFragmentId = iv_home.getId();

        iv_home.setOnClickListener(this);
        iv_service.setOnClickListener(this);
        iv_profileview.setOnClickListener(this);
        iv_notifaction.setOnClickListener(this);
        iv_setting.setOnClickListener(this);

        setProfileImage();
    }

    public void setProfileImage() {
        if (!session.getProfileImage().equals("")) {
            profileImage.setVisibility(View.VISIBLE);
            int size = (int) getResources().getDimension(R.dimen._60sdp);
            Picasso.with(UserMainActivity.this)
                    .load(session.getProfileImage()).placeholder(R.drawable.luncher_icon).centerInside().resize(size, size).into(profileImage);
        }
    }

    /**
     * Resets all five icons to inactive, then highlights the tapped one. Home, appointment and
     * chat reload only when another tab was showing; profile and setting reload on every tap.
     * currentFragmentId is updated last so each comparison sees the previous tab.
     */
    private void setBottomBar(int id) {
        iv_home.setImageResource(R.drawable.ico_home_tab);
        iv_service.setImageResource(R.drawable.ico_calender_tab);
        iv_profileview.setImageResource(R.drawable.ico_profile_tab);
        iv_notifaction.setImageResource(R.drawable.chat_white_icon);
        iv_setting.setImageResource(R.drawable.ico_setting_tab);

        iv_profileview.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // Whenever the picture's alpha is 0 it is brought back through Anim.showView, before any
        // tab is handled.
        if (profileImage.getAlpha() == 0) Anim.showView(profileImage);

        switch (id) {
            case R.id.iv_home:
                iv_home.setImageResource(R.drawable.ico_home_tab_active);
                if (currentFragmentId != id) {
                    // Home sets its title only on a tab change, unlike the other tabs.
                    setActionbarTitle(getString(R.string.text_home));
                    profileImage.setVisibility(View.VISIBLE);
                    replaceFragment(UserHomeFragment.newInstance(), false, R.id.container);
                }
                break;
            case R.id.iv_service:
                setActionbarTitle(getString(R.string.text_appointment));
                profileImage.setVisibility(View.VISIBLE);
                iv_service.setImageResource(R.drawable.ico_calender_tab_active);
                if (currentFragmentId != id) {
                    replaceFragment(UserAppointmentFragment.newInstance("2"), false, R.id.container);

                }
                break;
            case R.id.iv_profile:
                setActionbarTitle(getString(R.string.text_profile));
                iv_profileview.setImageResource(R.drawable.ico_profile_tab_active);

                // LIGHTEN keeps the lighter of icon and colour per pixel, tinting the active
                // profile icon with btn_active.
                iv_profileview.setColorFilter(ContextCompat.getColor(this, R.color.btn_active), PorterDuff.Mode.LIGHTEN);

                replaceFragment(UserProfileFragment.newInstance(), false, R.id.container);
                // The picture is hidden only when entering the profile tab from another tab.
                if (currentFragmentId != id)
                    Anim.hideView(profileImage);
                break;

            case R.id.iv_notifaction:
                setActionbarTitle(getString(R.string.text_notification));
                profileImage.setVisibility(View.VISIBLE);
                iv_notifaction.setImageResource(R.drawable.chat_icon);
                if (currentFragmentId != id) {
                    replaceFragment(ChatFragment.newInstance(""), false, R.id.container);
                }
                break;
            case R.id.iv_setting:
                setActionbarTitle(getString(R.string.text_setting));
                profileImage.setVisibility(View.VISIBLE);
                iv_setting.setImageResource(R.drawable.ico_setting_tab_active);
                replaceFragment(UserSettingFragment.newInstance(), false, R.id.container);
                break;
            default:
                break;
        }
        currentFragmentId = id;
    }

    @Override
    public void setActionbarTitle(String title) {
        // Also reshows the action bar, undoing any earlier actionBarHideShow(GONE).
        actionbar.setVisibility(View.VISIBLE);
        actionBarTitle.setText(title);
        lastTitle = title;
    }

    public void actionBarHideShow(int visibility) {
        // The null check covers calls made before setVariables has bound the view.
        if (actionbar != null) {
            actionbar.setVisibility(visibility);
        }
    }

    public void profileImageHideShow(int visibility) {
        if (profileImage != null) {
            profileImage.setVisibility(visibility);
        }
    }

    @Override
    public void replaceFragment(Fragment f, boolean addToBackStack, int containerId) {
        final String TAG = f.getClass().getName();
        FragmentManager fm = getSupportFragmentManager();

        iv_backBtn.setVisibility(View.GONE);

        for (int i = fm.getBackStackEntryCount(); i > 0; --i) {
            fm.popBackStackImmediate();
        }


        if (!getFragmentManager().popBackStackImmediate(TAG, 0)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes whatever is in the container, unlike addFragment, which stacks on
            // top.
            fragmentTransaction.replace(containerId, f, TAG).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            if (addToBackStack) {
                fragmentTransaction.addToBackStack(TAG);
            }
            fragmentTransaction.commit();
        }
    }

    @Override
    public void addFragment(Fragment f, String title, boolean addToBackStack, int containerId) {
        Log.v(TAG, "addFragment = " + title);
        final String TAG = f.getClass().getName();

        actionBarTitle.setText(title);

        if (!title.equals("Home"))
            profileImage.setVisibility(View.GONE);

        if (!getFragmentManager().popBackStackImmediate(TAG, 0)) {

            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Order is enter, exit, popEnter, popExit, so a later pop plays the second pair.
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
            fragmentTransaction.add(containerId, f, TAG).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            if (addToBackStack) {
                fragmentTransaction.addToBackStack(TAG);
            }

            fragmentTransaction.commit();
            Log.v(UserMainActivity.TAG, "COUNT = " + COUNT);
            COUNT++;
        }

    }

    @Override
    public void addFragment(Fragment f, boolean addToBackStack, int containerId) {
        final String TAG = f.getClass().getName();

        if (!getFragmentManager().popBackStackImmediate(TAG, 0)) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
            fragmentTransaction.add(containerId, f, TAG).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(TAG);
            }

            fragmentTransaction.commit();
        }

    }


    @Override
    public void fragmentOnBackPressed() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        final Handler handler = new Handler();
        FragmentManager fragmentManager = getSupportFragmentManager();

        int entryCount = fragmentManager.getBackStackEntryCount();
        if (entryCount > 0) {
            fragmentManager.popBackStackImmediate();
            if (fragmentManager.getBackStackEntryCount() == 0) {
                actionBarTitle.setText(lastTitle);
                iv_backBtn.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
            }

        } else {

            if (doubleBackToExitPressedOnce) {
                handler.removeCallbacks(runnable);
                // finishAffinity follows the default handling so activities below this one in the
                // task close too.
                super.onBackPressed();

                finishAffinity();
            } else {
                this.doubleBackToExitPressedOnce = true;
                MySnackBar.show(getResources().getString(R.string.msg_exit));
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                };

                // Two-second window: a second press 1.5 s after the first exits; after 2.5 s the
                // flag is false again and the prompt shows anew.
                handler.postDelayed(runnable, 2000);
            }
        }
    }

    /**
     * Lets fragments show or hide the whole bottom tab bar.
     */
    public void hideShowTabBar(boolean isShow) {
        if (isShow) {
            findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Only defers to the default; this activity does nothing of its own on resume.
        super.onResume();
    }
}
