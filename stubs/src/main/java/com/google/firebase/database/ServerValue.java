// Stand-in for the Firebase Realtime Database's ServerValue: a placeholder the database replaces on writing.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
