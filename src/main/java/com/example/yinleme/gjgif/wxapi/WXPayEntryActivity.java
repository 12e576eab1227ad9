/*
 * Displays a payment result screen and processes the WeChat OpenSDK response to a payment. onStart
 * gets the IWXAPI from mApp.getMsgApi() and hands the intent to handleIntent, which calls back
 * onResp, and onNewIntent does the same for a newly delivered intent. A type 5 response with error
 * code 0 sets App.isVip to "1" and posts four EventBus events built from the goods data in App's
 * static fields. Other codes only show a toast. onDestroy resets App.payMoney afterwards, so the
 * amount is used in onResp before the screen closes.
 */
package com.example.yinleme.gjgif.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.yinleme.gifzh.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.base.BasePresent;
import com.example.yinleme.zhuanzhuandashi.event.MainEvent;
import com.example.yinleme.zhuanzhuandashi.event.MyEvent;
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent;
import com.example.yinleme.zhuanzhuandashi.event.OrderRecordEvent;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends BaseActivity<BasePresent> implements IWXAPIEventHandler {

    private IWXAPI api;

    private int StatusCode = -3;

    ImageView pay_result_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        // Clicking this view calls finish(), which closes the screen while onKeyDown consumes key
        // presses.
        pay_result_back = findViewById(R.id.pay_result_back);
        pay_result_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        api = mApp.getMsgApi();
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, so a later onStart hands the same one to
        // handleIntent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * 支付结果回调，只处理类型为5的支付响应
     * @param resp
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == 5) {
            StatusCode = resp.errCode;

            if (resp.errCode == 0) {
                //支付成功
                MyToastUtils.showToast("支付成功");
                App.isVip = "1";
                EventBus.getDefault().post(new OpenVipEvent("exit"));//退出推出开通会员界面
                EventBus.getDefault().post(new OrderRecordEvent("pay"));//刷新交易记录
                // Uses App.payMoney, goodsId, goodsName and goodsNumber as set before the payment
                // began. payMoney is reset to zero only in onDestroy, which comes after this post.
                EventBus.getDefault().post(new MainEvent("updata", App.payMoney.toString(),"wx",App.goodsId,App.goodsName,App.goodsNumber));

                EventBus.getDefault().post(new MyEvent("pay",App.goodsName));
            } else if (resp.errCode == -2) {
                MyToastUtils.showToast("取消支付");
            } else {
                MyToastUtils.showToast("支付失败!");
            }

            // Only type 5 responses close the screen, and any other response type leaves it open.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the amount so a later payment starts from zero, and readers of App.payMoney after
        // this get 0.
        App.payMoney = new BigDecimal(0);//重置金额
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key-down event, the back key included, so they skip the
        // default handling. The screen closes via the back view or after a handled payment
        // response.
        return true;
    }
}
