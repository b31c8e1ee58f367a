/*
 * Lists the task rules available for a product, lets the user mark one, and opens
 * ProductMakeTaskActivity for a tapped row. onCreate seeds datas with a single "new task"
 * placeholder, reads the ids and names passed in, attaches the adapter and posts a request to the
 * task-rule service. The response updates the locally stored task rule. It also inserts each
 * returned option ahead of the placeholder, so the placeholder stays last. Checkboxes act as a
 * single choice through onMarkCheck, and the next button records the index of the checked row in
 * flags.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.ProductTaskSelectAdapter;
import com.velvatec.niupai.bean.ProductTaskRule;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTaskSelectActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ProductTaskSelectAdapter.OnBackCall, CompoundButton.OnCheckedChangeListener {
	private Intent mIntent;
	private ListView mListView;
	private ProductTaskSelectAdapter mAdapter;
	private HttpUtils mHttpUtils;
	private String mZyId;
	private String mCpId;
	private int mTag;
	private String mZjhjId;
	private String mZjhjName;
	private String mZyName;
	private String mOther;
	/**
	 * Index of the last checked row found by the next button; it stays 0 until that button is
	 * pressed.
	 */
	private int flags;
	/**
	 * Passed to the adapter; rows are added here and the adapter is notified afterwards.
	 */
	private ArrayList<ProductTaskRule> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_task_select);
		getActionBar().hide();

		findViewById(R.id.product_task_select_head_back_button)
				.setOnClickListener(this);
		findViewById(R.id.product_task_select_head_back_text)
				.setOnClickListener(this);
		findViewById(R.id.product_task_select_next_button)
				.setOnClickListener(this);

		datas = new ArrayList<ProductTaskRule>();
		ProductTaskRule mRule = new ProductTaskRule();
		mRule.setTitle("新增加任务");
		// An other value of "0" leaves the placeholder unmarked.
		mOther = "0";
		mRule.setOther(mOther);
		datas.add(mRule);

		// 获得本地服务类型ID
		mIntent = getIntent();
		mZyId = mIntent.getStringExtra("zyId");
		mCpId = mIntent.getStringExtra("cpId");
		// This is -1 when the caller sends no tag, and onItemClick passes it on unchanged.
		mTag = mIntent.getIntExtra("tag", -1);
		mZjhjId = mIntent.getStringExtra("zjhjId");
		mZjhjName = mIntent.getStringExtra("zjhjName");
		mZyName = mIntent.getStringExtra("zyName");
		Log.i("aaa", mZjhjId + "-------mZjhjId---------");
		Log.i("aaa", mCpId + "-------mCpId---------");
		Log.i("aaa", mTag + "-------mTag---------");

		mAdapter = new ProductTaskSelectAdapter(datas, this, this);
		mListView = (ListView) findViewById(R.id.product_task_select_list);
		// The request completes later through its callback, so the list first shows only the
		// placeholder and refreshes once the response is parsed.
		getDataFromNet();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	// 获取列表数据
	private void getDataFromNet() {
		mHttpUtils = new HttpUtils();
		RequestParams mParams = new RequestParams();
		// The body carries the user id from the local database, the incoming zyId, and cpId sent
		// as goodsId.
		mParams.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		mParams.addBodyParameter("zyId", mZyId);
		mParams.addBodyParameter("goodsId", mCpId);
		Log.i("aaa", mZyId + "------mZyId---------i-------");
		Log.i("aaa", mCpId + "-------mCpId--------i-------");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop-host.example/np/restf/np-taskRule-get", mParams,
				new RequestCallBack<String>() {
					private DbUtils mDbUtils;

					// A failed request is ignored, which leaves the list holding only the
					// placeholder.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result + "-----------获取列表成功");
						String mResult = arg0.result;
						try {
							JSONObject mObject = new JSONObject(mResult);
							String result = mObject.getString("result");
							// Only a result of "1" is parsed; any other value just refreshes the
							// unchanged list.
							if (result.equals("1")) {
								JSONObject taskRule = mObject
										.getJSONObject("taskRule");
								String goodsId = taskRule.getString("goodsId");
								String refId = taskRule.getString("refId");// 该产品设置的任务规则(新增加任务，其他任务)
								int state = taskRule.getInt("state");
								int perTime = taskRule.getInt("perTime");
								taskRule.getString("content");
								String id = taskRule.getString("id");
								String zyId = taskRule.getString("zyId");
								String title = taskRule.getString("title");
								taskRule.getString("yhId");
								String ownYhId = taskRule.getString("ownYhId");

								// 保存taskRule
								ProductTaskRule mTaskRule = AllDBUtiltools
										.getProductTaskRuleFromDBUtils(ProductTaskSelectActivity.this);
								mTaskRule.setGoodsId(goodsId);
								mTaskRule.setOther(refId);
								mTaskRule.setState(state);
								mTaskRule.setPerTime(perTime);
								mTaskRule.setTrId(id);
								mTaskRule.setZyId(zyId);
								mTaskRule.setTitle(title);
								mTaskRule.setYhId(ownYhId);
								mTaskRule.setOwnYhId(ownYhId);

								mDbUtils = AllDBUtiltools
										.getDbUtils(ProductTaskSelectActivity.this);
								mDbUtils.update(mTaskRule, WhereBuilder.b("id",
										"=", 1), "trId", "ownYhId", "state",
										"time", "content", "perTime",
										"startTime", "endTime", "other",
										"goodsId", "zyId", "yhId", "refId",
										"title");
								Log.i("aaa", "baocunwancheg -----------------");
								// 填充数据
								JSONArray selectList = taskRule
										.getJSONArray("selectList");

								// Each option becomes a ProductTaskRule. Entries with an empty
								// title are skipped before their dates are read.
								for (int i = 0; i < selectList.length(); i++) {
									JSONObject selectObject = selectList
											.getJSONObject(i);
									String goodsId1 = selectObject
											.getString("goodsId");
									int state1 = selectObject.getInt("state");
									String title1 = selectObject
											.getString("title");
									if (TextUtils.isEmpty(title1)) {
										continue;
									}
									JSONObject endTime = selectObject
											.getJSONObject("endTime");
									String year = endTime.getString("year");
									String month = endTime.getString("month");
									String date = endTime.getString("date");
									int perTime1 = selectObject
											.getInt("perTime");
									String content1 = selectObject
											.getString("content");
									String id1 = selectObject.getString("id");
									JSONObject startTime = selectObject
											.getJSONObject("startTime");
									String year1 = startTime.getString("year");
									String month1 = startTime.getString("month");
									String date1 = startTime.getString("date");
									String zyId1 = selectObject
											.getString("zyId");
									String yhId1 = selectObject
											.getString("yhId");
									String ownYhId1 = selectObject
											.getString("ownYhId");

									// 当前任务规则对应的选项标记为选中
									String other;
									// An option gets other "1" only when the product's current
									// rule id is non-empty and equals the option's id. All other
									// options get "0".
									if (TextUtils.isEmpty(id)) {
										other = "0";
									} else {
										if (id.equals(id1)) {
											other = "1";
										} else {
											other = "0";
										}
									}

									ProductTaskRule mRule = new ProductTaskRule();
									mRule.setGoodsId(goodsId1);
									mRule.setOther(other);
									mRule.setState(state1);
									mRule.setPerTime(perTime);
									// Dates are rebuilt as text: "20", then the second and third
									// characters of year, then month and date, joined by hyphens.
									// The year string must have at least three characters for
									// substring(1, 3).
									mRule.setEndTime("20" + year.substring(1, 3)
											+ "-" + month + "-" + date);
									mRule.setPerTime(perTime1);
									mRule.setContent(content1);
									mRule.setTrId("0");
									mRule.setStartTime("20"
											+ year1.substring(1, 3) + "-"
											+ month1 + "-" + date1);
									mRule.setZyId(zyId1);
									mRule.setTitle(title1);
									mRule.setYhId(yhId1);
									mRule.setOwnYhId(ownYhId1);
									mRule.setTrId(id1);
									// Inserting at size() - 1 keeps the placeholder last. With
									// only the placeholder present, the first option goes to index
									// 0 and the placeholder moves to index 1.
									datas.add(datas.size() - 1, mRule);
								}

							}
							mAdapter.notifyDataSetChanged();
							Log.i("aaa", "任务选择的datas.size() == " + datas.size());
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Returns the on-screen row for a list position by subtracting the first visible position. If
	 * that row is not currently laid out, a new detached row is built from the adapter instead.
	 */
	private LinearLayout getRowView(int position) {
		View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
		if (row == null) {
			row = mAdapter.getView(position, null, mListView);
		}
		return (LinearLayout) row;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.product_task_select, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_task_select_head_back_button:
		case R.id.product_task_select_head_back_text:
			finish();
			break;

		case R.id.product_task_select_next_button:
			
			// Scans every row's checkbox and keeps the last checked index in flags. Lists longer
			// than eight rows are read from freshly built adapter views rather than from on-screen
			// rows.
			for (int i = 0; i < datas.size(); i++) {
				LinearLayout child;
				if (datas.size() > 8) {
					child = (LinearLayout) mAdapter.getView(i, null, mListView);
				} else {
					child = getRowView(i);
				}
				CheckBox checkbox = (CheckBox) child.findViewById(R.id.image_text_select_checkbox);
				boolean checked = checkbox.isChecked();
				Log.i("aaa", checked + "-----" + i);
				if (checked) {
					this.flags = i;
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
		Log.i("aaa", "---------------i-------");
		Intent mIntent = new Intent();
		mIntent.setClass(this, ProductMakeTaskActivity.class);
		mIntent.putExtra("zyId", mZyId);
		mIntent.putExtra("cpId", mCpId);
		mIntent.putExtra("tag", mTag);
		mIntent.putExtra("zjhjId", mZjhjId);
		mIntent.putExtra("zjhjName", mZjhjName);
		mIntent.putExtra("zyName", mZyName);
		Bundle args = new Bundle();
		args.putSerializable("task", datas.get(index));
		mIntent.putExtras(args);
		startActivity(mIntent);
	}

	@Override
	public void onMarkCheck(View buttonView, boolean isChecked) {
		// The tag is read as the row's position and compared with the list indexes below.
		int tag = (Integer) buttonView.getTag();
		Log.i("aaa", isChecked + "----------isChecked--" + tag + "---111111111-------");
		// Checking one box unchecks every other row, so the boxes behave as a single choice.
		// Unchecking a box leaves the others alone.
		if (isChecked) {
			for (int i = 0; i < datas.size(); i++) {
				if (i != tag) {
					LinearLayout child = getRowView(i);
					CheckBox checkbox = (CheckBox) child.findViewById(R.id.image_text_select_checkbox);
					checkbox.setChecked(false);
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {		
	}
}
