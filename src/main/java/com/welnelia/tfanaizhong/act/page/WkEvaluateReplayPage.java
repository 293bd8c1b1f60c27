/*
 * Sends a reply to one comment on a micro-lecture. initView reads lecture_id and comment_id from
 * the launching Intent and wires up a close icon, a send button and a text field with a length
 * counter. Pressing send with nonempty text opens a loading dialog and calls getCommentsResponse.
 * That method POSTs the text to a path built from both ids, with headers taken from the inherited
 * token and role. A "successed" status from either Volley callback posts to mHandler, which
 * broadcasts the same refresh action the rating page uses and closes the page.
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
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WkEvaluateReplayPage extends BaseActPage implements View.OnClickListener {

    private TextView wk_evaluate_num;
    private ImageView wk_evaluate_replay_close_iv;
    private Button wk_evaluate_replay_send;
    private EditText wk_evaluate_replay;
    /**
     * Reply text, null until the first edit; it is reread from the field when send is pressed.
     */
    private String info_Str;
    private int lecture_id = 0;
    /**
     * Comment being answered; together with lecture_id it forms the path, e.g. ids 12 and 5 give a
     * path ending in micro_lecture/12/comments/5/response.
     */
    private int comment_id = 0;
    private static final int REFRESH_RESPONSE_SUCCESS = 0x01;
    /**
     * Runs the success step on the activity's thread: it dismisses the dialog, broadcasts the
     * refresh action and finishes the page.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_RESPONSE_SUCCESS:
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
        return R.layout.act_wk_evaluate_replay;
    }

    @Override
    public void initView() {
        super.initView();

        // Both ids default to 0 when their extras are absent.
        lecture_id = getIntent().getExtras().getInt("lecture_id");
        comment_id = getIntent().getExtras().getInt("comment_id");
        ToastUtils.setLog("评价回复lecture_id ===== " + lecture_id);
        ToastUtils.setLog("评价回复comment_id ===== " + comment_id);

        wk_evaluate_replay_close_iv = (ImageView) findViewById(R.id.wk_evaluate_replay_close_iv);
        wk_evaluate_replay_send = (Button) findViewById(R.id.wk_evaluate_replay_send);
        wk_evaluate_replay = (EditText) findViewById(R.id.wk_evaluate_replay);
        wk_evaluate_num = (TextView) findViewById(R.id.wk_evaluate_num);

        //监听输入字数
        wk_evaluate_replay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit turns the send button green, even one that empties the field; nothing
                // here restores the earlier colour.
                wk_evaluate_replay_send.setBackgroundColor(getResources().getColor(R.color.green));
            }

            @Override
            public void afterTextChanged(Editable s) {
                info_Str = s.toString();
                // Shows the live length against 200, e.g. "0 / 200" after clearing; no limit is
                // enforced here.
                wk_evaluate_num.setText(s.length() + " / 200");
            }
        });

        wk_evaluate_replay_close_iv.setOnClickListener(this);
        wk_evaluate_replay_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close icon leaves without sending anything.
            case R.id.wk_evaluate_replay_close_iv:
                finish();
                break;
            case R.id.wk_evaluate_replay_send:
                //判断输入内容是否为空
                info_Str = wk_evaluate_replay.getText().toString();
                if (TextUtils.isEmpty(info_Str)) {
                    ToastUtils.setToast(mContext, "抱歉，请输入回复内容");
                    return;
                }

                //开启Dialog
                mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");

                getCommentsResponse();
                break;
        }
    }


    /**
     * 获取评测回复接口的方法
     */
    private void getCommentsResponse() {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("SECAuthorization", token);
        // Role 1 maps to "Teacher" and any other value to "Student".
        headers.put("UserType", role == 1 ? "Teacher" : "Student");
        headers.put("Accept", "application/json");
        // Percent-encoded copy of the reply, so non-ASCII text stays ASCII in the header.
        headers.put("content", Uri.encode(info_Str));

        //设置请求参数
        JSONObject json_object = new JSONObject();
        try {
            json_object.put("lecture_id", lecture_id);
            // The body carries both ids and the text and no score, unlike the rating request.
            json_object.put("comment_id", comment_id);
            json_object.put("content", info_Str);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //提交耗时业务
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://www.edu-server.example/api/v2/micro_lecture/" + lecture_id +
                        "/comments/" + comment_id + "/response",
                json_object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        //隐藏Dialog
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        ToastUtils.setLog("教师回复评论的接口返回 ===== " + jsonObject.toString());
                        //解析服务器返回的数据
                        if (jsonObject != null) {
                            // Missing keys give "", so a reply without a status counts as failure
                            // and shows an empty message.
                            String status = jsonObject.optString("status");
                            String message = jsonObject.optString("message");
                            if ("successed".equals(status)) {
                                ToastUtils.setToast(mContext, message);

                                //重新刷新数据
                                mHandler.sendEmptyMessage(REFRESH_RESPONSE_SUCCESS);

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
                            // Only an error that carries an HTTP 200 or 201 response is decoded
                            // with the default charset and checked like a normal reply.
                            byte[] htmlBodyBytes = volleyError.networkResponse.data;
                            String jsonString = new String(htmlBodyBytes);
                            ToastUtils.setLog("5555  " + jsonString);
                            JSONObject jsonObject = null;
                            try {
                                // Invalid JSON leaves jsonObject null, so after the dialog closes
                                // nothing else happens.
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
                                    mHandler.sendEmptyMessage(REFRESH_RESPONSE_SUCCESS);

                                } else {
                                    ToastUtils.setToast(mContext, message);
                                }
                            }
                        } else {
                            // Reached for any other status code and when no network response is
                            // attached.
                            ToastUtils.setToast(mContext, R.string.server_fail_txt);
                        }
                    }
                }) {

            /**
             * 设置请求头
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns the final map built at the start of the method whenever Volley asks for
                // headers.
                return headers;
            }

        };

        // Queued asynchronously; the result arrives through the listeners above.
        mRequestQueue.add(request);
    }


}
