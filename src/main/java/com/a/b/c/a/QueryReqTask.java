/*
 * Checks the game-coin balance before a payment. doInBackground asks Tsdk.reqCharge for the
 * balance. onPostExecute then compares it on the UI thread with price times ratio: enough coins
 * lead to Tsdk.chargeWhenPaySuccess, too few open YSDK recharge. A loading dialog may be shown in
 * onPreExecute and is always dismissed afterwards, and any failed query is reported to XXSDK with
 * code 11.
 */
package com.a.b.c.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.XxLoadingDialog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * 支付前查询游戏币余额：够则直接扣款(chargeWhenPaySuccess)，不够则拉起YSDK充值。
 * 参数: 操作类型, 订单号, 分区。查询本身由Tsdk.reqCharge完成(用Tsdk自己的票据和地址)，
 * 这里只保留处理结果要用的参数。
 */
public class QueryReqTask extends AsyncTask<String, Void, String> {

    private final boolean showTip;
    private final int ratio;
    private final XXPayParams payData;
    private final Boolean fixedPay;
    private final String coinIconName;
    /**
     * Not final because it is set from the third execute argument in doInBackground and read again
     * by onPostExecute when recharging.
     */
    private String zoneID;

    public QueryReqTask(boolean showTip, String serverId, String payUrl, int payReqType, int reqType,
                        String queryUrl, String openId, String openKey, String pf, String pfKey,
                        String payToken, String accessToken, int ratio, XXPayParams payData,
                        boolean multiServers, Boolean fixedPay, String coinIconName) {
        this.showTip = showTip;
        this.ratio = ratio;
        this.payData = payData;
        this.fixedPay = fixedPay;
        this.coinIconName = coinIconName;
    }

    @Override
    protected void onPreExecute() {
        if (showTip) {
            XXSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    XxLoadingDialog.showDialogForLoading(XXSDK.getInstance().getContext(), "正在查询,请稍候...", true);
                }
            });
        }
    }

    @Override
    protected String doInBackground(String... args) {
        // Expects at least three arguments: args[0] a numeric operation type, args[1] the order id
        // and args[2] the zone; a non-numeric args[0] makes Integer.valueOf throw.
        zoneID = args[2];
        return Tsdk.getInstance().reqCharge(Integer.valueOf(args[0]), args[1], zoneID);
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("xinxin", "query result : " + result);
        // The cancel is posted whether or not showTip opened the dialog.
        XXSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                XxLoadingDialog.cancelDialogForLoading();
            }
        });
        int balance;
        try {
            // A null or non-JSON result, a state other than "1", or a missing or non-integer
            // balance all end in the catch below.
            JSONObject js = new JSONObject(result);
            if (!"1".equals(js.optString("state"))) {
                throw new IllegalStateException("state " + js.optString("state"));
            }
            balance = js.getInt("balance");
        } catch (Exception e) {
            Log.e("xinxin", "query balance fail : " + e);
            // On failure no charge or recharge happens; code 11 is the same failure code
            // XXSimpleDefaultPay uses.
            XXSDK.getInstance().onResult(11, "query balance fail");
            return;
        }
        // 需要的游戏币 = 价格 * 兑换比例
        int amount = Math.round(payData.getPrice() * ratio);
        // Example for the amount: price 6.0 with ratio 10 needs 60 coins; Math.round on the float
        // product gives an int, so price 0.99 with ratio 10 needs 10.
        Log.i("xinxin", "balance : " + balance + ", need : " + amount);
        // A balance exactly equal to the amount counts as enough.
        if (balance >= amount) {
            Tsdk.getInstance().chargeWhenPaySuccess();
        } else {
            // Asks YSDK for the full amount, not the difference from the balance; a null fixedPay
            // is treated as false.
            YSDKApi.recharge(zoneID, String.valueOf(amount), Boolean.TRUE.equals(fixedPay),
                    coinIcon(), new YSDKCallback());
        }
    }

    // 名为coinIconName的drawable的PNG数据，没有时为null
    private byte[] coinIcon() {
        // An empty or null name skips the lookup, and the recharge gets no icon.
        if (TextUtils.isEmpty(coinIconName)) {
            return null;
        }
        int id = XxUtils.addRInfo("drawable", coinIconName);
        // A resource id of 0 is taken as no such drawable, and a resource that fails to decode
        // also yields null.
        Bitmap bmp = id == 0 ? null
                : BitmapFactory.decodeResource(XXSDK.getInstance().getContext().getResources(), id);
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so 100 only fills the required
        // parameter.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
