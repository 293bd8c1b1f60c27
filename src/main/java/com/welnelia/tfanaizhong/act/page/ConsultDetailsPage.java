/*
 * Shows one consultation, taken from the ConsultItem passed in the launching Intent under
 * "consults", and lets the user post replies to it. The page header shows the student avatar,
 * name, time, teacher and content; the reply thread is fetched from the consultation endpoint into
 * the shared replys list. Network callbacks post messages to mHandler, which redraws the list
 * after a load. After a successful send it clears the input and the list, resets page to 1 and
 * fetches the whole thread again. The request methods and the adapter read consultsItem, so they
 * rely on initView having run first.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.ConsultDetailReplyAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ConsultDetailItem;
import com.welnelia.tfanaizhong.bean.ConsultItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.ChildListView;
import com.welnelia.tfanaizhong.view.CircleImageView;
import com.welnelia.tfanaizhong.view.CustomEditText;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的咨询详情
 */

public class ConsultDetailsPage extends BaseActPage {
    /**
     * 顶部标题栏
     */
    private NavigationBarView headView;
    /**
     * 头像
     */
    private CircleImageView my_consult_header;
    /**
     * 人名字
     */
    private TextView my_consult_name;
    /**
     * 咨询时间
     */
    private TextView my_consult_time;
    /**
     * 咨询事项
     */
    private TextView my_consult_object;
    /**
     * 咨询内容
     */
    private TextView my_consult_content_tv;
    /**
     * 回复列表
     */
    private ChildListView my_consult_listView;
    /**
     * 回复内容
     */
    private CustomEditText my_consult_Reply_et;
    /**
     * 发送
     */
    private Button my_consult_Seed_btn;
    /**
     * 当前回复内容
     */
    private String reply_Str;
    /**
     * 当前页码
     */
    private int page = 1;
    /**
     * 总页码
     */
    private int pageSize;

    /**
     * item列表适配器
     */
    private ConsultDetailReplyAdapter adapter;
    /**
     * 数据列表
     */
    private List<ConsultDetailItem> replys = new ArrayList<ConsultDetailItem>();
    /**
     * 标记
     */
    private static final int REFRESH_LIST_TAG = 1;// 刷新列表
    /**
     * 我的-刷新咨询详情
     */
    private static final int MY_CONSULT_DETAILS_TAG = 2;
    /**
     * 咨询实体类
     */
    private ConsultItem consultsItem;

    /**
     * Supplies the layout resource for this page; every view id looked up in initView must exist
     * in it.
     */
    @Override
    public int setLayoutResId() {
        return R.layout.act_my_consult_details;
    }

    @Override
    public void initView() {
        super.initView();
        // Later steps dereference consultsItem without a null check, so the page must be started
        // with the "consults" extra set.
        consultsItem = (ConsultItem) getIntent().getSerializableExtra("consults");
        headView = (NavigationBarView) findViewById(R.id.consultTop_nv);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
        my_consult_header = (CircleImageView) findViewById(R.id.my_consult_header);
        my_consult_name = (TextView) findViewById(R.id.my_consult_name);
        my_consult_time = (TextView) findViewById(R.id.my_consult_time);
        my_consult_object = (TextView) findViewById(R.id.my_consult_object);
        my_consult_content_tv = (TextView) findViewById(R.id.consultReceiver_tv);
        my_consult_listView = (ChildListView) findViewById(R.id.consult_listView);
        my_consult_Reply_et = (CustomEditText) findViewById(R.id.consultReply_et);
        // reply_Str mirrors the field on every change, so the click handler and the request body
        // read this string rather than the view; setting the field to "" after a send also resets
        // reply_Str through this watcher.
        my_consult_Reply_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                reply_Str = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        my_consult_Seed_btn = (Button) findViewById(R.id.consultSeed_btn);
        my_consult_Seed_btn.setOnClickListener(onClickListener);

        // The adapter is given the same replys list that the load callback appends to, plus the
        // consultation item.
        adapter = new ConsultDetailReplyAdapter(mContext, replys,consultsItem);
        my_consult_listView.setAdapter(adapter);

        // The avatar is the student's picture path on the school host. The text fields below show
        // the student name, the time, the teacher name and the content.
        ImageLoadingUtils.setImageUrl(
                "https://www.school.example" + consultsItem.consultStudentImage,
                my_consult_header,
                R.drawable.icon_header);
        my_consult_name.setText(consultsItem.consultStudentName);
        my_consult_time.setText(consultsItem.consultTime);
        my_consult_object.setText(consultsItem.consultTeacherName);
        my_consult_content_tv.setText(consultsItem.consultContent);
    }

