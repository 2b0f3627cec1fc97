/*
 * Shows a non-cancelable notice with the text from DetailInfo.MTN_NOTICE and counts down
 * DetailInfo.MTN_TIME seconds as an hours:minutes:seconds label. onCreate inflates a fixed 310 by
 * 320 dp layout, then startCountdown wires the views and starts the timer. When the countdown
 * finishes, the callback gets onSuccess with an empty string and the dialog closes. The btn_fb
 * button exits the whole app instead.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.utils.AppUtils;
import com.telmelor.lib.utils.Countdown.CountdownListener;
import com.telmelor.lib.utils.Countdown.CountdownTimer;
import com.telmelor.lib.utils.ResUtil;
import com.telmelor.lib.utils.device.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NoticeDialog extends Dialog implements View.OnClickListener {

    /**
     * Set in startCountdown before the timer starts, so every onTick can write to it.
     */
    private TextView timeText;
    private String remainingText;
    private Context context;
    private CallBack callback;


    public NoticeDialog(Context context, CallBack callback) {
        this(context, ResUtil.style(context, "HkDialogStyle.Progress"));
        this.context = context;
        this.callback = callback;
    }


    public NoticeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Only btn_fb gets this listener, so a click here quits the app rather than closing the
     * dialog.
     */
    @Override
    public void onClick(View view) {
        AppUtils.exitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);//禁止返回键
        getWindow().setAttributes(getWindow().getAttributes());
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so its size comes from the LayoutParams passed to
        // setContentView below.
        View view = LayoutInflater.from(getContext()).inflate(ResUtil.layout(context, "xl_notices_dialog"), null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DeviceUtil.getPixelsFromDp(context, 310), DeviceUtil.getPixelsFromDp(context, 320));
        setContentView(view, params);

        // Must follow setContentView, because startCountdown finds its views with findViewById on
        // the dialog's content.
        startCountdown();
    }

    private void startCountdown() {
        TextView desText;
        int timeTextViewId = ResUtil.view(context, "tv_time");
        int fbViewId = ResUtil.view(context, "btn_fb");
        int desTextViewId = ResUtil.view(context, "tv_des");
        desText = findViewById(desTextViewId);
        timeText = findViewById(timeTextViewId);
        findViewById(fbViewId).setOnClickListener(this);
        desText.setText(DetailInfo.MTN_NOTICE);
        // MTN_TIME is a count of seconds as text, so "90" becomes 90000 ms. A non-numeric or null
        // value makes parseLong throw NumberFormatException.
        long time = Long.parseLong(DetailInfo.MTN_TIME) * 1000;
        remainingText = "";
        CountdownTimer countdownTimer = new CountdownTimer(time, 1000);
        countdownTimer.setListener(new CountdownListener() {
            @Override
            public void onTick(long milliseconds) {
                // Under one minute the minutes are a literal "00". The hours part is prepended
                // without padding. For example, 45000 ms shows "00:00:45", and 3725000 ms gets the
                // prefix "1:".
                // The formats read the duration in UTC, so a zone's offset does not shift it.
                if (milliseconds >= 60000) {
                    SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    remainingText = sdf.format(new Date(milliseconds));
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("00:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    remainingText = sdf.format(new Date(milliseconds));
                }
                // mm wraps at 60 minutes, so whole hours are added separately. For example,
                // 3725000 ms gives hour 1 and mm:ss "02:05", and the label reads "1:02:05".
                long hour = milliseconds / (60 * 60 * 1000);
                if (hour > 0) {
                    remainingText = hour + "" + ":" + remainingText;
                } else {
                    // Under an hour the hours part reads "00", so 125000 ms shows "00:02:05".
                    remainingText = "00" + ":" + remainingText;
                }
                timeText.setText(remainingText);
            }

            @Override
            public void onFinish() {
                // Runs only after the full duration. The callback is the one passed to the
                // constructor that takes a CallBack.
                callback.onSuccess("");
                NoticeDialog.this.cancel();
            }
            @Override
            public void onCancel() {
            }
        });
        countdownTimer.start();
    }

}
