/*
 * Shows the task passed in the "task" extra and loads its day-by-day records from the server into
 * an expandable list, with one group per day and that day's pictures as its children. onResume
 * fetches again each time the screen comes to the front, so records saved in MyTaskDetailActivity
 * show up on return. The fetch clears and refills the datas list that the adapter also holds,
 * notifies the adapter, then expands every group. The add button and the adapter's edit callback
 * both open MyTaskDetailActivity with the task id, and pass the day bean when there is one.
 */
package com.velvatec.niupai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.adapter.TaskTimeListAdapter;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.TaskNewInstanceMessage;
import com.velvatec.niupai.finals.UrlFinals;
import com.velvatec.niupai.task.MyTaskDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务的时间轴：每一天一组（标题为日期，内容为当天的文字，子项为当天的图片），
 * 点“编辑”或“记录今天”进入 MyTaskDetailActivity
 */
public class TaskTimeListActivity extends Activity implements
		View.OnClickListener, TaskTimeListAdapter.OnBackCall1 {
	/**
	 * Read once in onCreate and used at once for the header, so the launching screen must always
	 * supply it; its id keys the fetch and every intent sent from here.
	 */
	private TaskNewInstanceMessage task;
	/**
	 * The same list object is handed to the adapter and is only cleared and refilled in place,
	 * never reassigned, so the adapter always sees the current days.
	 */
	private ArrayList<JinHuoCountMessageShop> datas;
	private TaskTimeListAdapter mAdapter;
	private ExpandableListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_time_list);
		getActionBar().hide();
		findViewById(R.id.task_time_list_head_back_image).setOnClickListener(this);
		findViewById(R.id.task_time_list_head_back_text).setOnClickListener(this);
		findViewById(R.id.task_time_list_add_layout).setOnClickListener(this);
		task = (TaskNewInstanceMessage) getIntent().getSerializableExtra("task");
		((TextView) findViewById(R.id.task_time_list_title)).setText(task.getTitle());
		((TextView) findViewById(R.id.task_time_list_time)).setText(task
				.getStartTime() + " ~ " + task.getEndTime());
		((TextView) findViewById(R.id.task_time_list_content)).setText(task
				.getContent());
		mListView = (ExpandableListView) findViewById(R.id.task_time_list_listview);
		datas = new ArrayList<JinHuoCountMessageShop>();
		// This activity is passed both as context and as the OnBackCall1 callback, so edit taps in
		// a row come back to onMarkCheck1.
		mAdapter = new TaskTimeListAdapter(this, datas, this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从记录页返回时重新获取
		getDataFromNet();
	}

	/**
	 * Posts taskInstanceId and expects a JSON array whose first object holds result and
	 * taskResults; each day object has time, optional id and content, and a taskResultAttacheFiles
	 * array of {id, attPath}.
	 */
	private void getDataFromNet() {
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("taskInstanceId", task.getId());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.taskshop.example/np/restf/"
						+ UrlFinals.HTTP_TASK_GET_TASK_ATT_LIST_NEXT, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result);
						try {
							JSONArray array = new JSONArray(responseInfo.result);
							JSONObject object = array.getJSONObject(0);
							// Any result other than "1" returns before datas is touched, so the
							// days already on screen stay.
							if (!object.getString("result").equals("1")) {
								return;
							}
							// Cleared only after the result check, so a refused reply never
							// empties the list.
							datas.clear();
							JSONArray taskResults = object.getJSONArray("taskResults");
							for (int i = 0; i < taskResults.length(); i++) {
								JSONObject day = taskResults.getJSONObject(i);
								JinHuoCountMessageShop group = new JinHuoCountMessageShop();
								// The date string becomes the group title; onClick matches it
								// against a yyyy-MM-dd string, so today's group is found only when
								// the server sends that format.
								group.setTitle(day.getString("time"));
								// 文字记录的 id 放在 yhId 中，content 为 null 表示当天还没有文字记录
								if (!day.isNull("id")) {
									group.setYhId(day.getString("id"));
								}
								if (!day.isNull("content")) {
									group.setContent(day.getString("content"));
								}
								ArrayList<JinHuoCountMessageShop> pictures = new ArrayList<JinHuoCountMessageShop>();
								// A day without this array throws JSONException, which ends the
								// parse with the days read so far in datas and skips the notify
								// below.
								JSONArray files = day.getJSONArray("taskResultAttacheFiles");
								for (int j = 0; j < files.length(); j++) {
									JSONObject file = files.getJSONObject(j);
									JinHuoCountMessageShop picture = new JinHuoCountMessageShop();
									picture.setId(file.getString("id"));
									picture.setAttPath(file.getString("attPath"));
									pictures.add(picture);
								}
								group.setList(pictures);
								datas.add(group);
							}
							// Notify first so the list knows the new group count, then open every
							// group so the pictures show without a tap.
							mAdapter.notifyDataSetChanged();
							for (int i = 0; i < datas.size(); i++) {
								mListView.expandGroup(i);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_time_list_head_back_image:
		case R.id.task_time_list_head_back_text:
			finish();
			break;
		case R.id.task_time_list_add_layout:
			// Today's date in the device's default time zone, in the same yyyy-MM-dd form as the
			// group titles.
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			Intent intent = new Intent(this, MyTaskDetailActivity.class);
			// 100 is sent on this add path; onMarkCheck1 sends 101.
			intent.putExtra("tag", 100);
			intent.putExtra("taskId", task.getId());
			// 今天已有记录时接着编辑它
			for (int i = 0; i < datas.size(); i++) {
				if (today.equals(datas.get(i).getTitle())) {
					intent.putExtra("task", datas.get(i));
				}
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onMarkCheck1(View view) {
		// The adapter tags the view with a LocationTag whose position is the group index in datas.
		LocationTag tag = (LocationTag) view.getTag();
		JinHuoCountMessageShop day = datas.get(tag.getPosition());
		Intent intent = new Intent(this, MyTaskDetailActivity.class);
		intent.putExtra("tag", 101);
		intent.putExtra("taskId", task.getId());
		// This path passes the day's date as "time" along with the whole bean.
		intent.putExtra("time", day.getTitle());
		intent.putExtra("task", day);
		startActivity(intent);
	}
}
