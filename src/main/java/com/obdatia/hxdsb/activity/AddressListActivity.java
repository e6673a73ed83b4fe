/*
 * Lists the user's addresses: an optional current location passed in by the intent, followed by
 * entries read from a private file, or five default entries when that file yields nothing. Tapping
 * a row with a location returns its coordinates and title to the caller. A row that can be edited
 * can be switched into an edit layout, where typing fetches place suggestions. Commit posts every
 * row's description to the server and copies the returned coordinates back by tag. It then saves
 * the list and redraws it. The rows' state lives in the shared Address objects in list, and
 * constuctContainer rebuilds every view from them after each change.
 */
package com.obdatia.hxdsb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.util.AppUtils;
import com.obdatia.hxdsb.vo.Address;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements
		View.OnClickListener{
	/**
	 * Maps an address tag to the fallback title used when a tagged entry's title is blank; the
	 * keys match the tags created in getAddressList.
	 */
	private static Map<String, String> defaultTitles = new HashMap<String, String>();
	static {
		defaultTitles.put("myHome", "我的家");
		defaultTitles.put("myCompany", "我的公司");
		defaultTitles.put("myNewLactionFirst", "新地址1");
		defaultTitles.put("myNewLocationSecond", "新地址2");
		defaultTitles.put("myNewLocationThird", "新地址3");
	}
	
	/**
	 * Rows in display order: the current-location row first when present, then the stored
	 * addresses.
	 */
	private ArrayList<Address> list = null;
	private ImageButton btnBack;
	private LinearLayout container;
	private Button btnCommit;
	private ProgressDialog pd = null;
	private static final String ADDRESS_INFO = "addressInfo";
	private double latitude;
	private double longtitude;
	private String currentDesc;
	/**
	 * Held by reference so that getMyAddresses can leave this row out of the upload and the saved
	 * file.
	 */
	private Address currentAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentDesc = getIntent().getStringExtra("current_address");
		// Missing coordinate extras default to 0.
		longtitude = getIntent().getDoubleExtra("longtitude", 0);
		latitude = getIntent().getDoubleExtra("latitude", 0);
		
		list = new ArrayList<Address>();
		// With no current_address extra there is no current-location row; when there is one, it is
		// built with canEdit false, so it can be picked but not edited.
		if(TextUtils.isEmpty(currentDesc)){
			currentAddress = null;
		}else{
			currentAddress = new Address("我的当前地址", currentDesc, false, longtitude, latitude); 
			list.add(currentAddress);
		}
		
		// getAddressList always returns a list, falling back to five defaults.
		list.addAll(getAddressList());
		initView();
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		container = (LinearLayout) findViewById(R.id.container);
		btnCommit = (Button) findViewById(R.id.btn_commit);
		// Commit stays hidden until constuctContainer finds a row in editing mode.
		btnCommit.setVisibility(View.GONE);
		btnBack.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		constuctContainer();
	}

	private void constuctContainer() {
		// Every call discards and rebuilds all row views, so any state must live in the Address
		// objects, not in the views.
		container.removeAllViews();
		// Stays true only if no row is editing; one editing row makes the commit button visible.
		boolean convert = true;
		for(final Address address : list){
			// For a tagged entry with a blank title, the title comes from defaultTitles; an
			// unknown tag makes the title null.
			if (address.getTag() != null
					&& (TextUtils.isEmpty(address.getTitle()) || TextUtils
							.isEmpty(address.getTitle().trim()))) {
				address.setTitle(defaultTitles.get(address.getTag()));
			}
			// A blank description becomes the placeholder, which the row click handler below
			// treats as "no location set".
			if (TextUtils.isEmpty(address.getDesc()) || TextUtils.isEmpty(address.getDesc().trim())) {
				address.setDesc("未设置");
			}
			View convertView = makeView(R.layout.address_item);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView desc = (TextView) convertView.findViewById(R.id.desc);
			Button btnSetting = (Button) convertView
					.findViewById(R.id.btn_setting);
			RelativeLayout normalLine = (RelativeLayout) convertView
					.findViewById(R.id.normal_line);
			LinearLayout editLine = (LinearLayout) convertView
					.findViewById(R.id.edit_line);
			final EditText editTitle = (EditText) convertView
					.findViewById(R.id.edit_title);
			final AutoCompleteTextView editDesc = (AutoCompleteTextView) convertView
					.findViewById(R.id.edit_desc);
			final ImageButton btnCancel1 = (ImageButton) convertView.findViewById(R.id.btn_cancel1);
			final ImageButton btnCancel2 = (ImageButton) convertView.findViewById(R.id.btn_cancel2);
			btnCancel2.setVisibility(View.VISIBLE);
			if (address.isEditing()) {
				convert = false;
				normalLine.setVisibility(View.GONE);
				editLine.setVisibility(View.VISIBLE);
				editTitle.setText(address.getTitle());
				// The old description is shown only as a hint, so the field starts empty and the
				// user types a new value.
				editDesc.setHint(address.getDesc());				
				btnCancel1.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						editTitle.getEditableText().clear();						
					}
				});
				btnCancel2.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						editDesc.getEditableText().clear();						
					}
				});
				editTitle.addTextChangedListener(new TextWatcher() {					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {					
						
					}					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {						
						
					}					
					@Override
					public void afterTextChanged(Editable s) {
						// The watchers write straight into the Address, so upAddress reads the
						// edited values from the list without touching the views.
						address.setTitle(s.toString());						
					}
				});				
				editDesc.addTextChangedListener(new TextWatcher() {					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {					
						
					}					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {						
						
					}					
					@Override
					public void afterTextChanged(Editable s) {
						address.setDesc(s.toString());
						// Each text change sends a suggestion request. With a threshold of 1, the
						// dropdown can appear after a single character.
						getAutoComplete(editDesc, s.toString());						
					}
				});
				editDesc.setThreshold(1);
				editDesc.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard so that the user can type into the field that just got
				// focus.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				editDesc
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								 if(hasFocus){
									 btnCancel2.setVisibility(View.VISIBLE);
								 }else{								     
									 btnCancel2.setVisibility(View.GONE);
								 }
							}
						});
				editTitle
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						 if(hasFocus){
							 btnCancel1.setVisibility(View.VISIBLE);
						 }else{							 
							 btnCancel1.setVisibility(View.GONE);
						 }
					}
				});
			} else {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Matches the placeholder substitution above: a row with no description
						// set shows a centred toast instead of returning.
						if (TextUtils.isEmpty(address.getDesc()) || TextUtils.isEmpty(address.getDesc().trim()) || "未设置".equals(address.getDesc().trim())){
							Toast toast = Toast.makeText(getApplicationContext(), "请先设置地理位置", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}else{
							intent.putExtra("latitude", address.getLatitude());
							intent.putExtra("longtitude", address.getLongtitude());
							intent.putExtra("str_addr", address.getTitle());
							// The caller receives latitude, longtitude and the title under
							// str_addr, with result code 9527.
							setResult(9527, intent);
							finish();
						}						
					}
				});
				normalLine.setVisibility(View.VISIBLE);
				editLine.setVisibility(View.GONE);
				title.setText(address.getTitle());
				desc.setText(address.getDesc());
				if (address.isCanEdit()) {
					btnSetting.setVisibility(View.VISIBLE);
					btnSetting.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// After this loop exactly one row, the tapped one, is in editing mode;
							// the redraw then swaps it into the edit layout.
							for (Address addr : list) {
								if (addr == address) {
									address.setEditing(true);
								} else {
									addr.setEditing(false);
								}
							}
							constuctContainer();
						}
					});
				} else {
					btnSetting.setVisibility(View.GONE);
				}
			}
			container.addView(convertView);			
		}
		if(convert){
			btnCommit.setVisibility(View.GONE);
		}else{
			btnCommit.setVisibility(View.VISIBLE);
		}		
	}	
	
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();			
		} else if (v == btnCommit) {
			upAddress();			
		}
	}

	private void showPd(String msg) {
		// The dialog is reused while it exists; hidePd drops it, so the next call creates a new
		// one.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setTitle(R.string.app_name);
		}
		pd.setMessage(msg);
		pd.show();
	}

	private void hidePd() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	private void upAddress() {
		showPd("正在提交地址信息...");
		// Everything except the current-location row is uploaded.
		final ArrayList<Address> editable = getMyAddresses();
		RequestParams params = new RequestParams();
		for (Address address : editable) {
			// Each body parameter is named by the tag and carries the description. For example,
			// myHome is sent with the home description, and a row with no location sends the
			// placeholder text as it is.
			params.addBodyParameter(address.getTag(), address.getDesc());
		}
		params.addBodyParameter("hostNum", AppUtils.getDeviceUUID(this));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, getUpdateUrl(), params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
						hidePd();
						toast("提交地址信息失败");
					}
					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						try {
							JSONObject json = new JSONObject(resp.result);
							// Only mes equal to succeed counts as success. If rs is missing, the
							// success toast still shows, but nothing is saved and the rows stay in
							// edit mode.
							if (json.has("mes") && !json.isNull("mes")) {
								if (json.getString("mes").equals("succeed")) {
									if(json.has("rs") && !json.isNull("rs")){
										JSONArray jsonArr = json.getJSONArray("rs");
										int len = jsonArr.length();
										for(int i = 0; i < len; i++){
											JSONObject obj = jsonArr.getJSONObject(i);
											Address addr = new Address();
											// The server's x coordinate is stored as longitude and
											// its y coordinate as latitude.
											if(obj.has("location_coordinate_x") && !obj.isNull("location_coordinate_x")){
												addr.setLongtitude(obj.getDouble("location_coordinate_x"));
											}
											if(obj.has("location_coordinate_y") && !obj.isNull("location_coordinate_y")){
												addr.setLatitude(obj.getDouble("location_coordinate_y"));
											}	
											if(obj.has("place") && !obj.isNull("place")){
												addr.setTag(obj.getString("place"));
											}
											// Coordinates go to the local entry whose tag matches
											// place. For example, an rs item with place myHome
											// updates only the myHome row. Editing is cleared on
											// every pass, so all rows leave edit mode before the
											// redraw.
											for(Address address : editable){
												if(address.getTag().equals(addr.getTag())){
													address.setLongtitude(addr.getLongtitude());
													address.setLatitude(addr.getLatitude());
												}
												address.setEditing(false);
											}									
										}
										// The saved list leaves out the current-location row; on
										// the next launch that row is rebuilt from the intent.
										saveAddressList(editable);
										constuctContainer();
									}
									toast("提交地址信息成功");
								} else {
									toast("提交地址信息失败");
								}
							} else {
								toast("提交地址信息失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							toast("数据处理失败！");
						}
						// The dialog is closed on every success path, including a parse failure;
						// onFailure closes it too.
						hidePd();
					}
				});
	}

	private ArrayList<Address> getAddressList() {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		ArrayList<Address> addresses = null;
		try {
			fis = openFileInput(ADDRESS_INFO);
			ois = new ObjectInputStream(fis);
			// Any exception, including the missing file on first run, leaves addresses null.
			addresses = (ArrayList<Address>) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
			try {
				if (ois != null)
					ois.close();
			} catch (Exception e) {
			}
		}
		if (null == addresses) {
			addresses = new ArrayList<Address>();
		}
		// A missing or empty stored list yields five default editable entries, whose tags are the
		// keys of defaultTitles.
		if (addresses.isEmpty()) {
			addresses.add(new Address("myHome", "我的家", "未设置", true));
			addresses.add(new Address("myCompany", "我的公司", "未设置", true));
			addresses.add(new Address("myNewLactionFirst", "新地址1", "未设置", true));
			addresses.add(new Address("myNewLocationSecond", "新地址2", "未设置", true));
			addresses.add(new Address("myNewLocationThird", "新地址3", "未设置", true));
		}
		return addresses;
	}
	
	public void saveAddressList(ArrayList<Address> addresses){
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces the file's contents, so each save writes the whole list anew.
			fos = openFileOutput(ADDRESS_INFO, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(addresses);			
			oos.flush();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
			try {
				if (oos != null)
					oos.close();
			} catch (Exception e) {
			}
		}
	}

	private ArrayList<Address> getMyAddresses() {
		ArrayList<Address> result = new ArrayList<Address>();
		for (Address address : list) {
			// Compared by identity; when currentAddress is null, every row is included.
			if (address != currentAddress) {
				result.add(address);
			}
		}
		return result;
	}
	
	/**
	 * A failed request changes nothing, so the previous suggestions adapter stays.
	 */
	private void getAutoComplete(final AutoCompleteTextView editDesc, String keyword){
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, getAutoUrl(keyword), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String message) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				List<String> suggests = new ArrayList<String>();
				try {
					JSONObject response = new JSONObject(resp.result);	
					if(response.has("message")  && !response.isNull("message")){
						// Only a message of ok is read. Each suggestion joins city, district and
						// name with no separator, and a parse error keeps the suggestions
						// collected before it.
						if("ok".equals(response.getString("message"))){
							JSONArray jsonArr = response.getJSONArray("result");
							int len = jsonArr.length();
							for(int i = 0; i < len; i++){
								JSONObject jsonObject = jsonArr.getJSONObject(i);
								suggests.add(jsonObject.getString("city") + jsonObject.getString("district") + jsonObject.getString("name"));
							}
						}
					}					
				} catch (Exception ex) {
				}
				// A new adapter replaces the old one on every response, even when the list is
				// empty.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddressListActivity.this, R.layout.autocomplete_item, suggests);
				editDesc.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public int layoutId(){
		return R.layout.activity_address_list;
	}
	
	private String getUpdateUrl(){
		return "http://news.example/index.php?m=content&c=mobile&a=up_address&client_version=2.3";
	}
	
	private String getAutoUrl(String keyword) {
		// The keyword is URI-encoded before it is appended to the query.
		return "http://news.example/index.php?m=content&c=mobile&a=mapsug&wds=" + Uri.encode(keyword);
	}
}
