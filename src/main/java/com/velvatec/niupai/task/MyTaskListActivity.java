/*
 * Shows the current user's tasks, or prompts them to finish their profile or shop details first.
 * Each onResume reloads the stored user record, derives yhLx from it, and uses that value to
 * choose which of the two prompt rows are shown. Only yhLx 5 triggers getDataFromNet, which posts
 * the yhId and refills the datas list that the adapter shares. Clicking a row or the header ensure
 * button passes a task to TaskTimeListActivity as a Serializable extra. The prompt rows route to
 * the login, profile or shop screens depending on yhLx.
 */
package com.velvatec.niupai.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.TaskTimeListActivity;
import com.velvatec.niupai.adapter.TaskNewInstanceAdapter;
import com.velvatec.niupai.bean.TaskNewInstanceMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.login.LoginActivity;
import com.velvatec.niupai.shopsetting.ShopSettingActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.usermessage.UserMessageAddActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskListActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * The two prompt rows; onResume sets their visibility from yhLx, and onClick sends them to the
	 * profile or shop screen, or to login when yhLx is 0.
	 */
	private LinearLayout layout1,layout2;
	/**
	 * 0 when the stored yhId is the empty string, otherwise the stored user type; a value outside
	 * 0 to 5 leaves both rows' visibility unchanged.
	 */
	private int yhLx;
	private UserMessage userMessage;
	/**
	 * The same list object is given to the adapter in onCreate, so it is only cleared and appended
	 * to in place, never reassigned, and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<TaskNewInstanceMessage> datas;
	private ListView mListView;
	private TaskNewInstanceAdapter mAdapter;
	private LinearLayout emptyLayout;
	private LinearLayout emptyView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task_list);
		getActionBar().hide();
		findViewById(R.id.task_list_head_back_button).setOnClickListener(this);
		findViewById(R.id.task_list_head_back_textview).setOnClickListener(this);
		findViewById(R.id.task_list_head_ensure).setOnClickListener(this);
		layout1 = (LinearLayout) findViewById(R.id.task_list_one_layout);
		layout2 = (LinearLayout) findViewById(R.id.task_list_two_layout);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		mListView=(ListView) findViewById(R.id.task_listView);
		datas = new ArrayList<TaskNewInstanceMessage>();
		mAdapter = new TaskNewInstanceAdapter(datas, this);
		
		// 设置空view
		emptyLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.empty_order, null);
		((TextView) emptyLayout.findViewById(R.id.empty_order_text))
				.setText("现在没有任务，赶快去添加商品开店吧-----！");
		emptyView=(LinearLayout) findViewById(R.id.task_emptyView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
	}
	

	

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume rather than once in onCreate, so a login or profile change made in
		// a screen opened from here is picked up on return.
		userMessage=AllDBUtiltools.getMessageFromDBUtils(MyTaskListActivity.this);
		if(userMessage.getYhId().equals("")){
			yhLx = 0;
		}else{
			yhLx = userMessage.getYhLx();
			Log.i("aaa", yhLx+"=yhLx");
		}
		
		
		// Mapping: 0 shows both rows, 1 and 4 show only layout1, 2 and 3 show only layout2, and 5
		// hides both and loads tasks; for example a user of type 3 sees only the shop row and no
		// request is sent.
		if(yhLx==0){
			//还未登录状态
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			
		}else if(yhLx==1){
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
		}else if(yhLx==2){
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
		}else if(yhLx==3){
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
		}else if(yhLx==4){
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
		}else if(yhLx==5){
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			//网络获取数据，显示在listview中
			getDataFromNet();
		}
	}




	/**
	 * Clears datas before sending, so each call replaces rather than appends; the adapter is
	 * notified only from the callbacks below.
	 */
	private void getDataFromNet() {
		datas.clear();
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		//yhId
		String yhId = AllDBUtiltools.getYhIdByDb();
		params.addBodyParameter("yhId",yhId);
		String url ="http://app.shop-service.example/np/restf/np-persion-task-getTask";
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("aaa", "getTask failed: " + arg1);
				// Notifying here makes the list show the already-cleared datas, so a failed reload
				// shows no earlier tasks.
				mAdapter.notifyDataSetChanged();
				Toast.makeText(MyTaskListActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				Log.i("aaa", responseInfo.result);
				String json=responseInfo.result;
				
				try {
					JSONArray jsonArray=new JSONArray(json);
					// The body must be a JSON array whose first element carries result and
					// taskNewInstanceList; any other shape throws and lands in the catch below.
					JSONObject jsonObject =jsonArray.getJSONObject(0);
					String result = jsonObject.getString("result");
					if(result.equals("1")){
						JSONArray jsonArray2 = jsonObject.getJSONArray("taskNewInstanceList");
						// The empty view is attached only on this branch; with one or more tasks
						// the rows are built in the loop instead.
						if(jsonArray2.length()==0){
							//当前无任务
							mListView.setEmptyView(emptyView);
							
						}else{
							for(int i=0;i<jsonArray2.length();i++){
								JSONObject messageObject = jsonArray2.getJSONObject(i);
								String startTime = messageObject.getString("startTime");
								String id = messageObject.getString("id");
								String content = messageObject.getString("content");
								String dutyYhId = messageObject.getString("dutyYhId");
								String zyId = messageObject.getString("zyId");
								String goodsId = messageObject.getString("goodsId");
								String title = messageObject.getString("title");
								String endTime = messageObject.getString("endTime");
								String ownYhId = messageObject.getString("ownYhId");
								// state is read as an int; a missing key or non-numeric value
								// throws, which skips notifyDataSetChanged and leaves any tasks
								// already added in datas.
								int state = messageObject.getInt("state");
								String taskRuleId = messageObject.getString("taskRuleId");
								
								TaskNewInstanceMessage taskNewMessage = new TaskNewInstanceMessage();
								taskNewMessage.setStartTime(startTime);
								taskNewMessage.setId(id);
								taskNewMessage.setContent(content);
								taskNewMessage.setDutyYhId(dutyYhId);
								taskNewMessage.setZyId(zyId);
								taskNewMessage.setGoodsId(goodsId);
								taskNewMessage.setTitle(title);
								taskNewMessage.setEndTime(endTime);
								taskNewMessage.setOwnYhId(ownYhId);
								taskNewMessage.setState(state);
								taskNewMessage.setTaskRuleId(taskRuleId);
								
								datas.add(taskNewMessage);
								
							}
						}
						
					}
					// Runs for any result value, so a result other than "1" still refreshes the
					// list to its cleared, empty state.
					mAdapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_task, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		switch (v.getId()) {
		case R.id.task_list_head_back_button:
			finish();
			break;
		case R.id.task_list_head_back_textview:
			finish();
			break;
		// Opens the first task in datas; the empty check keeps get(0) from throwing when nothing
		// has been loaded.
		case R.id.task_list_head_ensure:
			// 没有任务时无可打开的任务
			if (datas.isEmpty()) {
				break;
			}
			intent.setClass(MyTaskListActivity.this, TaskTimeListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("task", datas.get(0));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		
		//跳转到个人信息页面
		case R.id.task_list_one_layout:
			// yhLx 0 means no stored yhId, so both prompt rows send the user to login instead of
			// an edit screen.
			if(yhLx==0){
				intent.setClass(MyTaskListActivity.this, LoginActivity.class);
			}else{
				intent.setClass(MyTaskListActivity.this, UserMessageAddActivity.class);
			}
			startActivity(intent);
			Log.i("aaa", "完善个人资料");
			break;
			
		//跳转到店铺信息页面
		case R.id.task_list_two_layout:
			Log.i("aaa", "完善店铺信息");
			if(yhLx==0){
				intent.setClass(MyTaskListActivity.this, LoginActivity.class);
			}else{
				intent.setClass(MyTaskListActivity.this, ShopSettingActivity.class);
			}
			startActivity(intent);
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent(MyTaskListActivity.this,TaskTimeListActivity.class);
		Bundle bundle = new Bundle();
		// position indexes datas directly because this plain ListView has no header rows; the
		// pull-to-refresh list in OrdersEnsureListActivity needs position - 1 instead.
		bundle.putSerializable("task", datas.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
		
	}

}
