/*
 * Hosts the app's three bottom tabs, swapping a new fragment instance into one container whenever
 * a radio button is checked, and asks the server on start whether a newer version exists. onCreate
 * wires the radio group and shows the first tab. If the launching intent carries an "id" extra, it
 * forwards to the web detail screen. It then posts a version request whose success handler
 * compares the server version with the installed versionName and offers an update dialog when they
 * differ. onResume and onPageScrollStateChanged read the stored user record to set mFlag, which
 * decides whether the login screen opens. Back must be pressed twice within two seconds to finish.
 */
package com.velvatec.niupai.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.MainFragmentAdapter;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.fragment.MainRenWuFragment;
import com.velvatec.niupai.fragment.MainWoDeFragment;
import com.velvatec.niupai.fragment.MainZhouBianFragment;
import com.velvatec.niupai.login.LoginActivity;
import com.velvatec.niupai.surround.SurroundWebActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Starts at 0, so the first back press always has a gap above 2000 ms and only shows the
	 * toast.
	 */
	long currentTime;// 保存点击返回键的时间
	public double la = 0;
	public double lo = 0;
	private FragmentManager fragmentManager;
	private ArrayList<Fragment> mMainFragments;
	private RadioGroup mMainRadioGroup;
	private TextView mTitle;
	private View mTitleLayout;
	/**
	 * Tab number, 1 for the first radio button through 3 for the third, written in onCreate and on
	 * each check change.
	 */
	private int position = 0;
	private HttpUtils mHttpUtils;
	/**
	 * 1 when the stored user record lacks the checked value, 0 otherwise; only
	 * onPageScrollStateChanged acts on it.
	 */
	private int mFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mMainRadioGroup = (RadioGroup) findViewById(R.id.main_activity_radioGroup);
		mTitle = (TextView) findViewById(R.id.main_title);
		mTitleLayout = findViewById(R.id.main_title_layout);
		mTitleLayout.setVisibility(View.GONE);

		mHttpUtils = new HttpUtils();
		position = 1;

		ActionBar mainActionBar = this.getActionBar();
		mainActionBar.hide();

		mMainFragments = new ArrayList<Fragment>();
		mMainFragments.add(new MainZhouBianFragment());
		mMainFragments.add(new MainRenWuFragment());
		mMainFragments.add(new MainWoDeFragment());
		new MainFragmentAdapter(
				getSupportFragmentManager(), mMainFragments);

		fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The first tab is shown directly here because comeInMainPage checks its button before the
		// listener is attached, so that check does not reach onCheckedChanged and no second
		// replace happens.
		ft.replace(R.id.main_anctivity_container, new MainZhouBianFragment());
		ft.commit();
		comeInMainPage();
		mMainRadioGroup.setOnCheckedChangeListener(this);
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		String type = intent.getStringExtra("type");

		// The launching intent itself is retargeted, so every extra it already held travels to
		// SurroundWebActivity along with tag 105.
		if (id != null) {
			Log.i("aaa", id + "------main------:id");
			Log.i("aaa", type + "----main--------:type");
			intent.setClass(this, SurroundWebActivity.class);

			intent.putExtra("id", id);
			intent.putExtra("type", type);
			intent.putExtra("tag", 105);
			startActivity(intent);
		} else {
			Log.i("aaa", id + "------main------:id");
			Log.i("aaa", type + "----main--------:type");
			Log.i("aaa", "------main---空---:id");

		}

		// The reply is read as a JSON array whose first object holds a "result" string and a
		// "version" object with "content" and "version" strings; request failures are ignored.
		mHttpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://api.example/np/restf/np-version-getVersion?type=android",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", "1111111111111111");
						Log.i("aaa", responseInfo.result);
						String json = responseInfo.result;
						JSONArray jsonarry;
						try {
							jsonarry = new JSONArray(json);
							JSONObject jsonObject = jsonarry.getJSONObject(0);
							// A missing key makes getString throw JSONException, caught below, so
							// no dialog appears.
							if (jsonObject.getString("result").equals("1")) {
								JSONObject versionOb = jsonObject
										.getJSONObject("version");
								String content = versionOb.getString("content");
								String version = versionOb.getString("version");

								try {
									String versionName = getVersionName();
									// Plain string comparison: installed "1.2" against server
									// "1.3" shows the dialog, and so does "1.3" against "1.2",
									// since any difference counts.
									if (!versionName.equals(version)) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												MainActivity.this);
										builder.setTitle("更新提示")
												.setIcon(
														R.drawable.ic_launcher)
												.setMessage(content)
												.setPositiveButton(
														"升级",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// The upgrade button hands a web page to whatever
																// app handles ACTION_VIEW; cancel just dismisses.
																Uri uri = Uri
																		.parse("http://openbox.mobilem.360.cn/qcms/view/t/detail?sid=3081416");
																Intent it = new Intent(
																		Intent.ACTION_VIEW,
																		uri);
																startActivity(it);
															}
														})
												.setNegativeButton("取消", null)
												.show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with MobclickAgent.onPause in onPause so the analytics session covers the time
		// this screen is in front.
		MobclickAgent.onResume(this);

		UserMessage messageFromDBUtils = AllDBUtiltools
				.getMessageFromDBUtils(this);


		// Here the flag depends on the stored YhId, while onPageScrollStateChanged recomputes it
		// from Mm.
		if (TextUtils.isEmpty(messageFromDBUtils.getYhId())) {
			mFlag = 1;
		} else {
			mFlag = 0;
		}

	}

	private void comeInMainPage() {

		((RadioButton) mMainRadioGroup.getChildAt(0)).setChecked(true);
	}

	@Override
	public void onClick(View v) {

	}

	private void jumbToLogin() {

		Intent intent = new Intent(this, LoginActivity.class);

		startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		// The scroll state value is used directly as the radio button index, so state 2 selects
		// the third button.
		RadioButton radioButton = (RadioButton) mMainRadioGroup.getChildAt(state);
		Log.i("aaa", state + "------");
		UserMessage messageFromDBUtils = AllDBUtiltools
				.getMessageFromDBUtils(this);
		if (TextUtils.isEmpty(messageFromDBUtils.getMm())) {
			mFlag = 1;
		} else {
			mFlag = 0;
		}

		// The login screen opens only when the state is 2 and the stored record has an empty Mm.
		if (state == 2 && mFlag == 1) {
			Log.i("aaa", "main---mFlag" + mFlag);
			jumbToLogin();
		}
		
		radioButton.setChecked(true);
	}

	@Override
	public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pagePosition) {
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Each case builds a fresh fragment rather than reusing the instances in mMainFragments;
		// the first tab leaves the title text unchanged.
		switch (checkedId) {
		case R.id.main_activity_radioButton_zhouBian:

			position = 1;
			FragmentTransaction ft1 = fragmentManager.beginTransaction();
			ft1.replace(R.id.main_anctivity_container,
					new MainZhouBianFragment());
			ft1.commit();

			break;
		case R.id.main_activity_radioButton_renWu:

			position = 2;
			FragmentTransaction ft2 = fragmentManager.beginTransaction();
			mTitle.setText("开店");
			ft2.replace(R.id.main_anctivity_container, new MainRenWuFragment());
			ft2.commit();

			break;
		case R.id.main_activity_radioButton_woDe:
			position = 3;
			mTitle.setText("个人资料");
			FragmentTransaction ft3 = fragmentManager.beginTransaction();
			ft3.replace(R.id.main_anctivity_container, new MainWoDeFragment());
			ft3.commit();

			break;

		default:
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms with currentTime 0 gives a gap of 10000, so currentTime
		// becomes 10000 and the toast shows; a press at 11500 gives 1500, so the activity
		// finishes.
		if (System.currentTimeMillis() - currentTime > 2000) {
			currentTime = System.currentTimeMillis();// 更新上次点击返回键的时间为当前时间
			Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT)
					.show();// 提示用户
		} else {
			finish();
		}
	};

	/**
	 * getPackageInfo can throw NameNotFoundException, which the caller's catch absorbs, skipping
	 * the dialog.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

}
