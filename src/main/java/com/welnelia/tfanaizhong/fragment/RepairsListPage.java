/*
 * Shows a paged, pull-to-refresh list of repair requests. The index argument chooses the list: 1
 * loads the to-do endpoint, and any other value loads the completed one. GetListData builds a
 * request for the current page. Its response handler parses each entry into a RepairsItem,
 * replacing the list when page is 1 and appending otherwise, then posts a message so mHandler
 * refreshes the adapter and decides whether pulling up may load more. Pull-down resets page to 1,
 * pull-up advances it, and a broadcast reloads page 1 for the to-do list; the receiver registered
 * in initView is unregistered in onDestroy.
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
import com.welnelia.tfanaizhong.act.page.RepairsDetailsPage;
import com.welnelia.tfanaizhong.adapter.RepairsAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentPage;
import com.welnelia.tfanaizhong.bean.RepairsItem;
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

public class RepairsListPage extends BaseFragmentPage {
    /**
     * Bundle keys shared by newInstance and onCreate; if they differed, the arguments would read
     * back as null and 0.
     */
    private static final String            DATA                     = "page";
    private static final String            INDEX                    = "index";
    /**
     * The only message value mHandler acts on; any other value falls through to the empty default
     * branch.
     */
    private static final int               REFRESH_LIST_TAG         = 1;
    private              PullToRefreshListView      listView;
    /**
     * Backing list handed to the adapter. It is cleared only when a page-1 response brings an
     * entries array, so the old rows stay visible until new ones arrive.
     */
    private              List<RepairsItem>          repairs                  = new ArrayList<>();
    private              RepairsAdapter             adapter;
    private              String                     mPage;
    /**
     * 1 selects the to-do endpoint and enables the broadcast reload; the value is also passed to
     * the adapter and to the detail intent.
     */
    private              int                        mIndex;
    /**
     * One-based page of the latest request; pageSize holds total_pages from the latest response,
     * or 0 when that field is absent.
     */
    private              int                        page                     = 1;
    private              int                        pageSize;

    public RepairsListPage() {
    }


    /**
     * The int is boxed and stored as Serializable, and onCreate's getInt still reads it back
     * because the stored value is an Integer.
     */
    public static RepairsListPage newInstance(String page, int index) {
        RepairsListPage fragment = new RepairsListPage();
        Bundle          args     = new Bundle();
        args.putSerializable(DATA, page);
        args.putSerializable(INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mPage stays null and mIndex stays 0, so the completed list is the one
        // requested.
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
        super.initView();
        listView = (PullToRefreshListView) mView.findViewById(R.id.listView);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        // The adapter keeps the same repairs list that the response handler fills, so notifying it
        // is enough to show new rows.
        adapter = new RepairsAdapter(mContext, repairs, mIndex);
        listView.setAdapter(adapter);
        // Registering here pairs with the unregister call in onDestroy.
        initBroadcast();
    }

    @Override
    public void initDatas() {
        // The dialog is created before the first request so that the response, error and broadcast
        // handlers can dismiss or show it.
        mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
        GetListData();
    }

    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.add.repairs");
        mContext.registerReceiver(broadcastReceiver,intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the to-do list (index 1) reacts. Resetting page to 1 makes the response replace
            // the rows instead of appending.
            if (action.equals( "com.welnelia.tfanaizhong.broadcast.add.repairs")&&(mIndex == 1)){
                if(mDialog != null){
                    mDialog.show();
                }
                page = 1;
                GetListData();
            }
        }
    };

    private Handler                 mHandler                 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST_TAG:
                    // Example: with total_pages 3, after page 3 loads, page >= pageSize and only
                    // pull-down remains; after page 2 loads, both directions stay on. When
                    // total_pages is missing, pageSize is 0, so any page turns off loading more.
                    adapter.setList(repairs);
                    adapter.notifyDataSetChanged();
                    if (page >= pageSize) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            page = 1;
            GetListData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            // The page is advanced before the request is made. The error handler steps it back, so
            // a failed load-more retries the same page.
            page++;
            GetListData();

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(mContext, RepairsDetailsPage.class);
            // Positions count one row ahead of the data here, so i - 1 maps the clicked row back
            // to its index in repairs.
            intent.putExtra("repairs", repairs.get(i - 1));
            intent.setFlags(mIndex);
            ((Activity) mContext).startActivity(intent);
        }
    };

    private void GetListData() {
        String url;
        // The index picks the endpoint; the page and the teacher id are appended as query
        // parameters.
        if (mIndex == 1) {
            url = "https://www.campus-service.example/repairs/todo?page=" + page + "&teacher_id=" + id;
        } else {
            url = "https://www.campus-service.example/repairs/done?page=" + page + "&teacher_id=" + id;
        }
        ToastUtils.setLog(url);
        // The headers are built once per request and returned by the getHeaders override below.
        // Role 1 sends Teacher and any other value sends Student.
        final Map<String, String> headers = new HashMap<>();
        headers.put("SECAuthorization", token);
        headers.put("UserType", role == 1 ? "Teacher" : "Student");
        headers.put("Accept", "application/json");

        JsonObjectRequest getRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                ToastUtils.setLog("处理人 =====" + jsonObject.toString());
                listView.onRefreshComplete();
                if (jsonObject != null) {
                    // total_pages feeds the page >= pageSize check in mHandler.
                    pageSize = jsonObject.optInt("total_pages");//总页数
                    JSONArray jsonArray = jsonObject.optJSONArray("entires");
                    if (jsonArray != null) {
                        // The clear waits until a new entries array has arrived, so a failed
                        // page-1 reload leaves the current rows in place.
                        if (page == 1) repairs.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject    = jsonArray.optJSONObject(i);
                            int        id         = jObject.optInt("id");
                            String     desc       = jObject.optString("description");
                            String     location   = jObject.optString("location");
                            int        schoolId   = jObject.optInt("school_id");
                            String     updateDate = jObject.optString("updated_at");
                            String     creatDate  = jObject.optString("created_at");
                            // These defaults stay when the duty or teacher object is absent: empty
                            // names and a duty id of 0.
                            String     dutyName   = "";
                            String     teacher    = "";
                            int        dutyId     = 0;
                            JSONObject duty       = jObject.optJSONObject("duty");
                            if (duty != null) {
                                dutyName = duty.optString("realname");
                                dutyId = duty.optInt("id");
                            }
                            JSONObject tea = jObject.optJSONObject("teacher");
                            if (tea != null) {
                                teacher = tea.optString("realname");
                            }


                            JSONArray images = jObject.optJSONArray("repair_attachs");
                            // The array is sized to the attachment count, or 0 when the field is
                            // missing. Each entry is the server base address followed by the
                            // attachment's relative url.
                            String[]   urls = new String[images != null ? images.length() : 0];
                            for (int j = 0; j < urls.length; j++) {
                                JSONObject image = images.optJSONObject(j);
                                JSONObject attachs = image.optJSONObject("attach");
                                urls[j] = "https://www.campus-service.example" + attachs.optString("url");
                            }
                            RepairsItem repairsItem = new RepairsItem();
                            repairsItem.id = id;
                            repairsItem.location = location;
                            repairsItem.description = desc;
                            // updated_at is stored as the item's checkDate.
                            repairsItem.checkDate = updateDate;
                            repairsItem.creatDate = creatDate;
                            repairsItem.schoolId = schoolId;
                            repairsItem.dutyId = dutyId;
                            repairsItem.dutyName = dutyName;
                            repairsItem.teacher = teacher;
                            repairsItem.images = urls;
                            repairs.add(repairsItem);
                        }
                    }
                    // The message is sent even when the entries array is missing, so the pull mode
                    // is still re-evaluated against the new total_pages.
                    mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listView.onRefreshComplete();
                // Example: a pull-up from page 2 to 3 that fails puts page back to 2. Page 1 is
                // never lowered.
                if (page > 1) {
                    page--;
                }
                if(mDialog != null){
                    mDialog.dismiss();
                }
                ToastUtils.setToast(mContext,R.string.server_fail_txt);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };

        // The request runs asynchronously; its result arrives only through the two listeners
        // above.
        mRequestQueue.add(getRequest);
    }
    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

}
