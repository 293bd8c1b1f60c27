/*
 * Shows one courseware item passed in through the Intent, and fetches its page images from the
 * server. initView reads the KjItem, fills the views with its counts, rating, upload time and
 * collect state, and binds an adapter to the shared images list. initDatas then starts the browse
 * request; its reply fills images and signals mHandler to refresh the adapter. Clicking the
 * collect area flips the icon and label at once and posts a collect request, and a successful
 * reply makes mHandler send a broadcast. Both requests send the token and role headers from the
 * base page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.ImageAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ImageItem;
import com.welnelia.tfanaizhong.bean.KjItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.CustomListView;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 课件详情
 */
public class KjClassDetailPage extends BaseActPage implements View.OnClickListener{

	/**
	 * Shows one row per entry in images, through imageAdapter.
	 */
	private CustomListView class_details_listView;//课件图片listview
	private ImageAdapter imageAdapter;
	private LinearLayout kjclass_details_layout;
	private TextView kjclass_details_collect,kjclass_details_brower,kjclass_details_download,kjclass_details_sharer,kjclass_details_title
			,kjclass_details_score,kjclass_details_time,kjclass_details_txcollect;
	private RatingBar ratingBar_kjclass_details;
	private ImageView kjclass_details_image;
	private ImageLoader mImageLoader;
	private KjItem kjItem;
	/**
	 * Filled by the browse response and handed to the adapter; entries are only appended here,
	 * never cleared.
	 */
	private List<ImageItem> images = new ArrayList<>();
	//收藏
	private static final int KJ_COLLECT_TAG = 1;
	//课件图片
	private static final int KJ_DETAILS_TAG = 2;
	/**
	 * Built with the no-argument constructor while the page is created, so its messages run on the
	 * main thread. KJ_COLLECT_TAG announces a finished collect change with a broadcast, and
	 * KJ_DETAILS_TAG pushes images into the adapter and redraws the list.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KJ_COLLECT_TAG:
				Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.KJcollect");
				sendBroadcast(intent);
				break;
			case KJ_DETAILS_TAG:
				imageAdapter.setList(images);;
				imageAdapter.notifyDataSetChanged();;
				break;
			}
		};
	};


	private NavigationBarView headView;


	@Override
	public int setLayoutResId() {
		return R.layout.kjclass_details;
	}

	@Override
	public void initView() {
		super.initView();

		// The caller must put a KjItem under "kjItems", because every later step reads it
		// directly.
		kjItem = (KjItem) getIntent().getSerializableExtra("kjItems");
		// Loader configured with a count of 3 and FIFO task order, and shared with the adapter.
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.FIFO);

		headView = (NavigationBarView) findViewById(R.id.navBarView);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

		kjclass_details_title = (TextView) findViewById(R.id.kjclass_details_title);
		kjclass_details_sharer = (TextView) findViewById(R.id.kjclass_details_sharer);	
		kjclass_details_download = (TextView) findViewById(R.id.kjclass_details_download);	
		kjclass_details_collect = (TextView) findViewById(R.id.kjclass_details_collect);	
		kjclass_details_brower = (TextView) findViewById(R.id.kjclass_details_brower);
		ratingBar_kjclass_details = (RatingBar) findViewById(R.id.ratingBar_kjclass_details);
		kjclass_details_score = (TextView) findViewById(R.id.kjclass_details_score);
		kjclass_details_time = (TextView) findViewById(R.id.kjclass_details_time);
		class_details_listView = (CustomListView) findViewById(R.id.class_details_listView);
		kjclass_details_layout = (LinearLayout) findViewById(R.id.kjclass_details_layout);
		kjclass_details_image = (ImageView) findViewById(R.id.kjclass_details_image);
		kjclass_details_txcollect = (TextView) findViewById(R.id.kjclass_details_txcollect);

		kjclass_details_layout.setOnClickListener(this);
		//加载数据
		kjclass_details_title.setText(kjItem.kjTitle);
		kjclass_details_sharer.setText(kjItem.kjShare);
		kjclass_details_download.setText(kjItem.downCount+"");
		kjclass_details_collect.setText(kjItem.storeCount+"");
		kjclass_details_brower.setText(kjItem.browseCount+"");
		ratingBar_kjclass_details.setRating(kjItem.scoreCount);
		kjclass_details_time.setText(kjItem.upTime);
		// A score of 0 means no ratings yet, so the bar is hidden and the text "暂无评价" is shown
		// instead; any other score stays on the bar.
		if (kjItem.scoreCount==0) {
			ratingBar_kjclass_details.setVisibility(View.GONE);
			kjclass_details_score.setVisibility(View.VISIBLE);
			kjclass_details_score.setText("暂无评价");
		}else{
			ratingBar_kjclass_details.setRating(kjItem.scoreCount);
		}

		// The adapter starts with the still-empty images list, and rows appear only after the
		// browse response triggers KJ_DETAILS_TAG.
		imageAdapter = new ImageAdapter(mContext, images, mImageLoader);
		class_details_listView.setAdapter(imageAdapter);

		// An is_collection of 0 means not collected, so the button offers "收藏"; any other value
		// shows the selected icon and "取消收藏". onClick later reads this label as the current state.
		if (kjItem.is_collection==0) {
			kjclass_details_image.setImageResource(R.drawable.collect_nor);
			kjclass_details_txcollect.setText("收藏");
		}else{
			kjclass_details_image.setImageResource(R.drawable.collect_sel);
			kjclass_details_txcollect.setText("取消收藏");
		}

	}

	@Override
	public void initDatas() {
		// The dialog created here is dismissed in either callback of the browse request.
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		GetKjDetailsListData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kjclass_details_layout:
			// The label text is the only record of the collected state, and "收藏" means not
			// collected now. Both branches flip the icon and label before the server answers, then
			// send the same POST, so the request itself carries no direction.
			if ("收藏".equals(kjclass_details_txcollect.getText().toString())) {
				ToastUtils.setLog("收藏============");
				kjclass_details_image.setImageResource(R.drawable.collect_sel);
				kjclass_details_txcollect.setText("取消收藏");
				getKjCollectsResponse();
			}else{
				ToastUtils.setLog("取消收藏============");
				kjclass_details_image.setImageResource(R.drawable.collect_nor);
				kjclass_details_txcollect.setText("收藏");
				getKjCollectsResponse();
			}
			break;
		}// end of switch
	}
	
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
        
        @Override
        public void onRightClickListener() {
        }
        
        @Override
        public void onLeftClickListener() {
        	KjClassDetailPage.this.finish();
        }
    };

	/**
	 * Desc: 课件收藏-取消
	 */
	private void getKjCollectsResponse(){
		//请求头
		final Map<String, String> headers = new HashMap<String, String>(); 
		// Token and role come from the base page; role 1 sends "Teacher" and any other value sends
		// "Student".
		headers.put("SECAuthorization", token); 
		headers.put("UserType", role == 1 ? ("Teacher") : ("Student"));
		headers.put("Accept", "application/json");
		//body
		JSONObject json = new JSONObject();
		// The body carries the item id, which is also in the path. If put fails, the error is only
		// printed and the request still goes out with an empty JSON object.
		try {
			json.put("course_ware_id", kjItem.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//请求
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, 
        		"https://www.edu-portal.example/api/v2/course_ware/"+kjItem.id+"/collect",json,
        		new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject jsonObject) {
		            	if (mDialog!=null) {
							mDialog.dismiss();
						}
		            	ToastUtils.setLog("课件收藏接口返回 ===== " + jsonObject.toString());
						// Only a status of "successed" shows the server message and triggers the
						// broadcast; other replies are just logged.
						if (null != jsonObject) {
							String status = jsonObject.optString("status");
							String message = jsonObject.optString("message");
							if ("successed".equals(status)) {
								ToastUtils.setToast(mContext, message);
								mHandler.sendEmptyMessage(KJ_COLLECT_TAG);
							}
						}
		            }
         },
         new Response.ErrorListener() {
         	@Override
         	public void onErrorResponse(VolleyError volleyError) {
         		if (mDialog!=null) {
    				mDialog.dismiss();
    			}
         		// A reply with status 200 or 201 that reaches this error path is parsed here. With
         		// status "successed" it is handled like onResponse, and any other status shows the
         		// generic failure toast. A body that is not JSON shows nothing, and no response or
         		// another status code shows the failure toast.
         		if (volleyError.networkResponse != null && (volleyError.networkResponse.statusCode==201 ||
        				volleyError.networkResponse.statusCode==200)) {
     				byte[] htmlBodyBytes = volleyError.networkResponse.data;
     				// Decoded with the platform default charset.
     				String result = new String(htmlBodyBytes);
     				ToastUtils.setLog("课件收藏接口返回 ++++  "+result);
     				JSONObject jsonObject = null;
     				try {
     					 jsonObject = new JSONObject(result);
     				} catch (JSONException e) {
     					e.printStackTrace();
     				}
					if (null != jsonObject) {
						String status = jsonObject.optString("status");
						String message = jsonObject.optString("message");
						if ("successed".equals(status)) {
							ToastUtils.setToast(mContext, message);
							mHandler.sendEmptyMessage(KJ_COLLECT_TAG);
						}else{
							ToastUtils.setToast(mContext, R.string.server_fail_txt);
						}
					}
     			}else{
             		ToastUtils.setToast(mContext, R.string.server_fail_txt);
     			}
         	}
         	}) {
		 	// Volley asks for headers when it sends the request, and returning the prepared map
		 	// attaches the token, role and Accept headers.
		 	@Override  
	        public Map<String, String> getHeaders() throws AuthFailureError {
	            return headers;  
	        }
        };
		mRequestQueue.add(request);
	}


	/**
	 * Desc: 课件详情列表,课件浏览
	 */
	private void GetKjDetailsListData() {
		// The browse endpoint is keyed by the item id, so kjItem must already be set by initView.
		String url = "https://www.edu-portal.example/api/v2/course_ware/"+kjItem.id+"/browse";
		ToastUtils.setLog("课件浏览接口："+"====   "+url);
		//请求头
		final Map<String, String> headers = new HashMap<String, String>(); 
		headers.put("SECAuthorization", token); 
		headers.put("UserType", role == 1 ? ("Teacher") : ("Student"));
		headers.put("Accept", "application/json");
		//请求
		JsonObjectRequest request = new JsonObjectRequest(url, null,
         new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
            	if (mDialog!=null) {
					mDialog.dismiss();
				}
            	ToastUtils.setLog("课件浏览接口11："+"====   "+jsonObject.toString());
				if (null != jsonObject) {
						// "images" is read as an array of strings, and each entry becomes one
						// ImageItem; for example, two entries add two rows. A missing array adds
						// nothing, but the refresh message is still sent.
						JSONArray array = jsonObject.optJSONArray("images");
						if (array!=null) {
							for (int i = 0; i < array.length(); i++) {
								String urlString = array.optString(i);
								ImageItem item = new ImageItem();
								item.image = urlString;
								images.add(item);
							}
						}
						ToastUtils.setLog("课件浏览接口22："+"====   "+images.toString());
						//发送到Handler
						mHandler.sendEmptyMessage(KJ_DETAILS_TAG);
				}
            }
         },
         new Response.ErrorListener() {
         	@Override
         	public void onErrorResponse(VolleyError volleyError) {
         		if (mDialog!=null) {
    				mDialog.dismiss();
    			}
         		// Any failure, including a timeout, only dismisses the dialog and shows the
         		// generic failure toast, and the list stays empty.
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

}
