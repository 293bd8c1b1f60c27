/*
 * Address picker with three linked wheels. In onCreate, city.json is parsed once into a province
 * list and two name maps; each wheel's change listener refills the list below it from those maps
 * and resets the lower wheels to their first item. strProvince, strCity and strArea track the
 * selection and are what confirm hands to OnAddressCListener. They are read to position the wheels
 * only in onCreate, so setAddress must come before show().
 */
package com.welnelia.tfanaizhong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.WheelTextAdapter;
import com.welnelia.tfanaizhong.view.OnWheelChangedListener;
import com.welnelia.tfanaizhong.view.OnWheelScrollListener;
import com.welnelia.tfanaizhong.view.WheelView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog with three wheels (province, city, area) filled from assets/city.json, that reports the
 * chosen names to OnAddressCListener when the confirm button is pressed.
 */
public class ChangeAddressDialog extends Dialog implements
		android.view.View.OnClickListener {

	public ChangeAddressDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
	}

	private WheelView wvProvince, wvCitys, wvArea;

	private View lyChangeAddress, lyChangeAddressChild;
	private TextView btnSure, btnCancel;

	private OnAddressCListener onAddressCListener;
	private Context context;

	/**
	 * Starting selection; setAddress overwrites it and the change listeners keep it in step with
	 * the wheels.
	 */
	private String strProvince = "广东";
	private String strCity = "深圳";
	private String strArea = "南山区";

	/**
	 * Backing lists of the wheel adapters; arrCitys and arrAreas are cleared and refilled in place
	 * whenever the wheel above them changes.
	 */
	private ArrayList<String> arrProvinces = new ArrayList<String>();
	private ArrayList<String> arrCitys = new ArrayList<String>();
	private ArrayList<String> arrAreas = new ArrayList<String>();

	/** 省 -> 市 */
	private Map<String, String[]> mCitiesDatasMap = new HashMap<String, String[]>();
	/** 市 -> 区 */
	private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();

	private WheelTextAdapter provinceAdapter;
	private WheelTextAdapter cityAdapter;
	private WheelTextAdapter areaAdapter;

	/**
	 * Largest and smallest text sizes passed to every WheelTextAdapter.
	 */
	private int maxsize = 24;
	private int minsize = 14;

	/**
	 * Parsed JSON, held only from initJsonData until initDatas finishes and clears it.
	 */
	private JSONObject mJsonObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_myinfo_changeaddress);

		wvProvince = (WheelView) findViewById(R.id.wv_address_province);
		wvCitys = (WheelView) findViewById(R.id.wv_address_city);
		wvArea = (WheelView) findViewById(R.id.wv_address_area);

		lyChangeAddress = (View) findViewById(R.id.ly_myinfo_changeaddress);
		lyChangeAddressChild = (View) findViewById(R.id.ly_myinfo_changeaddress_child);

		btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
		btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);

		lyChangeAddress.setOnClickListener(this);
		lyChangeAddressChild.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// initJsonData must run before initDatas, which reads mJsonObj, and both must finish
		// before the adapters below read the filled lists.
		initJsonData();
		initDatas();

		// getXxxItem falls back to the first item for names missing from the data, so each lookup
		// below uses a name that exists.
		provinceAdapter = new WheelTextAdapter(context, arrProvinces,
				getProvinceItem(strProvince), maxsize, minsize);
		wvProvince.setVisibleItems(5);
		wvProvince.setViewAdapter(provinceAdapter);
		wvProvince.setCurrentItem(getProvinceItem(strProvince));

		// The city list must be filled before cityAdapter and getCityItem read it; the area list
		// below follows the same order.
		initCitys(mCitiesDatasMap.get(strProvince));
		cityAdapter = new WheelTextAdapter(context, arrCitys,
				getCityItem(strCity), maxsize, minsize);
		wvCitys.setVisibleItems(5);
		wvCitys.setViewAdapter(cityAdapter);
		wvCitys.setCurrentItem(getCityItem(strCity));

		initAreas(mAreaDatasMap.get(strCity));
		areaAdapter = new WheelTextAdapter(context, arrAreas,
				getAreaItem(strArea), maxsize, minsize);
		wvArea.setVisibleItems(5);
		wvArea.setViewAdapter(areaAdapter);
		wvArea.setCurrentItem(getAreaItem(strArea));

		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The name is read back from the adapter at the wheel's current index.
				String currentText = (String) provinceAdapter.getItemText(wheel
						.getCurrentItem());
				strProvince = currentText;
				provinceAdapter.setTextviewSize(currentText);

				// 省变了，市和区回到第一项
				initCitys(mCitiesDatasMap.get(currentText));
				strCity = arrCitys.get(0);
				// A new adapter is built over the refilled list, with selected index 0 to match
				// setCurrentItem(0).
				cityAdapter = new WheelTextAdapter(context, arrCitys, 0,
						maxsize, minsize);
				wvCitys.setViewAdapter(cityAdapter);
				wvCitys.setCurrentItem(0);

				// Uses the just-reset strCity, so the areas shown are those of the new province's
				// first city.
				initAreas(mAreaDatasMap.get(strCity));
				strArea = arrAreas.get(0);
				areaAdapter = new WheelTextAdapter(context, arrAreas, 0,
						maxsize, minsize);
				wvArea.setViewAdapter(areaAdapter);
				wvArea.setCurrentItem(0);
			}
		});

		wvProvince.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) provinceAdapter.getItemText(wheel
						.getCurrentItem());
				provinceAdapter.setTextviewSize(currentText);
			}
		});

		wvCitys.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) cityAdapter.getItemText(wheel
						.getCurrentItem());
				strCity = currentText;
				cityAdapter.setTextviewSize(currentText);

				// 市变了，区回到第一项
				initAreas(mAreaDatasMap.get(currentText));
				strArea = arrAreas.get(0);
				areaAdapter = new WheelTextAdapter(context, arrAreas, 0,
						maxsize, minsize);
				wvArea.setViewAdapter(areaAdapter);
				wvArea.setCurrentItem(0);
			}
		});

		wvCitys.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) cityAdapter.getItemText(wheel
						.getCurrentItem());
				cityAdapter.setTextviewSize(currentText);
			}
		});

		wvArea.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) areaAdapter.getItemText(wheel
						.getCurrentItem());
				strArea = currentText;
				areaAdapter.setTextviewSize(currentText);
			}
		});

		wvArea.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) areaAdapter.getItemText(wheel
						.getCurrentItem());
				areaAdapter.setTextviewSize(currentText);
			}
		});
	}

	/**
	 * 读取 assets/city.json：{"citylist":[{"p":省,"c":[{"n":市,"a":[{"s":区}]}]}]}
	 */
	private void initJsonData() {
		try {
			StringBuilder sb = new StringBuilder();
			// The file is joined line by line into one string; dropping the line breaks is
			// harmless because JSON allows whitespace between tokens.
			InputStream is = context.getAssets().open("city.json");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			mJsonObj = new JSONObject(sb.toString());
		} catch (Exception e) {
			// On failure mJsonObj stays null, so initDatas throws on its first read, catches that,
			// and leaves every list and map empty.
			e.printStackTrace();
		}
	}

	/**
	 * Fills the province list and the province->cities and city->areas maps from mJsonObj.
	 */
	private void initDatas() {
		try {
			// Each province adds its name to arrProvinces and its city names to mCitiesDatasMap;
			// each city adds its area names to mAreaDatasMap.
			JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonP = jsonArray.getJSONObject(i);
				String province = jsonP.getString("p");
				arrProvinces.add(province);

				JSONArray jsonCs = jsonP.getJSONArray("c");
				String[] mCitiesDatas = new String[jsonCs.length()];
				for (int j = 0; j < jsonCs.length(); j++) {
					JSONObject jsonCity = jsonCs.getJSONObject(j);
					String city = jsonCity.getString("n");
					mCitiesDatas[j] = city;

					JSONArray jsonAreas = jsonCity.getJSONArray("a");
					String[] mAreasDatas = new String[jsonAreas.length()];
					for (int k = 0; k < jsonAreas.length(); k++) {
						mAreasDatas[k] = jsonAreas.getJSONObject(k).getString("s");
					}
					// Keyed by city name only, so a city name that appears under two provinces
					// keeps the areas of the last one parsed.
					mAreaDatasMap.put(city, mAreasDatas);
				}
				mCitiesDatasMap.put(province, mCitiesDatas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The JSON tree is dropped once the maps are filled, since only the maps are used
		// afterwards.
		mJsonObj = null;
	}

	/**
	 * Refills arrCitys in place so the list object given to the adapters stays the same; citys is
	 * the array stored in mCitiesDatasMap.
	 */
	private void initCitys(String[] citys) {
		arrCitys.clear();
		for (int i = 0; i < citys.length; i++) {
			arrCitys.add(citys[i]);
		}
	}

	private void initAreas(String[] areas) {
		arrAreas.clear();
		for (int i = 0; i < areas.length; i++) {
			arrAreas.add(areas[i]);
		}
	}

	/**
	 * Receives the selected province, city and area names when confirm is pressed.
	 */
	public interface OnAddressCListener {
		void onClick(String province, String city, String area);
	}

	public void setAddressListener(OnAddressCListener onAddressCListener) {
		this.onAddressCListener = onAddressCListener;
	}

	/**
	 * Confirm passes the current province, city and area to the listener if one is set, then
	 * dismisses; cancel only dismisses. A tap on the inner panel does nothing, a tap outside it
	 * closes the dialog.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnSure) {
			if (null != onAddressCListener) {
				onAddressCListener.onClick(strProvince, strCity, strArea);
			}
		} else if (v == btnCancel) {

		} else if (v == lyChangeAddressChild) {
			return;
		} else {
			dismiss();
		}
		dismiss();
	}

	/**
	 * Returns the index of province in arrProvinces, or 0 (and strProvince becomes the first
	 * province) when it is not found.
	 */
	private int getProvinceItem(String province) {
		// indexOf compares with equals, so a name must match the data's spelling exactly to be
		// found.
		int index = arrProvinces.indexOf(province);
		if (index < 0) {
			strProvince = arrProvinces.get(0);
			index = 0;
		}
		return index;
	}

	/**
	 * Returns the index of city in arrCitys, or 0 (and strCity becomes the first city) when it is
	 * not found.
	 */
	private int getCityItem(String city) {
		int index = arrCitys.indexOf(city);
		if (index < 0) {
			strCity = arrCitys.get(0);
			index = 0;
		}
		return index;
	}

	/**
	 * Returns the index of area in arrAreas, or 0 (and strArea becomes the first area) when it is
	 * not found.
	 */
	private int getAreaItem(String area) {
		int index = arrAreas.indexOf(area);
		if (index < 0) {
			strArea = arrAreas.get(0);
			index = 0;
		}
		return index;
	}

	/**
	 * Null or empty arguments keep the current value, so setAddress(null, "深圳", null) changes only
	 * the city.
	 */
	public void setAddress(String province, String city, String area) {
		if (province != null && province.length() > 0) {
			strProvince = province;
		}
		if (city != null && city.length() > 0) {
			strCity = city;
		}
		if (area != null && area.length() > 0) {
			strArea = area;
		}
	}
}
