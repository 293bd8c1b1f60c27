/*
 * Shows one credit-shop product and lets the user redeem it in two server steps. initView reads
 * the serialized "bean" extra, and getDetailsData fetches that product by id to fill the views,
 * load its web page and store product_id. Confirming the submit dialog calls getCardOrder, which
 * POSTs a one-item order for product_id. Its order_id goes through mHandler to getCreditToOrder,
 * and that reply's message is shown in a custom centered toast. product_id stays 0 until the
 * details reply arrives, and every request sends the same three headers built from the inherited
 * token and role.
 */
package com.welnelia.tfanaizhong.act.page;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.BeanItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.utils.ToolUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爱币详情页面
 */
public class BeanDetailsPage extends BaseActPage {

	private NavigationBarView headView;
	private BeanItem beanItem;
	private TextView dhcount_details, marketprice_details, zdcount_details,
			title_details;
	private ImageView imageView;
	private WebView webView;
	private Button applyfor_submit;
	/**
	 * Message codes for mHandler: CARD_ORDER_SUCCESS follows a placed order, CREDIT_ORDER_SUCCESS
	 * follows the credit request reply.
	 */
	private static final int CARD_ORDER_SUCCESS = 1;
	private static final int CREDIT_ORDER_SUCCESS = 2;
	/**
	 * product_id comes from the details reply and order_id from the order reply; each is read by
	 * the next request in the chain.
	 */
	private int product_id, order_id;
	/**
	 * Server text from the credit request, stored here so the handler can show it.
	 */
	private String message;

