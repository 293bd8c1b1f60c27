/*
 * Repair request form built on BaseAddPage. The location and description come from the base
 * inputs, and an auditor is chosen from a list loaded from the server. The list is fetched once
 * when the view is built. If it is still empty when the auditor button is tapped, it is fetched
 * again behind a loading dialog, and the open list dialog is refreshed when the data arrives.
 * Submission is refused until location, description and auditor are all set.
 */
package com.welnelia.tfanaizhong.act.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.base.BaseAddPage;
import com.welnelia.tfanaizhong.bean.ListItem;
import com.welnelia.tfanaizhong.dialog.CustomListDialog;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报修提交：地点、描述、审核人、照片
 */
public class RepairsAddPage extends BaseAddPage {
	//审核人按钮
	private RelativeLayout auditBtn;
	private TextView auditTv;
	private CustomListDialog leadDialog;
	//审核人列表
	private List<ListItem> leads = new ArrayList<ListItem>();
	/**
	 * Set by the dialog's item callback and null until the user picks an auditor; refusal checks
	 * it before fields reads its id.
	 */
	private ListItem leadItem;
	//审核人对话框已打开、等待数据
	private boolean isLead;

	public RepairsAddPage() {
		// Photos are stored under /welnelia/image/repairs/, and a successful submit sends the
		// repairs broadcast.
		super("repairs", WelneLia.REPAIRS_LIST_URL, WelneLia.BROADCAST_REPAIRS_TAG);
	}

	@Override
	public int setLayoutResId() {
		return R.layout.act_repairs_add_page;
	}

	@Override
	public void initView() {
		super.initView();
		auditBtn = (RelativeLayout) findViewById(R.id.repairsAudit_rl);
		auditBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomListDialog.createDialog();
				leadDialog.setOnItemOnClickListener(new CustomListDialog.OnItemOnClickListener() {

					@Override
					public void getCurrentItem(ListItem item) {
						leadItem = item;
						auditTv.setText(item.name);
					}
				});
				// 列表为空时重新获取，返回后刷新已打开的对话框
				if (leads.size() == 0) {
					// Marks that the list dialog needs setDatas when this fetch returns; the fetch
					// started in initView leaves this flag false.
					isLead = true;
					mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
					GETLeadData();
				}
			}
		});
		auditTv = (TextView) findViewById(R.id.repairsAudit_tv);

		// The request is asynchronous, so this returns before leadDialog is created below; the
		// response updates only leads unless isLead is set.
		GETLeadData();

		leadDialog = new CustomListDialog(mContext, leads);
	}

	@Override
	protected String refusal() {
		if (TextUtils.isEmpty(title_Str)) {
			return "抱歉，请填写报修地点";
		} else if (TextUtils.isEmpty(info_Str)) {
			return "抱歉，请填写报修描述";
		} else if (leadItem == null) {
			return "抱歉，请选择审核人";
		}
		return null;
	}

	@Override
	protected Map<String, String> fields() {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("repair[location]", title_Str);
		fields.put("repair[description]", info_Str);
		// leadItem is non-null here because commit calls fields only after refusal returns null.
		fields.put("repair[duty_id]", leadItem.id + "");
		return fields;
	}

	/**
	 * 获取审核人列表
	 */
	private void GETLeadData() {
		String url = WelneLia.VACATE_AUDIT_URL + schoolId + "/audit_teachers";
		ToastUtils.setLog(url);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		// role 1 is sent as Teacher and any other value as Student, the same rule the base upload
		// uses.
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					public void onResponse(String response) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(response.toString());
						if (response != null) {
							JSONArray array = null;
							try {
								array = new JSONArray(response);
							} catch (JSONException e) {
								e.printStackTrace();
								// A body that is not a JSON array leaves the previous list and the
								// isLead flag unchanged.
								return;
							}
							leads.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);
								// optInt and optString fall back to 0 and an empty string when a
								// key is missing, so an entry without realname is still listed,
								// with an empty name.
								int id = object.optInt("id");
								String name = object.optString("realname");
								ListItem item = new ListItem();
								item.id = id;
								item.name = name;
								leads.add(item);
							}
							// After a failed request isLead stays true, so the next successful
							// fetch still refreshes the dialog.
							if (isLead) {
								isLead = false;
								leadDialog.setDatas(leads);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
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
}
