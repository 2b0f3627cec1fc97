/*
 * Default channel: inherits every BasePlatform behaviour and leaves payResult empty, so orders go
 * no further.
 */
package com.telmelor.lib.platform;

import android.content.Context;

import com.telmelor.lib.bean.PayParams;
import com.telmelor.lib.callback.CallBack;

public class GamePlatform extends BasePlatform {

    @Override
    public void payResult(Context context, PayParams payParams, String results, CallBack callBack) {

    }
}
