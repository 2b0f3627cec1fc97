/*
 * Drives the Facebook login flow and reports the outcome to a LoginCallback under the name
 * "facebook". registerCallback attaches a result handler to the shared Common.callbackManager.
 * startLogin stores the callback and mode, logs out, then opens the login screen when no token is
 * current, or otherwise goes straight to fetchProfile. fetchProfile asks the Graph API for the
 * user's id, name, email and name parts and reports them as a JSON string, except in mode 2, where
 * a successful login is reported with an empty payload.
 */
package com.telmelor.lib.account.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.telmelor.lib.login.LoginCallback;
import com.telmelor.lib.utils.Common;
import com.telmelor.lib.utils.Logger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin {
    /**
     * Set by startLogin; results are dropped while it is null.
     */
    private LoginCallback listener;
    /**
     * Defaults to 1; only the value 2 skips the profile request.
     */
    private int mode = 1;

    public FacebookLogin() {
    }

    /**
     * 接收Facebook登录结果
     *
     * @param context context
     */
    public void registerCallback(final Context context) {
        // This handler fires only when activity results are passed to the same callbackManager
        // through AccountManager.onActivityResult.
        LoginManager.getInstance().registerCallback(Common.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                // Mode 2 reports an empty payload and requests no profile.
                if (mode==2){
                    if (listener != null) {
                        listener.onResult("facebook", "");
                    }
                }else {
                    fetchProfile(context, loginResult.getAccessToken());
                }

            }

            // Cancellation reports nothing to the listener.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                // The listener takes only a login payload, so a failed login is shown to the user.
                Toast.makeText(context, "Failed" + exception, Toast.LENGTH_SHORT).show();

            }
        });
    }

    public void startLogin(Context context,LoginCallback callback,int mode){
        listener = callback;
        this.mode = mode;
        // Without an initialized SDK, a new CallbackManager is created and no login starts, so
        // this attempt never reaches the listener.
        if (!FacebookSdk.isInitialized()) {
            Common.callbackManager = CallbackManager.Factory.create();
            return;
        }
        // Logs out before the current token is read.
        LoginManager.getInstance().logOut();

        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            // The context must be an Activity, or this cast throws. Only public_profile and email
            // permissions are requested.
            LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "email"));
        } else {
            fetchProfile(context, token);
        }
    }

    /**
     * 请求用户信息
     *
     * @param context     context
     * @param accessToken accessToken
     */
    public void fetchProfile(final Context context, final AccessToken accessToken) {
        GraphRequest rq = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(final JSONObject jsonObject, GraphResponse response) {
                // A null object, as from a failed request, ends the flow without notifying the
                // listener.
                if (null == jsonObject) {
                    return;
                }
                try {
                    Logger.d("facebook登录回调" + jsonObject.toString() + "  " + response.toString());
                    String userID = "";
                    if (jsonObject.has("id")) {
                        userID = jsonObject.getString("id");
                    }
                    // Email falls back to the user id. For example, a profile with id "123" and no
                    // email field reports email "123".
                    String email = userID;
                    if (jsonObject.has("email")) {
                        email = jsonObject.getString("email");
                    }
                    String name = "";
                    if (jsonObject.has("name")) {
                        name = jsonObject.getString("name");
                    }
                    String firstName = "";
                    if (jsonObject.has("first_name")) {
                        firstName = jsonObject.getString("first_name");
                    }
                    String lastName = "";
                    if (jsonObject.has("last_name")) {
                        lastName = jsonObject.getString("last_name");
                    }
                    // The access token string is sent as idToken alongside the profile fields.
                    final String idToken = accessToken.getToken();
                    final JSONObject obj = new JSONObject();
                    obj.put("email", email);
                    obj.put("userID", userID);
                    obj.put("idToken", idToken);
                    obj.put("name", name);
                    obj.put("firstName", firstName);
                    obj.put("lastName", lastName);

                    if (listener != null) {
                        listener.onResult("facebook", obj.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error shows a toast and does not notify the listener.
                    Toast.makeText(context, "Failed" + e, Toast.LENGTH_SHORT).show();
                }

            }
        });
        Bundle bundle = new Bundle();
        // Limits the response to the five fields checked in onCompleted.
        bundle.putString("fields", "id,name,email,first_name,last_name");
        rq.setParameters(bundle);
        // Runs asynchronously, so the listener is called later from onCompleted.
        rq.executeAsync();
    }
}