    @Override
    public void initDatas() {
        // The first fetch is started without creating a loading dialog; the callbacks dismiss
        // mDialog only when it is non-null.
        GetConsultDetailsListData();
    }

    /**
     * the event of click
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == my_consult_Seed_btn) {
                // TextUtils.isEmpty is true both for null (nothing typed yet) and for "", so
                // either case shows the toast; whitespace-only text is not caught and is sent.
                if (TextUtils.isEmpty(reply_Str)) {
                    ToastUtils.setToast(mContext, "抱歉,请输入回复内容");
                } else {
                    // The dialog is created before the request is queued and is dismissed in both
                    // the success and the error callback of the send request.
                    mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
                    GetConsultSendReply();
                }
            }
        }
    };

    /**
     * 咨询回复列表
     */
    private void GetConsultDetailsListData() {
        // The consultation id goes in the path and the teacher id in the query; the page field is
        // not part of this URL.
        String URL = "https://www.consult-api.example/api/v2/consultations/" + consultsItem.id + "?teacher_id=" + consultsItem.consultTeacherId;
        ToastUtils.setLog("咨询详情查询接口====  " + URL);
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("SECAuthorization", token);
        // A role of 1 sends "Teacher"; any other value sends "Student". The send request builds
        // the same three headers.
        headers.put("UserType", role == 1 ? "Teacher" : "Student");
        headers.put("Accept", "application/json");
        // With a null body and no method argument, Volley's JsonObjectRequest issues a GET.
        JsonObjectRequest mJsonRequest = new JsonObjectRequest(URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        ToastUtils.setLog(jsonObject.toString());
                        if (jsonObject != null) {
                            pageSize = jsonObject.optInt("total_pages");

                            JSONArray entitiesArray = jsonObject.optJSONArray("entities");
                            // The key is spelled as the response names it. The student and teacher
                            // image paths read from this object are copied into every reply item
                            // built below.
                            JSONObject consultObject = jsonObject.optJSONObject("consoltation");
                            String student_image = consultObject.optString("student_image");
                            String teacher_image = consultObject.optString("teacher_image");

                            // If "entities" is missing, no rows are added but the refresh message
                            // is still sent.
                            if (entitiesArray != null) {
                                // Rows are appended, not replaced, which is why the post-send path
                                // clears replys before calling this method again.
                                for (int i = 0; i < entitiesArray.length(); i++) {
                                    JSONObject entity_object = entitiesArray.optJSONObject(i);

                                    int sender_type = entity_object.optInt("sender_type"); //回复者类型
                                    int receiver_type = entity_object.optInt("receiver_type"); //接收者类型
                                    // "dateatime" is the key used by the response; missing keys
                                    // give 0 from optInt and "" from optString.
                                    String dateTime = entity_object.optString("dateatime"); // 回复时间
                                    String content = entity_object.optString("content"); // 回复内容
                                    ConsultDetailItem consultDetailItem = new ConsultDetailItem();
                                    consultDetailItem.senderType = sender_type;
                                    consultDetailItem.receiverType = receiver_type;
                                    consultDetailItem.dateTime = dateTime;
                                    consultDetailItem.content = content;
                                    consultDetailItem.teacherImage = teacher_image;
                                    consultDetailItem.studentImage = student_image;
                                    replys.add(consultDetailItem);
                                }
                            }
                            // The list is updated through a handler message rather than directly
                            // in this callback.
                            mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure page is stepped back only while above 1, so it never drops
                        // below 1 here.
                        if (page > 1)
                            page--;
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        ToastUtils.setToast(mContext, R.string.server_fail_txt);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        mRequestQueue.add(mJsonRequest);
    }

    /**
     * Created with no explicit Looper, so it runs on the thread that builds the activity.
     * REFRESH_LIST_TAG follows a load, and MY_CONSULT_DETAILS_TAG follows a successful send.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST_TAG:
                    // This broadcast is sent on every list refresh, including the reload that
                    // follows a successful send.
                    Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.consult");
                    sendBroadcast(intent);
                    ToastUtils.setLog("点击进入咨询详情，发送广播");
                    adapter.notifyDataSetChanged();
                    // A fresh adapter over the same list is set on the view, so the list view
                    // rebinds all rows.
                    adapter = new ConsultDetailReplyAdapter(mContext, replys,consultsItem);
                    my_consult_listView.setAdapter(adapter);
                    break;
                case MY_CONSULT_DETAILS_TAG:
                    // Emptying the field also empties reply_Str through the watcher, so a second
                    // tap without new text shows the empty-input toast.
                    my_consult_Reply_et.setText("");
                    //清除一下列表 再恢复到第一页
                    replys.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    // The thread is reloaded from the server so the new reply appears with the
                    // server's fields; the clear above prevents the appending loader from
                    // duplicating old rows.
                    GetConsultDetailsListData();
                    break;
            }
        }
    };

    /**
     * 标题栏的点击监听
     */
    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
        @Override
        public void onRightClickListener() {
        }

        @Override
        public void onLeftClickListener() {
            // The left bar button closes the page; the right one does nothing.
            finish();
        }
    };

    /**
     * 咨询回复
     */
    private void GetConsultSendReply() {
        // Replies are POSTed to the consultation's "/response" path with the text, the teacher id
        // and the consultation id in the JSON body.
        String URL = "https://www.consult-api.example/api/v2/consultations/" + consultsItem.id + "/response";
        ToastUtils.setLog("咨询回复接口 ===== " + URL);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", reply_Str);
            jsonObject.put("teacher_id", consultsItem.consultTeacherId);
            jsonObject.put("consultation_id", consultsItem.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("SECAuthorization", token);
        headers.put("UserType", role == 1 ? "Teacher" : "Student");
        headers.put("Accept", "application/json");
        // The method is given explicitly here, unlike the GET used by the load request.
        JsonObjectRequest mJsonRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        ToastUtils.setLog("咨询回复接口 ===== " + jsonObject.toString());
                        // A parsed JSON response counts as success and goes through the same
                        // clear-and-reload path in mHandler.
                        mHandler.sendEmptyMessage(MY_CONSULT_DETAILS_TAG);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // 服务端可能以 200/201 返回非 JSON 响应体，此时按返回的 status 判断
                        if (volleyError.networkResponse != null
                                && (volleyError.networkResponse.statusCode == 201 || volleyError.networkResponse.statusCode == 200)) {
                            // The raw body is decoded with the platform default charset, which is
                            // UTF-8 on Android.
                            byte[] htmlBodyBytes = volleyError.networkResponse.data;

                            String result = new String(htmlBodyBytes);

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // If the body is not valid JSON, jsonObject stays null and no toast is
                            // shown; the dialog has already been dismissed.
                            if (jsonObject != null) {
                                ToastUtils.setLog("咨询回复接口 ===== " + jsonObject.toString());
                                String status = jsonObject.optString("status");
                                // Only the exact status "successed" triggers the reload; a missing
                                // status gives "" and shows the failure toast.
                                if (("successed").equals(status)) {
                                    mHandler.sendEmptyMessage(MY_CONSULT_DETAILS_TAG);
                                } else {
                                    ToastUtils.setToast(mContext, R.string.server_fail_txt);
                                }
                            }
                        } else {
                            // Reached for any other HTTP status or when there is no network
                            // response at all, for example a timeout or no connection.
                            ToastUtils.setToast(mContext, R.string.server_fail_txt);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        mRequestQueue.add(mJsonRequest);
    }
}
