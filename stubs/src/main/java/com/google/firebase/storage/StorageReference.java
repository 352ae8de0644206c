// Stand-in for Firebase Storage's StorageReference: uploads go to the local stand-in server (system property
// cyvirix.standin.server) under this reference's path, replacing what was there, on a background thread; the
// returned tasks complete on the main thread.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder b = new StringBuilder(path);
        for (String part : pathString.split("/")) if (!part.isEmpty()) b.append(b.length() > 0 ? "/" : "").append(part);
        return new StorageReference(b.toString());
    }

    public UploadTask putFile(final Uri uri) {
        final UploadTask task = new UploadTask();
        run(task.source, new Callable<UploadTask.TaskSnapshot>() {
            public UploadTask.TaskSnapshot call() throws Exception {
                // The whole source is read into memory and sent in one POST, whereas the real SDK
                // streams the upload to Firebase Storage.
                InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                        : ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
                request("storage/upload", read(in));
                return new UploadTask.TaskSnapshot();
            }
        });
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        run(source, new Callable<Uri>() {
            public Uri call() throws Exception {
                return Uri.parse(request("storage/url", null));
            }
        });
        return source.getTask();
    }

    private static <T> void run(final TaskCompletionSource<T> source, final Callable<T> work) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    final T result = work.call();
                    main.post(new Runnable() { public void run() { source.setResult(result); } });
                } catch (final Exception e) {
                    main.post(new Runnable() { public void run() { source.setException(e); } });
                }
            }
        }).start();
    }

    /** Posts the bytes (or asks, when null) for this path; the server answers with the download URL. */
    private String request(String route, byte[] body) throws IOException {
        String root = System.getProperty("cyvirix.standin.server");
        if (root == null) throw new IOException("System property cyvirix.standin.server is not set");
        URL url = new URL(root + (root.endsWith("/") ? "" : "/") + route + "?path=" + URLEncoder.encode(path, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
        }
        int code = c.getResponseCode();
        String text = new String(read(code < 400 ? c.getInputStream() : c.getErrorStream()), "UTF-8");
        // Any answer but 200, and an unset server property, fails the task with an IOException
        // holding the message; the real SDK fails its tasks with a StorageException instead.
        if (code != 200) throw new IOException(text);
        return text;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        in.close();
        return b.toByteArray();
    }
}
