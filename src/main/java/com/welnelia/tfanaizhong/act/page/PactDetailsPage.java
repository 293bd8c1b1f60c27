/*
 * Shows one appointment from the list page with its reply thread, and lets the user post a reply.
 * initView reads the PactItem passed under the pacts extra and fills the header; initDatas then
 * loads the replies. Each reply response appends to replys and posts REFRESH_LIST_TAG, which
 * broadcasts the reload action to MyPactPage and installs a fresh adapter. Sending posts the typed
 * text to the appointment's response endpoint. On success, MY_PACT_DETAILS_TAG clears the input
 * and the thread, then loads the thread again.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.PactDetailReplyAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.PactDetailItem;
import com.welnelia.tfanaizhong.bean.PactItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.CircleImageView;
import com.welnelia.tfanaizhong.view.CustomEditText;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约课 详情页面
 */
public class PactDetailsPage extends BaseActPage {

    /**
     * Appointment passed in by MyPactPage; its id builds both request URLs, and its ids choose the
     * reply receiver.
     */
    private PactItem pactsItem;
    private NavigationBarView headView;
    private CircleImageView my_pact_header;//头部中的头像
    private TextView  my_pact_name, //头部中的姓名
            my_pact_time, //头部中的时间
            my_pact_detail_school, //头部中 学生的学校名称
            my_pact_object,//头部中 老师姓名
            my_pact_teacher_school,//头部中 老师所在的学校
            my_pact_content_tv;  //约课的详情信息

    private PullToRefreshListView my_pact_listView;
    private PactDetailReplyAdapter adapter;
    /**
     * Reply rows shared with each PactDetailReplyAdapter made here; responses append to it.
     */
    private List<PactDetailItem> replys = new ArrayList<>();
    private int page = 1;
    private int pageSize;
    private CustomEditText my_pact_Reply_et;//回复 输入框
    private Button my_pact_Seed_btn;  //回复button按钮
    /**
     * Latest input text, kept current by the TextWatcher; it is null until the user types, and the
     * send check treats null like empty.
     */
    private String reply_Str; //输入的内容;

    private static final int REFRESH_LIST_TAG = 1;//刷新回复列表的 标识;
    private static final int MY_PACT_DETAILS_TAG = 2;  //提交回复成功后的清除 回复内容 + 重新请求列表接口
    /**
     * Both cases run after a network callback posts a message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST_TAG:

                    //发送广播，通知我的约课列表刷新
                    Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.pact");
                    // Every successful reply load, including the first one when the page opens,
                    // makes MyPactPage clear its list and reload from page 1.
                    sendBroadcast(intent);
                    ToastUtils.setLog("点击进入约课详情，发送广播");

                    // Notifies the current adapter, then replaces it with a new one over the same
                    // replys list and pactsItem.
                    adapter.notifyDataSetChanged();
                    adapter = new PactDetailReplyAdapter(mContext, replys,pactsItem);
                    my_pact_listView.setAdapter(adapter);
                    break;
                case MY_PACT_DETAILS_TAG:
                    // Clearing the text fires onTextChanged, which makes reply_Str empty, so
                    // pressing send again shows the prompt instead of reposting. The thread is
                    // then emptied before reloading, because the loader appends and would
                    // otherwise show every reply twice.
                    my_pact_Reply_et.setText("");
                    /**
                     * 发送成功后清空输入框，重新请求列表
                     */
                    replys.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    GetPactDetailsListData();
                    break;

