/*
 * Shows the user's collected question-bank items in a pull-to-refresh list, loading them page by
 * page from a JSON API with Volley. The view is built once in onCreateView, which runs initView,
 * initData and then the first request. Each response appends parsed items to tkClasses, the list
 * shared with the adapter, and a handler message tells the adapter to redraw and enables both pull
 * modes. Pulling down clears tkClasses and resets page to 1, pulling up increments page, and a
 * failed request steps page back. Tapping a row opens the detail page with the chosen item.
 */
package com.welnelia.tfanaizhong.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.TkClassDetailPage;
import com.welnelia.tfanaizhong.adapter.TkCollectAdapter;
import com.welnelia.tfanaizhong.bean.TkItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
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
 * 题库收藏
 */

public class TkCollectFragment extends Fragment {

    /**
     * Inflated once and reused across onCreateView calls, so the list, adapter and loaded items
     * outlive a recreation of the fragment's view.
     */
    private View view;
    private Context mContext;
    private PullToRefreshListView tk_collect_listView;
    private TkCollectAdapter tkCollectAdapter;

    private Dialog mDialog;
    private RequestQueue mRequestQueue;
    /**
     * Page number sent in the next request; starts at 1, is raised by a pull-up and is lowered
     * again if that request fails.
     */
    private int page = 1;
    private int pageSize;

    private String token;
    private int role;

    /**
     * Shared with the adapter by reference, so the rows change by adding to or clearing this list
     * and then notifying the adapter.
     */
    private List<TkItem> tkClasses = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tk_collect, null);
            mContext = getActivity();
            initView();
        }
        // A view can have only one parent, so the cached view is detached from the container it
        // was last added to before being returned again; otherwise the framework would refuse to
        // add it.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        tk_collect_listView = (PullToRefreshListView) view.findViewById(R.id.tk_collect_listView);
        tk_collect_listView.setOnRefreshListener(onRefreshListener);
        tk_collect_listView.setOnItemClickListener(onItemClickListener);
        // Pull gestures stay disabled until the first request is answered or fails, so no refresh
        // can start while the initial request is still running.
        tk_collect_listView.setMode(PullToRefreshBase.Mode.DISABLED);
        tkCollectAdapter = new TkCollectAdapter(mContext, tkClasses);
        tk_collect_listView.setAdapter(tkCollectAdapter);
        initData();
    }

    private void initData() {
        // A new Volley queue is made per initData call; this runs once here because initView only
        // runs while the cached view is still null.
        mRequestQueue = Volley.newRequestQueue(mContext);
        mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
        getUserData();
        GetTkCollectListData();
    }

    /**
     * Reads the login token and role from shared preferences, falling back to an empty token and
     * role 0 when nothing is stored.
     */
    private void getUserData() {
        token = (String) SharePreferencesUtils.getData(mContext, "token","");
        role =(int) SharePreferencesUtils.getData(mContext, "role", 0);
    }

    /**
     * Builds the request for the current page, for example page 2 gives a URL ending in page=2,
     * and sends it with the token, user type and JSON accept headers.
     */
    private void GetTkCollectListData() {
        String url = "https://www.school-app.example/api/v2/my/collect/test_bank?page=" + page;
        ToastUtils.setLog(url);
        Map<String, String> headers = new HashMap<>();
        headers.put("SECAuthorization", token);
        // Role 1 is sent as Teacher; any other value, including the stored default 0, is sent as
        // Student.
        headers.put("UserType", role ==1? "Teacher" : "Student");
        headers.put("Accept", "application/json");

        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        ToastUtils.setLog("题库返回数据： " + jsonObject.toString());
                        // Ends the pull animation whether or not the body holds items, so a pull
                        // that returns nothing does not leave the list stuck refreshing.
                        tk_collect_listView.onRefreshComplete();
                        if (jsonObject != null) {
                            // The page count is stored but not checked before a pull-up.
                            pageSize = jsonObject.optInt("total_pages");
                            JSONArray arrays = jsonObject.optJSONArray("entities");
                            if (arrays != null) {
                                for (int i = 0; i < arrays.length(); i++) {
                                    JSONObject jObject = arrays.optJSONObject(i);
                                    // The opt getters give 0 or an empty string for missing
                                    // fields, so a partial entry still becomes an item instead of
                                    // stopping the loop.
                                    int id = jObject.optInt("id");
                                    String content_url = jObject.optString("content_url");
                                    String filename = jObject.optString("filename");
                                    String sharer = jObject.optString("sharer");
                                    int downloads = jObject.optInt("downloads");
                                    int collections = jObject.optInt("collections");
                                    int watches = jObject.optInt("watches");
                                    int stars = jObject.optInt("stars");
                                    String upload_at = jObject.optString("upload_at");
                                    int is_collection = jObject.optInt("is_collection");

                                    TkItem item = new TkItem();
                                    item.id = id;
                                    item.tkImage = content_url;
                                    item.tkTitle = filename;
                                    item.tkShare = sharer;
                                    item.downCount = downloads;
                                    item.storeCount = collections;
                                    item.browseCount = watches;
                                    item.scoreCount = stars;
                                    item.upTime = upload_at;
                                    item.is_collection = is_collection;

                                    // Items are appended and never replaced here; only a pull-down
                                    // clears the list first, so pulling up adds the next page.
                                    tkClasses.add(item);
                                }
                            }

                            // Sent even when entities is missing, so the pull modes are enabled
                            // after any successful reply.
                            mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Re-enables both pull directions so the user can retry, including when
                        // the very first request fails.
                        tk_collect_listView.onRefreshComplete();
                        tk_collect_listView.setMode(PullToRefreshBase.Mode.BOTH);
                        // Undoes the increment of a failed pull-up so the next pull-up asks for
                        // the same page again: page 3 failing goes back to 2, and the next pull-up
                        // requests 3. Page 1 is never lowered.
                        if (page > 1) {
                            page -=1;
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
     * Handles REFRESH_LIST_TAG posted from the response callback; any other message code is
     * ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_LIST_TAG:
                    tkCollectAdapter.notifyDataSetChanged();

                    // From now on both pull directions are enabled.
                    tk_collect_listView.setMode(PullToRefreshBase.Mode.BOTH);

                    break;
                default:
                    break;
            }
        };
    };

    private static final int REFRESH_LIST_TAG = 1;

    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            //下拉刷新
            tkClasses.clear();// 清空list
            // Redraws the now empty list before asking for page 1, so the reply replaces what was
            // shown rather than extending it.
            tkCollectAdapter.notifyDataSetChanged();
            page = 1;//初始化页数
            GetTkCollectListData();// 开启网络请求
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 上拉加载
            page++;
            GetTkCollectListData();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intentTkClassDetail = new Intent(mContext, TkClassDetailPage.class);
            // Subtracts one from the clicked position, so position 1 selects the first item of
            // tkClasses; the chosen item is passed to the detail page as the tkItems extra.
            intentTkClassDetail.putExtra("tkItems", tkClasses.get(position - 1));
            startActivity(intentTkClassDetail);
        }
    };
}
