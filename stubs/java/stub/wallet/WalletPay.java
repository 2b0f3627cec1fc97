/*
 * Stand-in for the wallet app's pay activity (another app). The SDK starts it for a result
 * (request code 52000); here no wallet runs, so this plays its part: it takes the started intent,
 * keeps the payment record in the wallet's provider until the game's server is told, and returns
 * the wallet's result (result code 52000, extra "result" = {"code":..., "msg":...}).
 */
package stub.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

public class WalletPay {

    public static final int CODE = 52000;

    /**
     * Answers the wallet intent the game activity started last.
     *
     * @return false when the game started no wallet intent
     */
    public static boolean answer(Activity game, int code, String msg) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
        Intent started = next == null ? null : next.intent;
        if (started == null || started.getComponent() == null
                || !"com.rocketsafepay.wallet".equals(started.getComponent().getPackageName())) {
            return false;
        }
        JSONObject order = new JSONObject(started.getStringExtra("result"));
        if (code == 200) {
            JSONObject record = new JSONObject();
            record.put("out_trade_no", order.getString("out_trade_no"));
            record.put("money", started.getStringExtra("money"));
            ContentValues values = new ContentValues();
            values.put("order_id", order.getString("out_trade_no"));
            values.put("json_str", record.toString());
            values.put("url_str", started.getStringExtra("url"));
            game.getContentResolver().insert(Uri.parse("content://" + WalletProvider.AUTHORITY + "/db_pay"), values);
        }
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        shadowOf(game).receiveResult(started, CODE, new Intent().putExtra("result", result.toString()));
        return true;
    }
}