                default:
                    break;
            }
        }
    };
    @Override
    public int setLayoutResId() {
        return R.layout.act_my_pact_details;
    }

    @Override
    public void initView() {
        super.initView();
        // getSerializableExtra gives null when the extra is absent, and the header code below
        // reads pactsItem directly, so this page has to be started with the pacts extra.
        pactsItem = (PactItem) getIntent().getSerializableExtra("pacts");//获取传递过来的约课信息
        headView = (NavigationBarView) findViewById(R.id.pactTop_nv);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

        my_pact_header = (CircleImageView) findViewById(R.id.my_pact_header);
        my_pact_name = (TextView) findViewById(R.id.my_pact_name);
        my_pact_time = (TextView) findViewById(R.id.my_pact_time);
        my_pact_detail_school = (TextView) findViewById(R.id.my_pact_detail_school);
        my_pact_object = (TextView) findViewById(R.id.my_pact_object);
        my_pact_teacher_school = (TextView) findViewById(R.id.my_pact_teacher_school);
        my_pact_content_tv = (TextView) findViewById(R.id.my_pact_content_tv);
        my_pact_listView = (PullToRefreshListView) findViewById(R.id.my_pact_listView);

        my_pact_Reply_et = (CustomEditText) findViewById(R.id.my_pact_Reply_et);
        my_pact_Reply_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                reply_Str = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        my_pact_Seed_btn = (Button) findViewById(R.id.my_pact_Seed_btn);
        my_pact_Seed_btn.setOnClickListener(onClickListener);


        adapter = new PactDetailReplyAdapter(mContext, replys,pactsItem);
        my_pact_listView.setAdapter(adapter);

        my_pact_listView.setOnRefreshListener(onRefreshListener);
        my_pact_listView.setMode(PullToRefreshBase.Mode.DISABLED);

        //头部view的 控件 数据填充
        ImageLoadingUtils.setImageUrl(pactsItem.pactStudentImage, my_pact_header, R.drawable.icon_account_header);
        // The header shows the student's picture, with icon_account_header as the placeholder,
        // plus the student's name and school; the teacher appears only by name.
        my_pact_name.setText(pactsItem.pactStudentName);
        my_pact_time.setText(pactsItem.pactTime);
        my_pact_detail_school.setText(pactsItem.pactStudentSchool);
        my_pact_object.setText(pactsItem.pactTeacherName);
        my_pact_content_tv.setText(pactsItem.pactContent);
    }

    @Override
    public void initDatas() {
        GetPactDetailsListData();
    }

    /**
     * 请求约课回复详情列表数据
     */
    private void GetPactDetailsListData() {

        // The thread is addressed by appointment id; for example, id 42 gives a path ending in
        // micro_lecture_appointment/42.
        String url = "https://www.pactservice.example/api/v2/micro_lecture_appointment/" + pactsItem.id;
        ToastUtils.setLog("约课详情查询接口====  " + url);
        final Map<String, String> headers = new HashMap<>();
        headers.put("SECAuthorization", token);
        headers.put("UserType", role == 1 ? "Teacher" : "Student");
        headers.put("Accept", "application/json");
        // With a null body, this Volley constructor sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The null check covers the first load, because this page creates a dialog only
                // when sending.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                ToastUtils.setLog(jsonObject.toString());
                my_pact_listView.onRefreshComplete();

                if (jsonObject != null) {
                    pageSize = jsonObject.optInt("total_pages");//分页总页数
                    JSONArray array = jsonObject.optJSONArray("entities");
                    if (array != null) {
                        // Each entity becomes a PactDetailItem holding the sender and receiver
                        // role types, the time and the content, appended after the existing rows.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jObject = array.optJSONObject(i);
                            String sender_type = jObject.optString("sender_type");//发送者角色类型
                            String receiver_type = jObject.optString("receiver_type");//接受者角色类型
                            String dateTime = jObject.optString("datetime");//时间
                            String content = jObject.optString("content");//回复内容

                            PactDetailItem item = new PactDetailItem();
                            item.senderType = sender_type;
                            item.receiverType = receiver_type;
                            item.dateTime = dateTime;
                            item.content = content;
                            replys.add(item);
                        }
                    }
                    mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                my_pact_listView.onRefreshComplete();
                // Steps back from a failed page, never below 1.
                if (page > 1) {
                    page = page - 1;
                }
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
        mRequestQueue.add(request);
    }

    /**
     * A pull down empties the thread and reloads from page 1; a pull up raises page before
     * loading.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            replys.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            GetPactDetailsListData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            page++;
            GetPactDetailsListData();
        }
    };

    /**
     * 导航栏 点击事件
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

    /**
     * 提交回复
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the send button is handled; an empty or null reply_Str shows a prompt, and no
            // request starts.
            if (v == my_pact_Seed_btn) {
                if (TextUtils.isEmpty(reply_Str)) {
                    ToastUtils.setToast(mContext, "抱歉,请输入回复内容");
                } else {
                    // Shown before the request and dismissed by either callback.
                    mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
                    GetPactSendReply();
                }

            }
        }
    };

    /**
     * 回复约课 请求接口
     */
    private void GetPactSendReply() {
        String url = "https://www.pactservice.example/api/v2/micro_lecture_appointment/" + pactsItem.id + "/response";
        ToastUtils.setLog("约课回复接口 ===== " + role);

        JSONObject reply = new JSONObject();
        //老师回复时接收者为学生，否则为老师
        try {
            reply.put("content", reply_Str);
            if (role == 1) {
                reply.put("receiver_id", pactsItem.pactStudentId);
            } else {
                reply.put("receiver_id", pactsItem.pactTeacherId);
            }
            // appointment_id repeats the id already in the URL path.
            reply.put("appointment_id", pactsItem.id);

        } catch (JSONException e) {
            // If a put throws, the exception is printed and the request still goes out with the
            // fields added so far.
            e.printStackTrace();
        }
        final Map<String, String> headers = new HashMap<>();
        headers.put("SECAuthorization", token);
        headers.put("UserType", role == 1 ? "Teacher" : "Student");
        headers.put("Accept", "application/json");
        // An explicit POST with the reply object as its JSON body, and the same three headers the
        // loader sends.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, reply, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                ToastUtils.setLog("约课回复接口 ===== " + jsonObject.toString());

                // Any parsed response counts as success; its body is only logged.
                mHandler.sendEmptyMessage(MY_PACT_DETAILS_TAG);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // A 200 or 201 status reaching the error callback is checked further: the raw body
                // is parsed, and a status of successed counts as a sent reply. If the body doesn't
                // parse, no toast appears. Other statuses, or no response at all, show the server
                // failure toast.
                if (volleyError.networkResponse != null
                        && (volleyError.networkResponse.statusCode == 201 || volleyError.networkResponse.statusCode == 200)) {

                    byte[] bs = volleyError.networkResponse.data;
                    String result = new String(bs);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        ToastUtils.setLog("约课回复接口 ===== " + jsonObject.toString());
                        String status = jsonObject.optString("status");
                        if ("successed".equals(status)) {
                            mHandler.sendEmptyMessage(MY_PACT_DETAILS_TAG);
                        } else {
                            ToastUtils.setToast(mContext, R.string.server_fail_txt);
                        }

                    }

                } else {

                    ToastUtils.setToast(mContext, R.string.server_fail_txt);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        mRequestQueue.add(request);
    }
}
