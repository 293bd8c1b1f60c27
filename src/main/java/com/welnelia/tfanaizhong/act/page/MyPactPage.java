/*
 * Shows the signed-in user's course appointments as a paged pull-to-refresh list. initView reads
 * the stored user data, wires up the list and registers a broadcast receiver; initDatas shows a
 * loading dialog and fetches page 1. Each response appends its entities to pacts, the list the
 * adapter was given, then posts a message to mHandler. The handler refreshes the list and sets the
 * pull directions from page and the server's total_pages. A pull down, or the pact broadcast sent
 * by PactDetailsPage, clears the list and reloads page 1; a pull up fetches the next page, and
 * tapping a row opens PactDetailsPage with that item.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.PactAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.PactItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的约课
 */
public class MyPactPage extends BaseActPage {

    private NavigationBarView headView;
    private PullToRefreshListView pactListView;
    private PactAdapter pactAdapter;
    /**
     * The list instance given to PactAdapter; responses append to it and reloads clear it, each
     * change followed by notifyDataSetChanged.
     */
    private List<PactItem> pacts = new ArrayList<>();
    private int num = 1;
    /**
     * One-based page to request next; a pull up increments it, and a failed request steps it back,
     * but never below 1.
     */
    private int page = 1;
    /**
     * Total page count from the last response's total_pages; it is 0 until a response arrives, and
     * optInt also yields 0 when the key is absent.
     */
    private int pageSize;
    /**
     * Stored user role: 1 is sent as the Teacher user type and any other value as Student; it is
     * also handed to the adapter.
     */
    private int role;
    private static final int REFRESH_PACT_LIST_TAG = 1;//刷新列表的标识

    @Override
    public int setLayoutResId() {
        return R.layout.act_my_pact;
    }

    @Override
    public void initView() {
        super.initView();
        getUserData();
        headView = (NavigationBarView) findViewById(R.id.pactNavBarView);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

        pactListView = (PullToRefreshListView) findViewById(R.id.pactListView);
        pactListView.setOnRefreshListener(onRefreshListener);
        pactListView.setOnItemClickListener(onItemClickListener);
        // Pulling stays off until the first request is answered or fails, which decides which
        // directions are allowed.
        pactListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // role must already be loaded here, which is why getUserData runs first in initView.
        pactAdapter = new PactAdapter(mContext, pacts,role);
        pactListView.setAdapter(pactAdapter);
        // Registered here and unregistered in onDestroy, so the receiver is active for as long as
        // the page exists.
        initBroadcast();
    }

    /**
     * Fills the session fields from SharePreferencesUtils, falling back to an empty string or 0
     * when nothing is stored; each cast assumes the key was saved with that type.
     */
    private void getUserData() {
        token = (String) SharePreferencesUtils.getData(mContext, "token", "");
        role = (int) SharePreferencesUtils.getData(mContext, "role", 0);
        type = (int) SharePreferencesUtils.getData(mContext, "type", 0);
        id = (int) SharePreferencesUtils.getData(mContext, "id", 0);
        schoolId = (int) SharePreferencesUtils.getData(mContext, "schoolId", 0);
        mobile = (String)SharePreferencesUtils.getData(mContext, "phone","");
    }

    @Override
    public void initDatas() {
        // The dialog is dismissed by the response or the error callback of the request started
        // next.
        mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
        GetMypactData();
    }

