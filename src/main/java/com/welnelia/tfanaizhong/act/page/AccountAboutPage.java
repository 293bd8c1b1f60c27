/*
 * Shows the app's "about" screen and sends each row tap to one of four actions: a version check,
 * two other pages, or a confirm-then-call dialog. A version check runs the HTTP request on a new
 * thread and posts the reply text to mHandler as message 1. The handler parses it with parseJson,
 * which fills the serverName, serverCode and serverUrl fields. It then compares the parsed code
 * with FAZapplication.localVersionCode and either opens the update dialog or shows a toast. The
 * destroyed flag, set in onDestroy, is shared between the page lifecycle and that late reply.
 */
package com.welnelia.tfanaizhong.act.page;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.application.FAZapplication;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.dialog.CustomVersionUpdateDialog;
import com.welnelia.tfanaizhong.utils.NetService;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import org.json.JSONObject;

/**
 *
 *  个人设置相关详情页
 */

public class AccountAboutPage extends BaseActPage{

    private NavigationBarView headView;

    private RelativeLayout updateBtn;
    private TextView aboutVersion;//版本号
    private int serverCode;//服务器上版本号
    private String serverName;//服务器版本名称
    private String serverUrl;//服务器版本下载路径
    /**
     * Set in onDestroy and read by mHandler, because the version reply can arrive after the page
     * has closed.
     */
    private boolean destroyed;

    private RelativeLayout funcationBtn;
    private RelativeLayout feedbackBtn;
    private RelativeLayout phoneBtn;//联系我们

    private String serverInfo;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the page, which is the
     * main thread, so messages posted from the worker thread in getVersionServer are handled where
     * UI work is allowed.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Skips the update dialog and the toast once the page is destroyed, so no UI
                    // is built on a dead context.
                    if (destroyed) break;
                    serverCode = parseJson(msg.obj.toString());
                    // Example: for a reply {"version":"12",...} parseJson returns 12, so with a
                    // localVersionCode of 11 the update dialog opens; with 12 or more the "latest
                    // version" toast shows instead.
                    if (serverCode > FAZapplication.localVersionCode){
                        CustomVersionUpdateDialog customVersionUpdateDialog = new CustomVersionUpdateDialog(mContext,serverName,serverUrl);
                        customVersionUpdateDialog.checkUpdateInfo();
                    } else {
                        ToastUtils.setToast(mContext,"当前版本为最新版本");
                    }
                    break;
            }
        }
    };
    @Override
    public int setLayoutResId() {
        return R.layout.act_account_about_page;
    }
    @Override
    public void initView() {
        super.initView();
        headView = (NavigationBarView) findViewById(R.id.navBarView);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

        aboutVersion = (TextView) findViewById(R.id.aboutVersion);
        aboutVersion.setText(FAZapplication.localVersionName);

        updateBtn = (RelativeLayout) findViewById(R.id.aboutUpdate_rl);//关于app->版本更新
        updateBtn.setOnClickListener(onClickListener);

        funcationBtn = (RelativeLayout) findViewById(R.id.aboutFuncation_rl);//功能展示
        funcationBtn.setOnClickListener(onClickListener);

        feedbackBtn = (RelativeLayout) findViewById(R.id.aboutFeedback_rl);//关于app->意见反馈
        feedbackBtn.setOnClickListener(onClickListener);

        phoneBtn = (RelativeLayout) findViewById(R.id.aboutContacts_rl);//关于app->客服电话
        phoneBtn.setOnClickListener(onClickListener);
    }

    /**
     * Builds a two-button confirm dialog from custom_ok_dialog; cancel only dismisses it, while OK
     * dismisses it and then places the call.
     */
    private void toastDialog(){

        final Dialog dialog = new Dialog(mContext, R.style.custom_dialog_gray);

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.custom_ok_dialog, null);
        TextView msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancelTv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView okTv = (TextView) view.findViewById(R.id.okTv);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                callPhone();
            }
        });


        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The inflated view is added with MATCH_PARENT in both directions, so the layout's own
        // content decides how much of the dialog window is filled.
        dialog.addContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }


    /**
     * ACTION_CALL dials the number from app_contacts_phone at once, without stopping at the dialer
     * screen.
     */
    protected void callPhone() {
// 例: <uses-permission android:name="android.permission.CALL_PHONE" />
        Intent intent = new Intent("android.intent.action.CALL",
                Uri.parse("tel:" + getResources().getString(R.string.app_contacts_phone)));
        startActivity(intent);
    }

    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener =
                new NavigationBarView.OnNavigationBarClickListener() {
                    @Override
                    public void onRightClickListener() {

                    }
                    @Override
                    public void onLeftClickListener() {
                        finish();
                    }
                };

    /**
     * One listener serves all four rows and picks the action by the clicked view's id; an id not
     * listed here does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.aboutUpdate_rl://版本更新
                    getVersionServer();
                    break;
                case R.id.aboutFuncation_rl://功能展示
                    Intent funcation = new Intent(mContext,AboutFuncationPage.class);
                    startActivity(funcation);
                    break;
                case R.id.aboutFeedback_rl://意见反馈

                    Intent intent = new Intent(mContext,AboutFeedbackPage.class);
                    startActivity(intent);

                    break;
                case R.id.aboutContacts_rl://客服电话
                    toastDialog();
                    break;
            }
        }
    };



    /**
     *
     * 获取服务器最新的版本号
     */
    private void getVersionServer() {
        //需要在子线程内执行 不能在主线程请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://www.app-server.example/app/last_version";
                // When the result is null, no message is posted, so a failed check shows the user
                // nothing at all.
                String result = NetService.getHttpService(url);
                if (result != null){
                    mHandler.obtainMessage(1, result).sendToTarget();//向Handler发送消息,更新UI
                }
            }
        }).start();
    }
    /**
     * Both the name and the numeric code come from the same "version" key: optString keeps the
     * text, and optInt turns it into a number. Text that is not numeric, such as "1.2.0", gives 0.
     * If the text is not a JSON object, the catch leaves all three fields at their previous
     * values, so the earlier serverCode is returned.
     */
    private int parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            serverName = jsonObject.optString("version");
            serverCode = jsonObject.optInt("version");
            serverUrl = jsonObject.optString("download_url");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverCode;
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy so that any reply handled from now on is dropped.
        destroyed = true;
        super.onDestroy();
    }
}
