// Stand-in for the Facebook SDK (com.facebook): the "me" request, answered from the profile typed on the stand-in
// sign-in screen, with the fields asked for in the "fields" parameter.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main thread, after the current message.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = me();
                if (callback != null)
                    callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        String name = accessToken.name.trim();
        int space = name.indexOf(' ');
        JSONObject all = new JSONObject();
        JSONObject me = new JSONObject();
        try {
            all.put("id", accessToken.getUserId());
            all.put("name", name);
            all.put("first_name", space < 0 ? name : name.substring(0, space));
            all.put("last_name", space < 0 ? "" : name.substring(space + 1).trim());
            if (!TextUtils.isEmpty(accessToken.email))
                all.put("email", accessToken.email);
            // No picture is known for a stand-in account.
            all.put("picture", new JSONObject().put("data",
                    new JSONObject().put("is_silhouette", true).put("url", "")));
            // Without "fields" the Graph API gives id and name.
            String fields = parameters.getString("fields", "id,name");
            for (String field : fields.split(",")) {
                field = field.trim();
                if (all.has(field))
                    me.put(field, all.get(field));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        return me;
    }
}
