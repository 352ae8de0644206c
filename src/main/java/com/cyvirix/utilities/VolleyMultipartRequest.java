/*
 * Builds the whole multipart body in memory on each getBody call. Each getParams entry becomes a
 * text part and each getByteData entry a file part, and the closing boundary comes last.
 * Subclasses supply the content by overriding those two methods. The boundary is fixed per
 * instance, so the Content-Type header and the body always name the same one. The response is not
 * parsed: it is wrapped as-is and handed to the listener.
 */
package com.cyvirix.utilities;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data request: text parts come from getParams(), file parts from
 * getByteData(). The listener gets the raw NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    /**
     * Made once when the request is built, from the creation time in milliseconds;
     * getBodyContentType and getBody both read this field.
     */
    private final String boundary = "----cyvirix" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * File parts by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Null means no file parts; getBody checks for it.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Example: {name: "Ann"} writes "--" plus the boundary, the Content-Disposition
                // line naming "name", the text/plain line, a blank line, then "Ann", each line
                // ending in CRLF. A null value is sent as empty text.
                write(out, "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                        + (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
            }
        }
        Map<String, DataPart> data = getByteData();
        if (data != null) {
            for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                DataPart part = entry.getValue();
                // A missing part or one without bytes is skipped entirely, header included.
                if (part == null || part.content == null) continue;
                write(out, "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + part.fileName + "\"" + LINE_END
                        + "Content-Type: " + part.mimeType + LINE_END + LINE_END);
                // File bytes are copied as-is, and the CRLF written after them ends the part.
                out.write(part.content, 0, part.content.length);
                write(out, LINE_END);
            }
        }
        // The closing delimiter is the boundary with two trailing dashes.
        write(out, "--" + boundary + "--" + LINE_END);
        return out.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Cache headers are read from the response, so Volley's cache rules apply to it.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Volley calls this on its delivery thread with the raw response; status and bytes are
        // left to the listener.
        mListener.onResponse(response);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Field names, values and file names are all encoded as UTF-8.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * One file part: the file name sent to the server, its bytes and its MIME type.
     */
    public static class DataPart {
        /**
         * Private, yet read directly by the enclosing request's getBody, which Java allows for a
         * nested class.
         */
        private final String fileName;
        private final byte[] content;
        private final String mimeType;

        public DataPart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.mimeType = mimeType;
        }
    }
}
