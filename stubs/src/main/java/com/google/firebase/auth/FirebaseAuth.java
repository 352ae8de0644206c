// Stand-in for Firebase Authentication: email/password accounts kept in this process for its lifetime.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    // email (lower case) -> {password, uid}
    private final Map<String, String[]> accounts = new HashMap<>();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return complete(null, new FirebaseAuthException("The email address is badly formatted."));
        }
        String key = email.toLowerCase(Locale.ROOT);
        if (accounts.containsKey(key)) {
            return complete(null, new FirebaseAuthException("The email address is already in use by another account."));
        }
        String uid = UUID.randomUUID().toString().replace("-", "");
        // Unlike the real service, which rejects passwords shorter than six characters, this stub
        // accepts any password.
        accounts.put(key, new String[]{password, uid});
        return complete(uid, null);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String[] account = email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
        if (account == null) {
            // The real service reports failures with more specific FirebaseAuthException
            // subclasses, while this stub always uses the base class.
            return complete(null, new FirebaseAuthException("There is no user record corresponding to this identifier."));
        }
        if (!account[0].equals(password)) {
            return complete(null, new FirebaseAuthException("The password is invalid."));
        }
        return complete(account[1], null);
    }

    /** Completes the task later on the main thread, as the real service answers asynchronously. */
    private static Task<AuthResult> complete(final String uid, final Exception error) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    source.setException(error);
                } else {
                    final FirebaseUser user = new FirebaseUser(uid);
                    source.setResult(new AuthResult() {
                        @Override
                        public FirebaseUser getUser() {
                            return user;
                        }
                    });
                }
            }
        });
        return source.getTask();
    }
}
