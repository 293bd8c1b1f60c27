/*
 * Shows a paged list of leave requests, either those the user sent (index 1) or those the user
 * received (any other index), loaded from a leaves endpoint through Volley. A first load in
 * initDatas, a pull gesture or an add-leave broadcast sets page and calls GetVacateData. The
 * response is parsed into VacateItem objects and appended to the shared vacates list, which is
 * cleared first when page 1 returns entries. A handler message then rebinds the adapter and
 * enables pull-up only while pages remain. The receiver registered in initView is unregistered in
 * onDestroy.
 */
package com.welnelia.tfanaizhong.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.VacateDetailsPage;
import com.welnelia.tfanaizhong.adapter.VacateLaunchAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentPage;
import com.welnelia.tfanaizhong.bean.VacateItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请假名单
 */

public class VacateListPage extends BaseFragmentPage{
    /**
     * Argument keys: newInstance stores the values under them and onCreate reads them back.
     */
    private static final String DATA = "page";
    private static final String INDEX = "index";
    /**
     * Message code that makes mHandler rebind the adapter and recompute the pull mode.
     */
    private static final int REFRESH_LIST_TAG = 1;
    private String mPage;
    private VacateLaunchAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * The same list instance is handed to the adapter, so appending to it and then notifying is
     * enough to show new rows.
     */
    private List<VacateItem> vacates = new ArrayList<VacateItem>();
    /**
     * One-based page number of the next or current request: pull-down resets it to 1, pull-up
     * increments it and a failed request rolls it back.
     */
    private int page = 1;
    /**
     * Total page count from the last response's total_pages; it stays 0 until a response arrives
     * and becomes 0 if the key is absent.
     */
    private int pageSize;
    private int mIndex;
    /**
     * The values go in as Serializable, and getString and getInt read them back because they are a
     * String and a boxed Integer.
     */
    public static VacateListPage newInstance(String page, int index) {
        VacateListPage fragment = new VacateListPage();
        Bundle args = new Bundle();
        args.putSerializable(DATA, page);
        args.putSerializable(INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mIndex stays 0, so the received list is loaded.
        if (getArguments() != null) {
            mPage = getArguments().getString(DATA);
            mIndex = getArguments().getInt(INDEX);
        }
    }
    @Override
    public int setLayoutRes() {
        return R.layout.fragment_message_page;
    }
    @Override
    public void initView() {
        listView = (PullToRefreshListView) mView.findViewById(R.id.listView);
        adapter = new VacateLaunchAdapter(mContext, vacates);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnItemClickListener(onItemClickListener);
        // Both pull directions are allowed until the first response lets the handler narrow the
        // mode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        initBroadcast();
    }
    /**
     * Registration on mContext must be balanced by the unregister call in onDestroy.
     */
    private void initBroadcast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.add.vacate");
        mContext.registerReceiver(broadcastReceiver, intentFilter);
    }
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.welnelia.tfanaizhong.broadcast.add.vacate")) {
                if(mDialog != null) mDialog.show();
                // Resetting to page 1 makes the response replace the list, so a newly added
                // request appears in a fresh first page.
                page = 1;
                GetVacateData();
            }
        }
    };
    /** 刷新列表 **/
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST_TAG:
                    adapter.setList(vacates);
                    adapter.notifyDataSetChanged();
                    // With page 3 and pageSize 3, only pull-down stays enabled; with page 2 of 3,
                    // pull-up is still allowed. A pageSize of 0 also disables pull-up, because
                    // page is at least 1.
                    if(page >= pageSize){
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else{
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
            }
        }
    };
    @Override
    public void initDatas() {
        // The dialog is created here before the first request; the other code paths check it for
        // null before using it.
        mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
        GetVacateData();
    }
    /**
     * Builds the URL for the current page and list direction, attaches the auth headers, and
     * queues a request whose callbacks update the page state and the list.
     */
    private void GetVacateData(){
        String url;
        if(mIndex == 1){  // 我发出的
            url = "https://www.school-api.example/leaves?from_me=1&page="+page;
        }else{   //我收到的
            url = "https://www.school-api.example/leaves?to_me=1&page="+page;
        }
        ToastUtils.setLog("获取请假信息 ---" + url);
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("SECAuthorization",token );
        // role comes from the base class; 1 is sent as Teacher and any other value as Student.
        headers.put("UserType", role == 1 ? "Teacher": "Student");
        headers.put("Accept","application/json");
        // A null request body makes this Volley request a GET.
        JsonObjectRequest request = new JsonObjectRequest(url,null,  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if(mDialog != null) mDialog.dismiss();
                ToastUtils.setLog("获取请假信息 ===" + jsonObject.toString());
                // Ends the pull indicator before parsing, whatever the payload holds.
                listView.onRefreshComplete();
                if(jsonObject != null){
                    // optInt yields 0 when total_pages is missing, which then disables pull-up in
                    // the handler.
                    pageSize = jsonObject.optInt("total_pages");
                    JSONArray array = jsonObject.optJSONArray("entires");
                    if(array != null){
                        // The list is cleared only for page 1, so later pages append. If the array
                        // is missing, the existing rows are kept unchanged.
                        if(page == 1) vacates.clear();
                        for(int i = 0; i < array.length(); i++){
                            JSONObject jObject = array.optJSONObject(i);
                            int id = jObject.optInt("id");
                            int audit_teacher_id = jObject.optInt("audit_teacher_id");
                            String audit_teacher_name = "";
                            // The audit teacher's realname becomes the item's auditTeacherName and
                            // stays empty when the object is absent.
                            JSONObject auditTeacherObj = jObject.optJSONObject("audit_teacher");
                            if(auditTeacherObj != null){
                                audit_teacher_name = auditTeacherObj.optString("realname");
                            }
                            String created_at = jObject.optString("created_at");
                            String end_date = jObject.optString("end_date");
                            int leave_type = jObject.optInt("leave_type");
                            String reason = jObject.optString("reason");
                            int status = jObject.optInt("status");
                            String start_date = jObject.optString("start_date");
                            int school_id = jObject.optInt("school_id");
                            int teacher_id = jObject.optInt("teacher_id");
                            String updated_at = jObject.optString("updated_at");
                            String teacher = "";
                            JSONObject senderObj = jObject.optJSONObject("sender");
                            // The same audit_teacher object is read again here, this time to
                            // supply the receiver's avatar.
                            JSONObject receiverObj = jObject.optJSONObject("audit_teacher");
                            if(senderObj != null){
                                // The sender name is taken from realname when role is 1 and from
                                // name otherwise.
                                if(role == 1){
                                    teacher = senderObj.optString("realname");
                                }else{
                                    teacher = senderObj.optString("name");
                                }
                            }
                            // sender or audit teacher may be missing
                            JSONObject senderCover = senderObj != null ? senderObj.optJSONObject("cover") : null;
                            JSONObject receiverCover = receiverObj != null ? receiverObj.optJSONObject("cover") : null;
                            // A relative cover url is prefixed with the host; if there is no
                            // cover, the image string is the bare host.
                            String senderImage = "https://www.school-api.example"+ (senderCover != null ? senderCover.optString("url") : "");
                            String receiverImage = "https://www.school-api.example"+ (receiverCover != null ? receiverCover.optString("url") : "");
                            JSONArray jsonArray = jObject.optJSONArray("leave_attachs");
                            // With no leave_attachs array the images array has zero length, so the
                            // loop below does not run.
                            String[] images = new String[jsonArray != null ? jsonArray.length() : 0];
                            for(int j = 0; j < images.length; j++){
                                // Each attachment's nested attach url is prefixed with the host in
                                // the same way as the avatars.
                                images[j] = "https://www.school-api.example"+ jsonArray.optJSONObject(j).optJSONObject("attach").optString("url");
                            }
                            VacateItem vacateItem = new VacateItem();
                            vacateItem.id = id;
                            vacateItem.auditTeacherName = audit_teacher_name;
                            vacateItem.auditTeacherId = audit_teacher_id;
                            vacateItem.startDate = start_date;
                            vacateItem.endDate = end_date;
                            vacateItem.type = leave_type;
                            vacateItem.status = status;
                            vacateItem.senderImage = senderImage;
                            vacateItem.receiverImage = receiverImage;
                            vacateItem.createData = created_at;
                            vacateItem.updateDate = updated_at;
                            vacateItem.reason = reason;
                            vacateItem.teacherId = teacher_id;
                            vacateItem.schoolId = school_id;
                            vacateItem.teacher = teacher;
                            vacateItem.images = images;
                            vacates.add(vacateItem);
                        }
                    }
                    ToastUtils.setLog("获取请假信息vacates ==="+vacates.toString());
                    // The adapter refresh and pull-mode update run through mHandler's
                    // handleMessage rather than inline here.
                    mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listView.onRefreshComplete();
                // Rolls back the increment made by pull-up, so a failed page 3 leaves page at 2
                // and the next pull-up asks for page 3 again. Page 1 is never lowered.
                if(page > 1){
                    page = page - 1;
                }
                if(mDialog != null) mDialog.dismiss();
                ToastUtils.setToast(mContext,R.string.server_fail_txt);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this to get request headers, and the same prebuilt map is returned
                // each time.
                return headers;
            }
        };
        mRequestQueue.add(request);
    }
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Page 1 makes the response clear and replace the list.
            page = 1;
            GetVacateData();
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page is advanced before the request, and onErrorResponse undoes this if the
            // request fails.
            page = page + 1;
            GetVacateData();
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mContext, VacateDetailsPage.class);
            // The click position counts the list's pull-to-refresh header as row 0, so one is
            // subtracted to index vacates.
            intent.putExtra("vacate",vacates.get(position - 1));
            ((Activity)mContext).startActivity(intent);
        }
    };
    @Override
    public void onDestroy() {
        // 注销动态注册的广播接收者
        mContext.unregisterReceiver(broadcastReceiver);
        // The receiver is unregistered before the base class tears the fragment down.
        super.onDestroy();
    }
}
