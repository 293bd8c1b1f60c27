/*
 * Shows a change-password form whose three fields are mirrored into String fields by text
 * watchers, and whose submit row sends them to the server. A tap on submit shows the loading
 * dialog and then calls changedPassword. That method builds headers from the token and role fields
 * inherited from the base page, creates a JSON body and queues a Volley POST on mRequestQueue.
 * Both the success and the error callback dismiss mDialog and show the server's message as a
 * toast. The error callback also reads bodies that came back with status 200 or 201. A generic
 * failure text is shown only when no such body exists.
 */
package com.welnelia.tfanaizhong.act.page;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.CustomEditText;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  个人设置相关详情页
 */

public class AccountAboutPassword extends BaseActPage{

    private NavigationBarView headView;

    private CustomEditText account_password_old;
    private CustomEditText account_password_new;
    private CustomEditText account_password_repeat_new;

    /**
     * Each of these three strings first holds its field's text from initView, and its watcher then
     * replaces it after every edit, so it always matches what is on screen when submit is tapped.
     */
    private String oldPassword_Str;
    private String newPassword_Str;
    private String repeatPassword_Str;
    private RelativeLayout account_password_rl;

    @Override
    public int setLayoutResId() {
        return R.layout.act_account_about_password;
    }
    @Override
    public void initView() {
        super.initView();
        headView = (NavigationBarView) findViewById(R.id.passwordNavBarView);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

        account_password_old = (CustomEditText) findViewById(R.id.account_password_old);

        // Captured once before the watcher is attached, so text already in the field is sent even
        // if the user never edits it.
        oldPassword_Str = account_password_old.getText().toString();
        account_password_old.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                oldPassword_Str = s.toString();
            }
        });

        account_password_new = (CustomEditText) findViewById(R.id.account_password_new);

        newPassword_Str = account_password_new.getText().toString();
        account_password_new.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                newPassword_Str = s.toString();
            }
        });


        account_password_repeat_new = (CustomEditText) findViewById(R.id.account_password_repeat_new);
        repeatPassword_Str = account_password_repeat_new.getText().toString();
        account_password_repeat_new.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                repeatPassword_Str = s.toString();
            }
        });

        account_password_rl = (RelativeLayout) findViewById(R.id.account_password_rl);//提交按钮
        account_password_rl.setOnClickListener(onClickListener);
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

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.account_password_rl:
                    // The loading dialog is assigned to the inherited mDialog before the request
                    // starts, because both response callbacks dismiss that same instance.
                    mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "加载中...");
                    mDialog.show();
                    //上传密码数据
                    changedPassword();
                    break;
            }
        }
    };

    private void changedPassword(){

        Map<String, String> headers = new HashMap<>();
        // The token goes in a custom SECAuthorization header rather than the standard
        // Authorization header.
        headers.put("SECAuthorization", token);
        // A role of 1 is sent as "Teacher"; every other value, 0 included, is sent as "Student".
        headers.put("UserType", role ==1?"Teacher":"Student");
        headers.put("Accept", "application/json");

        // The body carries the confirmation as a separate field; no match between the new and
        // repeat values is checked before sending.
        JSONObject json = new JSONObject();
        try {
            json.put("old_passwd", oldPassword_Str);
            json.put("new_passwd", newPassword_Str);
            json.put("new_passwd_confirm", repeatPassword_Str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 请求头含令牌、请求体含密码，只记录键名
        ToastUtils.setLog("修改密码请求返回 11====== " + headers.keySet().toString());
        ToastUtils.setLog("修改密码请求返回22 ====== " + String.valueOf(json.names()));

        // Volley runs this request off the main thread and, with a default RequestQueue, delivers
        // both listeners back on the main thread, so they can touch the dialog and toasts
        // directly.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://www.app-server.example/api/v2/user/reset_password", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                if (mDialog!=null) {
                    mDialog.dismiss();
                }
                ToastUtils.setLog("修改密码请求返回 ====== " + jsonObject.toString());

                if (jsonObject != null) {
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");

                    // Both branches show the server's message text, so the user sees the server's
                    // own wording whether or not the status is "successed".
                    if ("successed".equals(status)){
                        ToastUtils.setToast(mContext, message);
                    } else {
                        ToastUtils.setToast(mContext, message);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (mDialog!=null) {
                    mDialog.dismiss();
                }

                // Volley can route a 200 or 201 reply here, for example when its body fails JSON
                // parsing as a response, so the body is read again by hand. Example: a 201 reply
                // with {"status":"successed","message":"ok"} still ends in an "ok" toast.
                if (volleyError.networkResponse != null
                        && (volleyError.networkResponse.statusCode == 201|| volleyError.networkResponse.statusCode==200)){
                    byte[] htmlBodyBytes= volleyError.networkResponse.data;
                    // new String(bytes) uses the platform default charset, which is UTF-8 on
                    // Android.
                    String result= new String(htmlBodyBytes);//json
                    ToastUtils.setLog("修改密码请求返回 ====== "+result);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If the body was not valid JSON, jsonObject stays null and the user gets no
                    // toast, only the dismissed dialog.
                    if (jsonObject != null) {
                        String status = jsonObject.optString("status");
                        String message = jsonObject.optString("message");
                        if ("successed".equals(status)){
                            ToastUtils.setToast(mContext, message);
                        } else {
                            ToastUtils.setToast(mContext, message);
                        }
                    }
                } else {
                    // Reached when there is no network response or the status is anything other
                    // than 200 or 201.
                    ToastUtils.setToast(mContext, R.string.server_fail_txt);
                }
            }
        }){
            //这里设置的是请求头的内容
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns the map built above, which the anonymous request captures; Volley sends
                // these headers when it runs the request.
                return headers;
            }
        };

        // Adding the request starts it asynchronously, and changedPassword returns at once.
        mRequestQueue.add(postRequest);
    }

}
