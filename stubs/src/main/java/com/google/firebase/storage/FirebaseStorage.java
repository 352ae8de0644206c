// Stand-in for Firebase Storage's entry point: objects are kept by the local stand-in server named by the system
// property cyvirix.standin.server (stubs/server), which serves them at download URLs it hands out.
package com.google.firebase.storage;

import java.net.URLDecoder;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** A gs://bucket/path URL or a download URL (".../o/<encoded path>?...") names its object. */
    public StorageReference getReferenceFromUrl(String url) {
        int o = url.indexOf("/o/");
        try {
            if (o >= 0) return new StorageReference(URLDecoder.decode(url.substring(o + 3).split("\\?")[0], "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        int slash = url.indexOf('/', 5);
        if (!url.startsWith("gs://")) throw new IllegalArgumentException("Not a storage URL: " + url);
        return new StorageReference(slash < 0 ? "" : url.substring(slash + 1));
    }
}