	/**
	 * Drives the second half of redemption: an order id starts the credit request, and the credit
	 * reply shows the result toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CARD_ORDER_SUCCESS:
				Toast.makeText(mContext, "兑换中", Toast.LENGTH_SHORT).show();
				// order_id has already been set by getCardOrder's success branch or its 201 branch
				// before this message is sent.
				getCreditToOrder(order_id);
				break;
			case CREDIT_ORDER_SUCCESS:
				// Builds the toast from custom_show_page_dialog, with the cancel icon and the
				// stored message in its image and text views, instead of a plain text toast.
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(
						R.layout.custom_show_page_dialog, null);
				ImageView iv = (ImageView) layout.findViewById(R.id.imageView1);
				iv.setImageResource(R.drawable.icon_edittext_cancel);
				TextView tv = (TextView) layout.findViewById(R.id.textView1);
				ToastUtils.setLog("222  --->>" + message);
				tv.setText(message);

				Toast toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();
				break;

			default:
				break;
			}
		};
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

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.applyfor_submit:
				// Asks for confirmation first; only the positive button starts the order, and the
				// negative button just closes the dialog.
				Dialog alertDialog = new AlertDialog.Builder(
						BeanDetailsPage.this)
						.setMessage("您确定现在兑换吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										getCardOrder();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).create();
				alertDialog.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int setLayoutResId() {
		return R.layout.act_bean_details_page;
	}

	@Override
	public void initView() {
		super.initView();
		// The caller must put a BeanItem under "bean"; its id selects the product to load.
		beanItem = (BeanItem) getIntent().getSerializableExtra("bean");
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

		imageView = (ImageView) findViewById(R.id.imageView);
		title_details = (TextView) findViewById(R.id.title_details);
		title_details.setTextColor(Color.rgb(25, 180, 219));
		zdcount_details = (TextView) findViewById(R.id.zdcount_details);
		zdcount_details.setTextColor(Color.rgb(255, 153, 67));
		marketprice_details = (TextView) findViewById(R.id.marketprice_details);
		dhcount_details = (TextView) findViewById(R.id.dhcount_details);

		webView = (WebView) findViewById(R.id.webView);
		applyfor_submit = (Button) findViewById(R.id.applyfor_submit);
		applyfor_submit.setOnClickListener(onClickListener);
		ToastUtils.setLog("" + beanItem.id);
		getDetailsData(beanItem.id + "");
	}

	/**
	 * Loads one product by id with a GET and fills the page; the same id also builds the path of
	 * the page loaded into webView.
	 */
	private void getDetailsData(final String id) {
		String url = "https://www.school-app.example/credit_shop/api/products/" + id;
		ToastUtils.setLog(url);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		// role 1 is sent as "Teacher", and any other value as "Student".
		headers.put("UserType", role == 1 ? "Teacher"
				: "Student");
		headers.put("Accept", "application/json");
		JsonObjectRequest objectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog("000000---->" + jsonObject.toString());
						if (jsonObject != null) {
							// Fields come from the nested "product" object; optInt gives 0 for a
							// missing field, so an absent price shows as 0.
							JSONObject jObject = jsonObject
									.optJSONObject("product");
							// Kept for getCardOrder, which puts it into the order body.
							product_id = jObject.optInt("id");
							int market_price = jObject.optInt("market_price");
							jObject.optJSONArray("product_imgs");
							// The image path in the reply is relative, so it is prefixed with the
							// API host before loading, with buyholder as the placeholder.
							String img = "https://www.school-app.example"
									+ jObject.optString("img");
							String name = jObject.optString("name");
							int credit = jObject.optInt("credit");
							int storage = jObject.optInt("storage");
							ImageLoadingUtils.setImageCacheUrl(img, imageView,
									R.drawable.buyholder);
							title_details.setText(name);
							zdcount_details.setText(credit + "");
							// The whole-number price gets a literal ".0" appended, e.g.
							// market_price 120 shows as "市场价: ¥120.0".
							marketprice_details.setText("市场价: ¥" + market_price
									+ ".0");
							dhcount_details.setText("兑换数量 " + storage);
							WebSettings settings = webView.getSettings();
							// With JavaScript enabled and a WebViewClient set, the description
							// page runs its scripts and its links open inside this WebView.
							settings.setJavaScriptEnabled(true);
							webView.setWebChromeClient(new WebChromeClient());
							webView.setWebViewClient(new WebViewClient());
							webView.loadUrl("https://www.school-app.example"
									+ "/mobile/shop/products/" + id);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils
								.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			// Volley asks for headers when it sends the request, so the map prepared above is
			// returned as is.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(objectRequest);

	}

	/**
	 * Places an order for one unit of the loaded product and, on success, passes the returned
	 * order_id on through mHandler.
	 */
	private void getCardOrder() {
		String url = "https://www.school-app.example"
				+ "/credit_shop/api/credit_shops/add_cart_to_order";
		ToastUtils.setLog(url);
		JSONObject object = new JSONObject();
		JSONObject orders = new JSONObject();
		JSONObject order_items_attributes = new JSONObject();
		JSONObject oObject = new JSONObject();
		JSONObject receivers_attributes = new JSONObject();
		try {
			// Without a stored "userAddress" the user is sent to AccountAboutAddress and no
			// request is made; the order is built only when an address exists.
			if (TextUtils.isEmpty((CharSequence) SharePreferencesUtils.getData(
					mContext, "userAddress", ""))) {
				ToolUtils.gotoIntent(BeanDetailsPage.this,
						AccountAboutAddress.class);
				return;
			} else {
				// The body nests as orders → order_items_attributes → "0" → {count "1",
				// product_id}, next to receiver_id and receivers_attributes; e.g. product 42 gives
				// {"count":"1","product_id":42} under key "0".
				oObject.put("count", "1");
				oObject.put("product_id", product_id);
				order_items_attributes.put("0", oObject);

				// Receiver address, name and phone come from the values stored under
				// "userAddress", "userName" and "userPhone".
				receivers_attributes
						.put("address",
								SharePreferencesUtils.getData(mContext,
										"userAddress", ""));
				receivers_attributes.put("id", "1");
				receivers_attributes.put("name",
						SharePreferencesUtils.getData(mContext,
								"userName", ""));
				receivers_attributes.put("phone",
						SharePreferencesUtils.getData(mContext,
								"userPhone", ""));
				receivers_attributes.put("provider_id", "123");

				orders.put("node", "留言");
				orders.put("order_items_attributes", order_items_attributes);
				orders.put("receiver_id", "1");
				orders.put("receivers_attributes", receivers_attributes);
				object.put("orders", orders);
				ToastUtils.setLog("7777 -->" + object.toString());
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher"
				: "Student");
		headers.put("Accept", "application/json");
		JsonObjectRequest objectRequest = new JsonObjectRequest(Method.POST,
				url, object, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(jsonObject.toString());
						// optInt yields 0 when the reply lacks order_id, and that value is still
						// passed on to the credit request.
						order_id = jsonObject.optInt("order_id");
						mHandler.sendEmptyMessage(CARD_ORDER_SUCCESS);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// A reply that reaches the error listener with status 201 still counts as
						// a placed order: its body is decoded as UTF-8 and parsed for order_id,
						// then continues like the success branch.
						if (volleyError.networkResponse != null
								&& volleyError.networkResponse.statusCode == 201) {
							byte[] htmlBodyBytes = volleyError.networkResponse.data;
							try {
								String result = new String(htmlBodyBytes,
										"UTF-8");
								try {
									JSONObject obj = new JSONObject(result);
									// getInt throws when order_id is absent, which leads to the
									// failure toast below.
									order_id = obj.getInt("order_id");
									ToastUtils.setLog(obj.toString());
									mHandler.sendEmptyMessage(CARD_ORDER_SUCCESS);
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtils.setToast(mContext,
											R.string.server_fail_txt);
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							// Any other error, including one with no network response, shows the
							// generic server failure text.
							ToastUtils.setToast(mContext,
									R.string.server_fail_txt);
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(objectRequest);
	}

	/**
	 * Asks the server to apply credit to the given order; the reply's "message" is stored and then
	 * shown by mHandler.
	 */
	private void getCreditToOrder(int id) {
		String url = "https://www.school-app.example/credit_shop/api/orders/" + id
				+ "/get_credit_to_order";
		ToastUtils.setLog(url);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher"
				: "Student");
		headers.put("Accept", "application/json");
		JsonObjectRequest objectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog("9999  --->>" + jsonObject.toString());
						if (jsonObject != null) {
							// optString does not throw when "message" is missing, so the toast is
							// still shown.
							message = jsonObject.optString("message");
							ToastUtils.setLog("111  --->>" + message);
							mHandler.sendEmptyMessage(CREDIT_ORDER_SUCCESS);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils
								.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(objectRequest);
	}
}
