/*
 * Two-method result callback: onSuccess carries a text payload, onFailure an int code plus error
 * text.
 */
package com.telmelor.lib.callback;

/**
 * login、logout、init、pay、callback
 */
public interface CallBack {

    void onSuccess(String info);

    void onFailure(int code, String error);
}
