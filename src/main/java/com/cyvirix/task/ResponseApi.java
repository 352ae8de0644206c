/*
 * Groups callback interfaces: two report a raw string response or a VolleyError, one also passing
 * a request name, and one reports Firebase sign-in and registration results or the failed auth
 * Task.
 */
package com.cyvirix.task;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

public class ResponseApi {
    public interface LoginRegistrationListener {
        void onResponse(String response);

        void ErrorListener(VolleyError e);
    }

    public interface Listener {
        void onResponse(String response, String requestName);

        void ErrorListener(VolleyError e);
    }

    public interface FirebaseListener {

        void ErrorListener(Task<AuthResult> task);

        void isSuccessfulRegistration(FirebaseUser user);

        void isSuccessfulLogin(FirebaseUser user);
    }
}
