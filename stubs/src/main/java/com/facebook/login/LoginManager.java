// Stand-in for the Facebook SDK (com.facebook.login): signs in through the stand-in sign-in screen
// (com.facebook.FacebookActivity). The user id is made from the email (or the name when no email is given), so the same
// person always gets the same id.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.Impl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return true;
                }
                String name = data.getStringExtra(FacebookActivity.EXTRA_NAME);
                String email = data.getStringExtra(FacebookActivity.EXTRA_EMAIL);
                String key = TextUtils.isEmpty(email) ? "name:" + name : email.toLowerCase(Locale.ROOT);
                long id = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
                AccessToken token = new AccessToken(UUID.randomUUID().toString(),
                        String.valueOf(id & Long.MAX_VALUE), name, email);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }

    /**
     * The permissions are not asked for: the stand-in screen gives the profile and the email typed in.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
