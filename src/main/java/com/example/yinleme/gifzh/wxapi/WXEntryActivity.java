/*
 * Receives the result of a WeChat OpenSDK request that returns to this screen and turns a
 * successful authorization into a login event. onStart takes the IWXAPI from mApp.getMsgApi() and
 * passes the launching intent to handleIntent, which calls back onResp. onNewIntent does the same
 * for an intent delivered to an existing instance. onResp stores the auth code, shows a toast and
 * finishes. The code is posted as a WXLoginEvent on EventBus only later, in onDestroy, after the
 * screen has closed.
 */
package com.example.yinleme.gifzh.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.base.BasePresent;
import com.example.yinleme.zhuanzhuandashi.event.WXLoginEvent;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity<BasePresent>implements IWXAPIEventHandler {
    private IWXAPI api;
    TextView pay_result_title;
    ImageView pay_result_back;

    /**
     * Stays empty unless an ERR_OK authorization response arrives, and onDestroy posts only when
     * it is non-empty, so cancelled or denied attempts post nothing.
     */
    String code="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent, so a later onStart hands the same
        // one to handleIntent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        api = mApp.getMsgApi();
        api.handleIntent(getIntent(), this);
    }

    /**
     * 授权登录结果回调，类型为2的响应不处理
     * @param resp
     */
    @Override
    public void onResp(BaseResp resp) {

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Send-message responses are skipped, so any other response type that reaches
                // ERR_OK is cast to SendAuth.Resp to read its code.
                if(resp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    //成功
                    code = ((SendAuth.Resp) resp).code;
                    MyToastUtils.showToast("授权成功!");
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if(resp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    MyToastUtils.showToast("用户取消授权登录!");
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if(resp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    MyToastUtils.showToast("用户拒绝授权登录!");
                }
                break;
            default:
                break;
        }
        // Every response closes the screen, including unmatched error codes and skipped
        // send-message results, and that leads to onDestroy.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after finish() from onResp, so listeners receive the code only once this activity
        // is being destroyed.
        if(!TextUtils.isEmpty(code))
        {
            EventBus.getDefault().post(new WXLoginEvent(code));
        }
    }
}
