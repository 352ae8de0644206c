/*
 * Callback pair for a Volley request, receiving the response string on success or the VolleyError
 * on failure.
 */
package com.cyvirix.artist;

import com.android.volley.VolleyError;

public class ApiResponse {

    public interface ApiListener {

        void onResponse(String response);

        void ErrorListener(VolleyError error);
    }
}
