/*
 * Lets the user rate a micro-lecture with stars and a written comment, then posts both to the
 * server. initView reads lecture_id from the launching Intent and wires up the rating bar, text
 * field, length counter and submit button. onClick requires a nonzero rating and nonempty text,
 * opens a loading dialog and calls GetCommentsData. That method sends a JSON POST with headers
 * built from the inherited token and role. When either Volley callback finds status "successed",
 * it posts a message to mHandler, which broadcasts a refresh action and closes the page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微课评测
 */

public class WkEvaluatePage extends BaseActPage implements View.OnClickListener {

    /**
     * Title bar; only its left button does anything, closing the page.
     */
    private NavigationBarView headView;
    private Button classEvaluate_button;
    private RatingBar classEvaluate_ratingBar;
    private EditText fragment_class_wk_introduce;
    private TextView fragment_class_wk_length;
    /**
     * Comment text, null until the first edit; the watcher updates it on each change and onClick
     * rereads it from the field before it goes into both the body and the encoded header.
     */
    private String info_Str;
    /**
     * Star count after truncation to an int, sent as "score".
     */
    private int ratingNumber;
    /**
     * Lecture being rated; used both in the JSON body and in the request path.
     */
    private int lecture_id = 0;
    /**
     * The only message code mHandler acts on; any other what value is ignored.
     */
    private static final int REFRESH_COMMENT_SUCCESS = 0x01;
    /**
     * Bound to the thread that builds the activity, so the success step runs there: it dismisses
     * the dialog, broadcasts the refresh action so listeners can reload comments, and finishes the
     * page.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMMENT_SUCCESS:
                    //关闭Dialog
                    mDialog.dismiss();

                    //发送刷新广播
                    Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.wkreplays");
                    sendBroadcast(intent);

                    finish();
                    break;
            }
        }
    };


    @Override
    public int setLayoutResId() {
        return R.layout.act_class_wk_evaluate_page;
    }

    @Override
    public void initView() {
        super.initView();
        //获得Intent传递的参数
        lecture_id = getIntent().getExtras().getInt("lecture_id");
        ToastUtils.setLog("lecture_id==== " + lecture_id);

        headView = (NavigationBarView) findViewById(R.id.classEvaluate_nv);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
        classEvaluate_ratingBar = (RatingBar) findViewById(R.id.classEvaluate_ratingBar);
        fragment_class_wk_introduce = (EditText) findViewById(R.id.fragment_class_wk_introduce);
        fragment_class_wk_length = (TextView) findViewById(R.id.fragment_class_wk_length);

        classEvaluate_button = (Button) findViewById(R.id.classEvaluate_button);
        classEvaluate_button.setOnClickListener(this);

        //监听输入字数
        fragment_class_wk_introduce.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                info_Str = s.toString();
                // Shows the live length against 200, e.g. "57 / 200" for 57 characters; nothing in
                // this watcher blocks typing past 200.
                fragment_class_wk_length.setText(s.length() + " / 200");
            }
        });
    }

    /**
     * The right button does nothing; the left button closes the page without posting.
     */
    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
        @Override
        public void onRightClickListener() {
        }

        @Override
        public void onLeftClickListener() {
            finish();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.classEvaluate_button:

                //获取评论的等级数
                ratingNumber = (int) classEvaluate_ratingBar.getRating();
                if (ratingNumber == 0) {
                    ToastUtils.setToast(mContext, "抱歉，请先评分");
                    return;
                }

                //判断输入内容是否为空
                info_Str = fragment_class_wk_introduce.getText().toString();
                if (TextUtils.isEmpty(info_Str)) {
                    ToastUtils.setToast(mContext, "抱歉，请输入评价内容");
                    return;
                }

                //开启Dialog
                mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");

                GetCommentsData();
                break;
        }
    }

    /**
     * 获取评论发表成功接口的方法
     */
    private void GetCommentsData() {
        final Map<String, String> headers = new HashMap<String, String>();
        // Token and role come from the base page; role 1 maps to "Teacher" and any other value to
        // "Student".
        headers.put("SECAuthorization", token);
        headers.put("UserType", role == 1 ? "Teacher" : "Student");
        headers.put("Accept", "application/json");
        // Uri.encode percent-encodes the text, so Chinese characters travel as ASCII in the header
        // value; the raw text also goes in the body.
        headers.put("content", Uri.encode(info_Str));

        //设置请求参数
        JSONObject json_object = new JSONObject();
        // Keys are fixed strings and values are ints or a string, so put is not expected to throw;
        // if it did, the request would still go out with the fields set so far.
        try {
            json_object.put("lecture_id", lecture_id);
            json_object.put("score", ratingNumber);
            json_object.put("content", info_Str);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //提交耗时业务
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://www.edu-server.example/api/v2/micro_lecture/" + lecture_id + "/comments",
                json_object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        //隐藏Dialog
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        ToastUtils.setLog(jsonObject.toString());
                        //解析服务器返回的数据
                        if (jsonObject != null) {
                            // optString gives "" for a missing key, so a missing message shows an
                            // empty toast and a missing status counts as failure.
                            String status = jsonObject.optString("status");
                            String message = jsonObject.optString("message");
                            if ("successed".equals(status)) {
                                // On success the server message is shown first, then mHandler
                                // closes the page.
                                ToastUtils.setToast(mContext, message);
                                //重新刷新数据
                                mHandler.sendEmptyMessage(REFRESH_COMMENT_SUCCESS);

                            } else {
                                ToastUtils.setToast(mContext, message);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //隐藏Dialog
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        //解析有错误信息的Json
                        if (volleyError.networkResponse != null
                                && (volleyError.networkResponse.statusCode == 201 || volleyError.networkResponse.statusCode == 200)) {
                            // Only an error that carries an HTTP 200 or 201 response is read as a
                            // body and checked like a normal reply.
                            byte[] htmlBodyBytes = volleyError.networkResponse.data;
                            // new String uses the platform default charset, which is UTF-8 on
                            // Android.
                            String jsonString = new String(htmlBodyBytes);
                            ToastUtils.setLog("5555  " + jsonString);
                            JSONObject jsonObject = null;
                            try {
                                // A body that is not valid JSON leaves jsonObject null, so after
                                // the dialog closes nothing else happens.
                                jsonObject = new JSONObject(jsonString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsonObject != null) {
                                String status = jsonObject.optString("status");
                                String message = jsonObject.optString("message");
                                if ("successed".equals(status)) {
                                    ToastUtils.setToast(mContext, message);

                                    //重新刷新数据
                                    mHandler.sendEmptyMessage(REFRESH_COMMENT_SUCCESS);

                                } else {
                                    ToastUtils.setToast(mContext, message);
                                }
                            }
                        } else {
                            // Reached for any other status code and when the error carries no
                            // network response.
                            ToastUtils.setToast(mContext, R.string.server_fail_txt);
                        }
                    }
                }) {

            /**
             * 设置请求头
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request; it returns the map built at the
                // top, which is final so the anonymous class can capture it.
                return headers;
            }

        };

        // Uses the base page's request queue; this returns immediately and the listeners run
        // later.
        mRequestQueue.add(request);
    }
}
