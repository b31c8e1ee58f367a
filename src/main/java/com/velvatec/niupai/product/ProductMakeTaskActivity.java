/*
 * Collects a task rule for one resource of a product and submits it as a chain of POST requests,
 * where each request starts from the previous request's success callback. onCreate reads the
 * resource, product and rule from the launching intent and from local storage, fills the form, and
 * picks mFlags. In onClick and sendToNetMessageStep2, mFlags decides which requests run and which
 * parameters they carry. Flags 1 and 3 first register the product to obtain mCpId, then the rule
 * is posted, and a final relation request opens the next product screen when it succeeds. mCpId,
 * innerId and mFlags are shared state that the later callbacks read.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.bean.ProductTaskRule;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the back, date and next views, switching on view id in
 * onClick.
 */
public class ProductMakeTaskActivity extends Activity implements View.OnClickListener {
	private TextView mResourceName;
	private EditText mTaskTitleEdit,mTaskFrenquency;
	private View mTaskStartLayout,mTaskEndLayout;
	private TextView mTaskStartText1,mTaskStartText2,mTaskEndText1,mTaskEndText2;
	private EditText mTaskContent;
	private Intent mIntent;
	private String mZyId,mCpId;

	protected HttpUtils mHttpUtils;
	private DbUtils mDbUtils;
	/**
	 * Read from the intent extra "tag", -1 when absent; only 106 and 107 change behaviour, forcing
	 * mFlags to 6 or 7 in onCreate.
	 */
	private int mTag;
	//1-----情况一，申请产品id，添加资源，添加对应关系
	//2-----情况二，不用申请产品id，
	//3-----情况三，需要申请产品id，但是不需要提交任务规则，需要更新产品与资源关系
	//6-----情况四，产品规则id存在，需要更新  产品规则关系  ， 
	//7-----情况五，新增规则关系
	private int mFlags;
	/**
	 * Last date picked in the dialog, with the month kept 0-based as the picker reports it;
	 * written only in onDateSet.
	 */
	protected int mTimeYear;
	protected int mTimeMonth;
	protected int mTimeDay;
	/**
	 * The trId of the passed ProductTaskRule; sent as the id parameter of the rule request only
	 * when mFlags is 2.
	 */
	private String mRaskRuleId;
	private String mZjhjId;
	private String taskName;
	/**
	 * Today's date split into year, month and day strings; dataSelectDialog fills it, and its
	 * listener reads it back when a date up to today is chosen.
	 */
	private String[] datas;
	/**
	 * Holds the same trId as mRaskRuleId, but is set only when the passed rule already has a
	 * goodsId; otherwise it stays null while still being sent as refId for flags 2 and 7.
	 */
	private String innerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_make_task);
		getActionBar().hide();
		findViewById(R.id.product_task_make_head_back_button).setOnClickListener(this);
		findViewById(R.id.product_task_make_head_back_text).setOnClickListener(this);
		mResourceName = (TextView) findViewById(R.id.product_one_resource_name);
		mTaskTitleEdit = (EditText) findViewById(R.id.product_one_task_title_editview);
		mTaskStartLayout = findViewById(R.id.product_one_task_starttime_layout);
		mTaskStartText1 = (TextView) findViewById(R.id.product_one_task_starttime_textview1);
		mTaskStartText2 = (TextView) findViewById(R.id.product_one_task_starttime_edittext2);
		mTaskEndLayout = findViewById(R.id.product_one_task_endtime_layout);
		mTaskEndText1 = (TextView) findViewById(R.id.product_one_task_endtime_textview1);
		mTaskEndText2 = (TextView) findViewById(R.id.product_one_task_endtime_eidttext2);
		mTaskFrenquency = (EditText) findViewById(R.id.product_one_task_frequency);
		mTaskContent = (EditText) findViewById(R.id.product_one_task_content);
		findViewById(R.id.product_one_task_next_button).setOnClickListener(this);
		
		mFlags=1;//初始默认为1 -----情况一，申请产品id，添加资源，添加对应关系
		
		mHttpUtils = new HttpUtils();
		
		mIntent = getIntent();
		mZyId = mIntent.getStringExtra("zyId");
		mCpId = mIntent.getStringExtra("cpId");
		mTag = mIntent.getIntExtra("tag", -1);
		
		mZjhjId = mIntent.getStringExtra("zjhjId");
		String mZjhjName = mIntent.getStringExtra("zjhjName");
		String mZyName = mIntent.getStringExtra("zyName");
		
		Log.i("aaa", mZjhjId+"-------mZjhjId---------");
		// The task extra is dereferenced right away, so the caller must always pass a
		// ProductTaskRule.
		ProductTaskRule mProductTaskRule =  (ProductTaskRule) mIntent.getSerializableExtra("task");
		mRaskRuleId = mProductTaskRule.getTrId();
		UserMessage userMessageFromDBUtils = AllDBUtiltools.getMessageFromDBUtils(this);
		ProductMessage productMessageFromDBUtils = AllDBUtiltools.getProductMessageFromDBUtils(this);
		// Joins shop name, product title, zjhj name and resource name with hyphens; its length
		// sets the span bounds below.
		taskName = userMessageFromDBUtils.getShopName()+"-"+productMessageFromDBUtils.getTitle()
				+"-"+mZjhjName+"-"+mZyName;
		mResourceName.setText("请给"+taskName+"制定任务");
		
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mResourceName.getText().toString());
		ForegroundColorSpan theme = new ForegroundColorSpan(getResources().getColor(R.color.theme_color));
		ForegroundColorSpan black = new ForegroundColorSpan(0xff000000);
		// The indices assume the two-character prefix and four-character suffix around taskName.
		// With a 10-character taskName the text is 16 long, the theme colour covers 2 to 12, and
		// the last black range is 12 to 16.
		spannableStringBuilder.setSpan(black, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(theme, 2, 2+taskName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(black, 2+taskName.length(), 2+taskName.length()+4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		mResourceName.setText(spannableStringBuilder);
		
		//当制定任务页面是查询自己已经制定的规则，进入查看状态----准备获得goodsid  判断 
		if (!TextUtils.isEmpty(mProductTaskRule.getGoodsId())) 
		{
			int preTime = mProductTaskRule.getPerTime();
			
			mTaskTitleEdit.setText(mProductTaskRule.getTitle());
			mTaskStartText2.setText(mProductTaskRule.getStartTime());
			mTaskEndText2.setText(mProductTaskRule.getEndTime());
			mTaskFrenquency.setText(preTime+"");
			mTaskContent.setText(mProductTaskRule.getContent());
			
			// innerId is assigned only in this branch, so refId carries a value only for rules
			// opened this way.
			innerId = mProductTaskRule.getTrId();
			
			mTaskTitleEdit.setFocusable(false);
			mTaskStartText2.setFocusable(false);
			mTaskEndText2.setFocusable(false);
			mTaskFrenquency.setFocusable(false);
			mTaskContent.setFocusable(false);
			
			//mCpId   产品id
			if (TextUtils.isEmpty(mCpId)) 
			{
				//只需要申请产品id，不需要提交任务规则
				mFlags=3;
			}else 
			{
				mFlags=2;//只需要提交任务
			}
			
			// Tag 106 or 107 overrides the 2 or 3 chosen just above.
			if (mTag==106||mTag==107) 
			{
				// mTag 存在    更新 供应链总汇与资源指定任务规则关系
				mFlags=6;
			}
			
		}
		else//没有制定任务规则-----开始制定
		{
			//监听
			mTaskStartLayout.setOnClickListener(this);
			mTaskStartText1.setOnClickListener(this);
			mTaskStartText2.setOnClickListener(this);
			
			mTaskEndLayout.setOnClickListener(this);
			mTaskEndText1.setOnClickListener(this);
			mTaskEndText2.setOnClickListener(this);

			// 设置编辑框    开始时间----本日期
			// 设置编辑框    结束时间----本产品结束日期
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// Start defaults to today in yyyy-MM-dd and end to the stored product's end time; both
			// can then be changed only through the date dialog.
			Date curDate = new Date(System.currentTimeMillis());
			String startDate = formatter.format(curDate);
			mTaskStartText2.setText(startDate);
			mTaskEndText2.setText(productMessageFromDBUtils.getEndTime());
			
			// With no cpId and no special tag, mFlags stays at 1, so the product is registered
			// first.
			if (!TextUtils.isEmpty(mCpId)) 
			{
				// 产品id已经存在，情况二
				mFlags=2;
			}
			// Checked last so that tag 106 or 107 wins over flag 2.
			if (mTag==106||mTag==107) 
			{
				// mTag 存在    新增 供应链总汇与资源指定任务规则关系
				mFlags=7;
			}
			
		}
		
		Log.i("aaa", innerId+"-------innerId---------");
		Log.i("aaa", mFlags+"-------mFlags---------");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.product_make_duty, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// The back button and back text both finish the screen; each start or end view opens the
		// picker writing into the matching second text view.
		switch (v.getId()) {
		case R.id.product_task_make_head_back_button:
		case R.id.product_task_make_head_back_text:
			finish();
			break;
		case R.id.product_one_task_starttime_layout:
		case R.id.product_one_task_starttime_textview1:
		case R.id.product_one_task_starttime_edittext2:
			dataSelectDialog(mTaskStartText2);
			
			break;
		case R.id.product_one_task_endtime_layout:
		case R.id.product_one_task_endtime_textview1:
		case R.id.product_one_task_endtime_eidttext2:
			dataSelectDialog(mTaskEndText2);
			
			break;
		case R.id.product_one_task_next_button:
			//第一步，申请产品id---第二步，申请产品规则规定 
			String task_title = mTaskTitleEdit.getText().toString();
			String task_start_time = mTaskStartText2.getText().toString();
			// Only the two dates are checked. Title, frequency and content may be empty, and
			// sendToNetMessageStep2 reads them again from the views.
			if(TextUtils.isEmpty(task_start_time))
			{
				// 开始时间为空
				Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			String task_end_time = mTaskEndText2.getText().toString();
			if(TextUtils.isEmpty(task_end_time))
			{
				// 结束时间为空
				Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
				return ;
			}
			String task_frenquency = mTaskFrenquency.getText().toString();
			String task_content = mTaskContent.getText().toString();
			
			Log.i("aaa", mFlags+"--------mflags");
			
			// Flags 1 and 3 take the same three-URL path through product registration, and flag 2
			// skips registration. Flags 6 and 7 end with the zjhj relation URL instead of the
			// goods-resource one. Any other value sends nothing.
			if (mFlags==1) 
			{
				//1-----情况一，申请产品id，添加资源，添加对应关系
				sendToNetMessageStep1("http://api.example/np/restf/np-person-goods-add","http://api.example/np/restf/np-taskRule-add",
						"http://api.example/np/restf/np-goodsZy-add");
				
				Log.i("aaa", "----情况一，申请产品id，添加资源，添加对应关系");
			}else if (mFlags==2) 
			{
				//2-----情况二，不用申请产品id，
				sendToNetMessageStep2("http://api.example/np/restf/np-taskRule-add","http://api.example/np/restf/np-goodsZy-add");
				
				Log.i("aaa", "----情况二，不用申请产品id，");
			}else if (mFlags==3) 
			{
				//3-----情况三，需要申请产品id，但是不需要提交任务规则，需要更新产品与资源关系
				sendToNetMessageStep1("http://api.example/np/restf/np-person-goods-add","http://api.example/np/restf/np-taskRule-add",
						"http://api.example/np/restf/np-goodsZy-add");
				
				Log.i("aaa", "----情况三，需要申请产品id，但是不需要提交任务规则，需要更新产品与资源关系");
				
			}else if (mFlags==6) 
			{
				//6-----情况四，产品规则id存在，需要更新  产品规则关系  ， 
				sendToNetMessageStep2("http://api.example/np/restf/np-taskRule-add","http://api.example/np/restf/np-goods-zjhj-zy-add");
				
			}else if (mFlags==7) 
			{
				// 7--------新增规则关系
				sendToNetMessageStep2("http://api.example/np/restf/np-taskRule-add","http://api.example/np/restf/np-goods-zjhj-zy-add");
				
				
			}
			
			break;
		}
	}
	/**
	 * Registers the product with its current mCpId, the user id and the stored coordinates. On a
	 * result of "1" it replaces mCpId with the server's goods id, saves the goods fields into the
	 * stored product row, and continues with sendToNetMessageStep2.
	 */
	private void sendToNetMessageStep1(final String path_new_product_post,final String path_new_product_condition_post,final String path_new_product_resource_relationship_post) 
	{
		UserMessage mUserMessage = AllDBUtiltools.getMessageFromDBUtils(this);
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", mCpId);
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("la", ""+mUserMessage.getLa());
		params.addBodyParameter("lo",""+mUserMessage.getLo());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, path_new_product_post, params, new RequestCallBack<String>() 
		{
				private ProgressDialog pd;

				@Override
				public void onFailure(HttpException paramHttpException,
						String paramString) {
					Log.i("aaa", "----结果失败");
					// The dialog shown in onStart is cancelled and the request chain stops here.
					pd.cancel();
				}
				@Override
				public void onStart() {
					super.onStart();
					pd = new ProgressDialog(ProductMakeTaskActivity.this);
					pd.setMessage("loading...");
					pd.show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> paramResponseInfo) {
					
					Log.i("aaa", paramResponseInfo.result+"----结果成功");
					
					String result = paramResponseInfo.result;
					pd.cancel();
					
					try {
						// Expects a JSON array whose first object holds result and, when that is
						// "1", a goods object. Any other result, a missing key or a database error
						// ends the chain without further requests.
						JSONArray jsonArray = new JSONArray(result);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						String mresult = jsonObject.getString("result");
						if (mresult.equals("1")) {
							JSONObject mgoods = jsonObject.getJSONObject("goods");
							double lo = mgoods.getDouble("lo");
							String dw = mgoods.getString("dw");
							String cityName = mgoods.getString("cityName");
							int state=mgoods.getInt("state");
							String discription = mgoods.getString("discription");
							String endTime = mgoods.getString("endTime");
							String startTime = mgoods.getString("startTime");
							String gybz = mgoods.getString("gybz");
							// mCpId is replaced here before sendToNetMessageStep2 reads it for
							// goodsId.
							mCpId = mgoods.getString("id");
							String title = mgoods.getString("title");
							// jg and cl are read as double, so any fraction in the response is
							// kept.
							double jg = mgoods.getDouble("jg");
							String yhId = mgoods.getString("yhId");
							double cl = mgoods.getDouble("cl");
							String gg = mgoods.getString("gg");
							double la = mgoods.getDouble("la");
							int scBj = mgoods.getInt("scBj");
							String typeId = mgoods.getString("typeId");
							String addressSelf = mgoods.getString("addressSelf");
							
							//把获得的对象存入数据库
							ProductMessage mProductMessageFromDBUtils = AllDBUtiltools.getProductMessageFromDBUtils(ProductMakeTaskActivity.this);
							
							mProductMessageFromDBUtils.setLo(lo);
							mProductMessageFromDBUtils.setDw(dw);
							mProductMessageFromDBUtils.setCityName(cityName);
							mProductMessageFromDBUtils.setState(state);
							mProductMessageFromDBUtils.setDiscription(discription);
							mProductMessageFromDBUtils.setEndTime(endTime);
							mProductMessageFromDBUtils.setStartTime(startTime);
							mProductMessageFromDBUtils.setGybz(gybz);
							mProductMessageFromDBUtils.setCpId(mCpId);
							mProductMessageFromDBUtils.setTitle(title);
							mProductMessageFromDBUtils.setJg(jg);
							mProductMessageFromDBUtils.setYhId(yhId);
							mProductMessageFromDBUtils.setCl(cl);
							mProductMessageFromDBUtils.setGg(gg);
							mProductMessageFromDBUtils.setLa(la);
							mProductMessageFromDBUtils.setScBj(scBj);
							mProductMessageFromDBUtils.setTypeId(typeId);
							mProductMessageFromDBUtils.setAddressSelf(addressSelf);

							Log.i("aaa", typeId+"-----typeId");
							
							mDbUtils = AllDBUtiltools.getDbUtils(ProductMakeTaskActivity.this);
							// Writes only the listed columns of the stored row whose id is 1,
							// leaving other columns as they were.
							mDbUtils.update(mProductMessageFromDBUtils, WhereBuilder.b("id", "=", 1), "lo","dw", "cityName", "state","discription", "endTime", "startTime","gybz","cpId","title","jg","yhId","cl","gg","la","scBj","typeId","addressSelf");
							sendToNetMessageStep2(path_new_product_condition_post,path_new_product_resource_relationship_post);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
		});
	}

	/**
	 * Posts the task rule built from the current view contents plus mCpId and mZyId; mFlags
	 * decides which optional fields go along and which follow-up request runs.
	 */
	private void sendToNetMessageStep2(final String path_new_product_condition_post,final String path_new_product_resource_relationship_post) 
	{
		//提交第二次网络请求
		
		RequestParams params2 = new RequestParams();
		params2.addBodyParameter("title", mTaskTitleEdit.getText().toString());
		params2.addBodyParameter("content", mTaskContent.getText().toString());
		params2.addBodyParameter("perTime", mTaskFrenquency.getText().toString());
		params2.addBodyParameter("startTime", mTaskStartText2.getText().toString());
		params2.addBodyParameter("endTime", mTaskEndText2.getText().toString());

		params2.addBodyParameter("goodsId", mCpId);
		params2.addBodyParameter("zyId", mZyId);
		params2.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		
		// zjhjId is an empty string for flags 1, 2 and 3 and the intent's zjhjId for 6 and 7.
		if(mFlags==1||mFlags==2||mFlags==3)
		{
			params2.addBodyParameter("zjhjId","");
		}else if(mFlags==6||mFlags==7)
		{
			params2.addBodyParameter("zjhjId",mZjhjId);
		}
		
		// refId goes with every flag except 1, and id is added only for 2, so flags 3, 6 and 7
		// post the rule without it.
		if(mFlags==2||mFlags==6||mFlags==3||mFlags==7)
		{
			Log.i("aaa", "添加refId");
			// 关系表的id
			params2.addBodyParameter("refId", innerId);
			// 规则id
			if (mFlags==2) 
			{
				params2.addBodyParameter("id", mRaskRuleId);
			}
		}
		
		// onFailure does nothing and onSuccess does not inspect the body, so any response the
		// library treats as success moves on to the third request.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, path_new_product_condition_post, params2, new RequestCallBack<String>() 
		{
			@Override
			public void onFailure(HttpException paramHttpException,
					String paramString) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> paramResponseInfo) {
				
				Log.i("aaa", paramResponseInfo.result+"------第二步---结果成功");
				
				// Flags 1, 2 and 3 post the goods-resource relation; 6 and 7 post the relation
				// that also carries zjhjId.
				if (mFlags==1) {
					sendToNetMessageStep3(path_new_product_resource_relationship_post);
				}else if (mFlags==2) 
				{
					sendToNetMessageStep3(path_new_product_resource_relationship_post);
				} else if (mFlags==6) 
				{
					sendToNetMessageStep3F6(path_new_product_resource_relationship_post);
				}else if (mFlags==3) 
				{
					// 3-----情况三，需要申请产品id，但是不需要提交任务规则，需要更新产品与资源关系
					sendToNetMessageStep3(path_new_product_resource_relationship_post);
				}else if (mFlags==7) 
				{
					// 7----    供应链与资源指定任务规则关系---第三步
					sendToNetMessageStep3F6(path_new_product_resource_relationship_post);
					
				}
				
			}
		});
	}
	
	/**
	 * Posts user, product, resource and zjhj ids to the given relation URL. On success it opens
	 * AddProductSixActivity with the current mCpId while this screen stays on the stack.
	 */
	private void sendToNetMessageStep3F6(final String path_new_product_resource_relationship_post) 
	{
		RequestParams parmas4 = new RequestParams();
		parmas4.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());

		parmas4.addBodyParameter("goodsId", mCpId);
		parmas4.addBodyParameter("zyId", mZyId);
		parmas4.addBodyParameter("zjhjId", mZjhjId);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, path_new_product_resource_relationship_post, parmas4, new RequestCallBack<String>() 
		{
			@Override
			public void onFailure(HttpException paramHttpException,
					String paramString) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> paramResponseInfo) {
				
				Log.i("aaa", paramResponseInfo.result+"*************666666");
				//启动添加产品页面
				Intent mIntent = new Intent(ProductMakeTaskActivity.this,AddProductSixActivity.class);
				mIntent.putExtra("cpId", mCpId);
				startActivity(mIntent);
			}
		});
	}

	/**
	 * Posts user, product and resource ids. On success it opens AddProductOneActivity with mCpId,
	 * again without finishing this activity.
	 */
	private void sendToNetMessageStep3(final String path2) 
	{
		RequestParams params3 = new RequestParams();
		params3.addBodyParameter("goodsId", mCpId);
		params3.addBodyParameter("zyId", mZyId);
		params3.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, path2, params3, new RequestCallBack<String>() 
		{
			@Override
			public void onFailure(HttpException paramHttpException,
					String paramString) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> paramResponseInfo) {
				
				Log.i("aaa", paramResponseInfo.result+"------第--三--步---结果成功");
				//启动添加产品页面
				Intent mIntent = new Intent(ProductMakeTaskActivity.this,AddProductOneActivity.class);
				mIntent.putExtra("cpId", mCpId);
				Log.i("aaa", mCpId+"-------mCpId---end----");
				startActivity(mIntent);
			}
		});
	}
	/**
	 * Shows a date picker that starts on today and writes the chosen date into v, replacing any
	 * day up to and including today with today.
	 */
	private void dataSelectDialog(final TextView v) 
	{
		
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
		String birthDay = simple.format(new Date());
		// The fallback array is replaced by today's parts whenever the formatted date is
		// non-empty; the picker then gets the month minus one because its months are 0-based.
		datas = new String[]{"2015", "09", "06"};
		if (!TextUtils.isEmpty(birthDay)) {
			datas = birthDay.split("-");
		}
		// 早于今天的日期重置为今天
		DatePickerDialog  dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() 
		{
			private String mdate;
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) 
			{
				mTimeYear = year;
				mTimeMonth = monthOfYear;
				mTimeDay = dayOfMonth;
				// The month is shifted back to 1-based without zero padding: picking the third
				// month, fifth day gives year-3-5, which the yyyy-MM-dd parser still accepts.
				mdate = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
				
				//获得开始时间
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				
				try {
					Date st = sdf.parse(mdate);
					Calendar c1 = Calendar.getInstance();
					c1.setTime(st);
					long startTime = c1.getTimeInMillis();
					long now = System.currentTimeMillis();

					Log.i("aaa", "开始时间===="+c1.getTimeInMillis());
					Log.i("aaa", "现在时间===="+now);
					Log.i("aaa", "-------="+(now>=startTime));
					// The parsed date is at midnight, so picking today also counts as not later
					// than now and takes the reset branch.
					if (now>=startTime) 
					{
						Log.i("aaa", "早于今天");
						// Rebuilt from datas with the month's leading zero dropped but the day's
						// kept: month "03" and day "05" give year-3-05.
						v.setText(datas[0]+"-"+Integer.parseInt(datas[1])+"-"+datas[2]);
					}else 
					{
						Log.i("aaa", "比今天晚。。。");
						v.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
					}
					
					
				} catch (ParseException e) {
					// An unparsable date leaves v unchanged.
					e.printStackTrace();
				}
			}
		}, Integer.parseInt(datas[0]), Integer.parseInt(datas[1])-1, Integer.parseInt(datas[2]));
		dpd.show();
	}
}
