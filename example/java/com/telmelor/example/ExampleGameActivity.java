/*
 * Hands every Activity lifecycle event, activity result, configuration change and saved state to
 * the GameSdk singleton, always after the platform's own handler has run, so the SDK sees the same
 * events in the same order as the game does. Back presses go the other way round: the SDK is asked
 * first, and the platform's default runs only when it returns false. PrintingCallBack turns each
 * SDK answer into a printed line and a string kept in a volatile field, so code that polls for the
 * answer can tell when an asynchronous call has finished.
 */
package com.telmelor.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.telmelor.lib.GameSdk;
import com.telmelor.lib.callback.CallBack;

/**
 * The host's part of a game that uses the SDK: its Activity forwards its lifecycle to GameSdk, and
 * its calls report what each callback returns.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSdk.getInstance().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameSdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameSdk.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GameSdk.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    public void onBackPressed() {
        // A true return means the SDK consumed the press, so the default handling, which finishes
        // the Activity, is skipped.
        if (!GameSdk.getInstance().onBackPressed(this)) {
            super.onBackPressed();
        }
    }

    /** A callback that prints what it receives and keeps the last answer. */
    public static class PrintingCallBack implements CallBack {
        private final String name;
        /**
         * Null until the first callback. Each later callback overwrites it, so only the last
         * answer is kept, and volatile makes a write on one thread visible to a thread that polls
         * it.
         */
        public volatile String answer;

        public PrintingCallBack(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(String info) {
            answer = "success " + info;
            System.out.println("[example] " + name + " -> onSuccess: " + info);
        }

        @Override
        public void onFailure(int code, String error) {
            // For example, code -1 with error "cannot share" gives "failure -1 cannot share", the
            // exact string GameFeaturesTest compares against.
            answer = "failure " + code + " " + error;
            System.out.println("[example] " + name + " -> onFailure: " + code + " " + error);
        }
    }
}