    //初始化广播
    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.pact");
        mContext.registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from page 1 whenever PactDetailsPage finishes loading replies; the list is
            // cleared first because responses append rather than replace.
            if (intent.getAction().equals("com.welnelia.tfanaizhong.broadcast.pact")) {
                ToastUtils.setLog("接收广播SOURCE_PACT_TAG===== ");
                pacts.clear();
                pactAdapter.notifyDataSetChanged();
                page = 1;
                GetMypactData();
            }
        }
    };

    /**
     * 请求我的约课信息接口
     */
    private void GetMypactData() {

        // The token goes into SECAuthorization and role picks the UserType; the same map serves as
        // the JSON body and as the value returned from getHeaders.
        final Map<String, String> headers = new HashMap<>();
        headers.put("SECAuthorization", token);
        headers.put("UserType", role == 1 ? "Teacher" : "Student");
        headers.put("Accept", "application/json");

        // page is the only query parameter, so a request for page 2 ends in ?page=2.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "https://www.pactservice.example/api/v2/my/appointments?page=" + page, new JSONObject(headers), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                ToastUtils.setLog("获取我的约课信息-===>" + jsonObject.toString());
                if (jsonObject != null) {
                    pageSize = jsonObject.optInt("total_pages");//分页总数
                    JSONArray array = jsonObject.optJSONArray("entities");
                    if (array != null) {
                        // Each entity becomes one PactItem appended after the existing rows, so a
                        // later page extends the list; missing keys become 0, empty strings or
                        // false through the opt getters.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jObject = array.optJSONObject(i);
                            int id = jObject.optInt("id");//id
                            int student_id = jObject.optInt("student_id");//学生id;
                            int teacher_id = jObject.optInt("teacher_id");//教师id;
                            String teacher_image = jObject.optString("teacher_image");//教师头像;
                            String student_image = jObject.optString("student_image");//学生头像;
                            String teacher_name = jObject.optString("teacher_name"); //老师姓名;
                            String student_name = jObject.optString("student_name");//学生姓名;
                            String teacher_school_name = jObject.optString("teacher_school_name");//老师学校名称;
                            String student_school_name = jObject.optString("student_school_name");//学生学校名称
                            String datetime = jObject.optString("datetime");//时间
                            String content = jObject.optString("content");//内容
                            boolean readed = jObject.optBoolean("readed");//是否被阅读
                            PactItem pactItem = new PactItem();
                            pactItem.id = id;
                            pactItem.pactStudentId = student_id;
                            pactItem.pactTeacherId = teacher_id;
                            pactItem.pactTeacherImage = teacher_image;
                            pactItem.pactStudentImage = student_image;
                            pactItem.pactTeacherName = teacher_name;
                            pactItem.pactStudentName = student_name;
                            pactItem.pactTeacherSchool = teacher_school_name;
                            pactItem.pactStudentSchool = student_school_name;
                            pactItem.pactTime = datetime;
                            pactItem.pactContent = content;
                            pactItem.readed = readed;
                            pacts.add(pactItem);
                        }
                    }
                    // Reached only for a non-null body; the handler then redraws the list, ends
                    // the pull animation and resets the pull mode.
                    mHandler.sendEmptyMessage(REFRESH_PACT_LIST_TAG);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                pactListView.onRefreshComplete();
                // Undoes the increment from a failed pull up so the same page is requested next
                // time; page 1 stays 1.
                if (page > 1) {
                    page = page - 1;
                }
                // Pulling is re-enabled even after a failure. With pageSize still 0 after a failed
                // first load, 1 >= 0 allows only pull down.
                pactListView.setMode(page >= pageSize ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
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

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_PACT_LIST_TAG:
                    pactAdapter.notifyDataSetChanged();
                    pactListView.onRefreshComplete();
                    // Example: with total_pages 3, pages 1 and 2 allow both directions, while page
                    // 3 allows only pull down, so pulling up cannot request page 4.
                    if (page>=pageSize){
                        pactListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else {
                        pactListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull down restarts from page 1 with an empty list, since responses append.
            pacts.clear();
            pactAdapter.notifyDataSetChanged();
            page = 1;
            GetMypactData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Advances before the request; the error callback steps back if the request fails.
            page++;
            GetMypactData();
        }
    };

    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
        @Override
        public void onRightClickListener() {

        }

        @Override
        public void onLeftClickListener() {
            finish();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            Intent intent = new Intent(mContext, PactDetailsPage.class);
            // The reported positions start at 1 for the first row, so position 1 maps to pacts
            // index 0; PactDetailsPage reads the item back with getSerializableExtra.
            intent.putExtra("pacts", pacts.get(position - 1));
            startActivity(intent);
        }
    };

    @Override
    public void onDestroy() {
        // Removes the receiver added in initBroadcast before the base teardown runs.
        if (broadcastReceiver != null) {
            mContext.unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
}
