/*
 * Android screen that handles phone-and-password login, registration with an SMS code, and a
 * two-step password reset, all in one layout whose sections are shown or hidden. The click handler
 * switches modes with isLogin and the isForget step counter, checks the typed fields, and then
 * starts asynchronous POST requests through mHttpUtils. Each response is a JSON array whose
 * elements carry a "result" code. A successful login or registration copies the returned user
 * fields into a UserMessage and writes it to User.db through updateDbData; loginByOnself reads
 * that table at startup to prefill the fields. An SMS receiver registered in onStart fills the
 * code box, and the back and header buttons walk the reset steps backwards.
 */
package com.velvatec.niupai.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.velvatec.niupai.activity.MainActivity;
import com.velvatec.niupai.activity.OtherWebActivity;
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.BitmapTools;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Broadcast action for incoming SMS; onStart builds the receiver's IntentFilter from it, so
	 * the code box can be filled without typing.
	 */
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Created and registered in every onStart and unregistered in onDestroy; its listener writes
	 * into mYanZhengMa.
	 */
	private SMSBroadcastReceiver mSMSBroadcastReceiver;
	private LinearLayout mPhoneLayout;// 手机号布局
	private LinearLayout mPasswordLayout;// 密码的布局
	private LinearLayout mNewPassLayout;// 新密码布局
	private LinearLayout mEnsurePassLayout;// 确认密码布局
	private LinearLayout mYanZhengLayout;// 验证码布局
	private TextView mForgetTextView;// 忘记密码的控件
	private LinearLayout mUserTermsLayout;// 用户协议布局
	private TextView registerButton;// 注册的按钮
	private Button loginButton;// 登录的按钮
	private Button mYanzhengButton;// 验证码的按钮
	private CheckBox mCheckBox;// 用户协议的checkbox
	/**
	 * Chooses between the login fields (true) and the registration fields (false); the login
	 * button only looks at it while isForget is 0.
	 */
	private boolean isLogin = true;// 是否是登录
	private EditText mloginPhoneNumb;// 手机号
	private EditText mloginPassword;// 密码
	/**
	 * Captured from the phone box when the login button is pressed and sent to the login service.
	 */
	private String mphoneNumb;// 手机号
	/**
	 * Captured on the login click; after a successful login this typed value, not the server's
	 * "mm" field, is what gets stored for the next prefill.
	 */
	private String mpassword;// 密码
	private HttpUtils mHttpUtils;
	/**
	 * Opened lazily on "User.db" by whichever method needs it first; it holds the UserMessage row
	 * used for prefill and login state.
	 */
	private DbUtils mdbUtils;
	/**
	 * Obtained from AllDBUtiltools in onCreate; registration writes the returned pickup address
	 * into its ProductMessage row through it.
	 */
	private DbUtils mdbDbUtils;
	/**
	 * Reset-flow step: 0 means the normal login or register screen, 1 means only the phone box is
	 * shown, 2 means the code and new password boxes are shown; onClick and onBackPressed both
	 * branch on it.
	 */
	private int isForget=0;//用来记录当前是哪一步
	
	private EditText mNewPas,mEnsurePas;//密码
	/**
	 * Copied from the confirm box at submit time and sent as the password in both registration and
	 * reset, so it must be read before sendRegisteMessage or sendForgetMessage runs.
	 */
	private String mEnsurePasswordString;
	
	//显示验证码提示
	private LinearLayout mNewPassTiShi;//设置密码提示
	private LinearLayout mYanZhengTiShi;//验证码提示
	/**
	 * Rebuilt by each request method before use, so parameters from an earlier request never carry
	 * over.
	 */
	private RequestParams mRequestParams;
	/**
	 * Filled from the phone and code boxes when registration or reset is submitted, then read by
	 * sendRegisteMessage, sendForgetMessage and toParseRegisteJson.
	 */
	private String mRegisterPhoneNumbString,mRegisterYanZhengMaString;
	private EditText mYanZhengMa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getActionBar().hide();
		
		findViewById(R.id.login_head_imageButton).setOnClickListener(this);
		findViewById(R.id.login_head_imageButton_layout).setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.login_background);
		// A Handler built here on the main thread, so runnables that background threads post to it
		// run on the UI thread and may touch views.
		handler = new Handler();
		mHttpUtils = new HttpUtils();
		// This instance is used by sendRegisteMessage and checked in toParseRegisteJson.
		mdbDbUtils = AllDBUtiltools.getDbUtils(this);
		
		mPhoneLayout=(LinearLayout) findViewById(R.id.login_activity_phoneNumb_layout);
		mPasswordLayout = (LinearLayout) findViewById(R.id.login_pas_layout);
		mYanZhengLayout = (LinearLayout) findViewById(R.id.login_yanzhengma_layout);
		mNewPassLayout = (LinearLayout) findViewById(R.id.login_new_pas_layout);
		mEnsurePassLayout = (LinearLayout) findViewById(R.id.login_ensure_pas_layout);

		mForgetTextView = (TextView) findViewById(R.id.login_forget_textview);
		mForgetTextView.setOnClickListener(this);

		mUserTermsLayout = (LinearLayout) findViewById(R.id.login_user_terms_layout);

		mloginPhoneNumb = (EditText) findViewById(R.id.login_activity_phoneNumb);
		mloginPassword = (EditText) findViewById(R.id.login_activity_passWord);
		
		mYanZhengMa = (EditText) findViewById(R.id.login_activity_yanzhengma);
		mNewPas = (EditText) findViewById(R.id.login_activity_new_passWord);
		mEnsurePas = (EditText) findViewById(R.id.login_activity_ensure_passWord);
		
		loginButton = (Button) findViewById(R.id.login_activity_loginButton);
		registerButton = (TextView) findViewById(R.id.login_activity_registerButton);

		mYanzhengButton = (Button) findViewById(R.id.login_activity_send_yanzhengma);
		mYanzhengButton.setOnClickListener(this);
		
		mYanZhengTiShi=(LinearLayout)findViewById(R.id.login_yanzhengma_tishi_layout);
		mNewPassTiShi=(LinearLayout)findViewById(R.id.login_newpass_tishi_layout);

		mCheckBox = (CheckBox) findViewById(R.id.login_user_terms); 
		mCheckBox.setOnClickListener(this);

		// The screen starts in plain login mode; the registration and reset widgets stay hidden
		// until the register button or the forget link is pressed.
		isLogin = true;
		mPasswordLayout.setVisibility(View.VISIBLE);
		mNewPassLayout.setVisibility(View.GONE);
		mEnsurePassLayout.setVisibility(View.GONE);
		mYanZhengLayout.setVisibility(View.GONE);
		mForgetTextView.setVisibility(View.VISIBLE);
		mYanzhengButton.setVisibility(View.GONE);
		mCheckBox.setVisibility(View.GONE);
		mYanZhengTiShi.setVisibility(View.GONE);
		mNewPassTiShi.setVisibility(View.GONE);

		loginButton.setText("登录");
		registerButton.setText("注册");
		
		// Prefills phone and password from the stored row before any listener can trigger a
		// request.
		loginByOnself();
		
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}

	/**
	 * Target of the blurred images that backGroundBlur posts back from its worker thread.
	 */
	private ImageView imageView;

	private Handler handler;

	// 背景模糊
	private void backGroundBlur() {
		// Runs on a worker thread because decoding and blurring a full background image is slow;
		// results reach the view only through handler posts.
		new Thread(new Runnable() {
			private int blurRadius;
			private Bitmap bitmap;

			@Override
			public void run() {
				// Four passes with radius 0, 8, 16 and 24, each decoding the resource again so the
				// blur never compounds; the view shows a growing blur.
				for (int i = 0; i < 26; i += 8) {
					Bitmap bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.login_background);// 背景图片
					bitmap = BitmapTools.fastblur(bmp, i);
					blurRadius = i;
					// Only the last pass (radius 24) meets this bound, so the extra smoothing from
					// BitmapTools runs once, on the strongest blur.
					if (i >= 22) {
						bitmap = BitmapTools.blurImageAmeliorate(bitmap);
					}
					// The posted runnable reads the shared bitmap field when it runs, not when it
					// is posted, so it shows whatever pass has finished by then.
					handler.post(new Runnable() {// 用handler发消息
								@Override
								public void run() {
									imageView.setImageBitmap(bitmap);
								}
							});
				}
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Each case below toggles a group of layouts; the same visibility sets are repeated in
		// onBackPressed, so changes to one mode must be copied to both places.
		switch (v.getId()) {
		case R.id.login_head_imageButton_layout:
		case R.id.login_head_imageButton:
			// 根据忘记密码当前所在的步骤返回上一步，不在忘记密码流程时退出
			Log.i("aaa", isForget+"=isForget");
			// Outside the reset flow the header button just closes the screen, like the back key.
			if (isForget==0) {
				finish();// 退出登录界面
			}else if (isForget==1) {
				isForget=0;
				mPhoneLayout.setVisibility(View.VISIBLE);
				mPasswordLayout.setVisibility(View.VISIBLE);
				mNewPassLayout.setVisibility(View.GONE);
				mEnsurePassLayout.setVisibility(View.GONE);
				mYanZhengLayout.setVisibility(View.GONE);
				mForgetTextView.setVisibility(View.VISIBLE);
				mYanzhengButton.setVisibility(View.GONE);
				mCheckBox.setVisibility(View.VISIBLE);
				registerButton.setVisibility(View.VISIBLE);
				mYanZhengTiShi.setVisibility(View.GONE);
				mNewPassTiShi.setVisibility(View.GONE);
				loginButton.setText("登录");
			}else if (isForget==2) {
				isForget=1;
				mPhoneLayout.setVisibility(View.VISIBLE);
				mPasswordLayout.setVisibility(View.GONE);
				mNewPassLayout.setVisibility(View.GONE);
				mEnsurePassLayout.setVisibility(View.GONE);
				mYanZhengLayout.setVisibility(View.GONE);
				mForgetTextView.setVisibility(View.GONE);
				mYanzhengButton.setVisibility(View.GONE);
				mCheckBox.setVisibility(View.GONE);
				registerButton.setVisibility(View.GONE);
				mYanZhengTiShi.setVisibility(View.GONE);
				mNewPassTiShi.setVisibility(View.GONE);
				loginButton.setText("下一步");
			}
			break;
		case R.id.login_forget_textview:
			// Starts the reset flow at step 1: the password, code and register controls are hidden
			// so only the phone box and the relabelled button are left.
			isForget=1;
			mPasswordLayout.setVisibility(View.GONE);
			mNewPassLayout.setVisibility(View.GONE);
			mEnsurePassLayout.setVisibility(View.GONE);
			mYanZhengLayout.setVisibility(View.GONE);
			mForgetTextView.setVisibility(View.GONE);
			mYanzhengButton.setVisibility(View.GONE);
			mCheckBox.setVisibility(View.GONE);
			registerButton.setVisibility(View.GONE);
			loginButton.setText("下一步");
			break;
		case R.id.login_activity_registerButton:
			// The register text view works as a toggle: it switches to registration when in login
			// mode and back to login otherwise, swapping its own label with the main button's.
			if (isLogin) {
				isLogin = false;
				mPasswordLayout.setVisibility(View.GONE);
				mNewPassLayout.setVisibility(View.VISIBLE);
				mEnsurePassLayout.setVisibility(View.VISIBLE);
				mYanZhengLayout.setVisibility(View.VISIBLE);
				mForgetTextView.setVisibility(View.GONE);
				mYanzhengButton.setVisibility(View.VISIBLE);
				mCheckBox.setVisibility(View.VISIBLE);
				mUserTermsLayout.setVisibility(View.VISIBLE);
				loginButton.setText("注册");
				registerButton.setText("登录");
				// Entering registration clears any half-typed new password, confirmation and code.
				initData();
			} else {
				isLogin = true;
				mPasswordLayout.setVisibility(View.VISIBLE);
				mNewPassLayout.setVisibility(View.GONE);
				mEnsurePassLayout.setVisibility(View.GONE);
				mYanZhengLayout.setVisibility(View.GONE);
				mForgetTextView.setVisibility(View.VISIBLE);
				mYanzhengButton.setVisibility(View.GONE);
				mCheckBox.setVisibility(View.GONE);
				mUserTermsLayout.setVisibility(View.GONE);
				loginButton.setText("登录");
				registerButton.setText("注册");
			}
			break;
		case R.id.login_activity_send_yanzhengma:
			// Only emptiness is checked here; clickSendSns then requires exactly 11 characters and
			// the server decides whether the number may register.
			if (mloginPhoneNumb.getText().toString().equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			}else {
				clickSendSns();
			}
			break;
		case R.id.login_user_terms:
			// A click on the terms checkbox both toggles it and opens OtherWebActivity, passing
			// the integer extra "tag" with value 110.
			Intent intent = new Intent(this, OtherWebActivity.class);
			intent.putExtra("tag", 110);
			startActivity(intent);
			break;
		case R.id.login_activity_loginButton:
			if (isForget==0) {
				if (isLogin) {
					// Login checks only that a password was typed; the phone number is sent as
					// entered, and the server's result code decides the outcome.
					mphoneNumb = mloginPhoneNumb.getText().toString();
					mpassword = mloginPassword.getText().toString();
					
					if (TextUtils.isEmpty(mpassword)) {
						Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
					} else {
						getHttpRespondResult(mphoneNumb, mpassword);
					}
				} else {
					mRegisterPhoneNumbString = mloginPhoneNumb.getText().toString();
					mRegisterYanZhengMaString = mYanZhengMa.getText().toString();
					String newPass = mNewPas.getText().toString();
					mEnsurePasswordString = mEnsurePas.getText().toString();

					// Checks run in order: phone format, length of at least 6, terms accepted,
					// then matching confirmation. For example, a 5-character password gets the
					// length toast even when the terms box is unchecked.
					if (!isMobileNO(mRegisterPhoneNumbString)) {
						Toast.makeText(this, "请输入正确手机号！", Toast.LENGTH_SHORT).show();
					} else if (newPass.length() >= 6) {
						if (mCheckBox.isChecked()) {
							if (newPass.equals(mEnsurePasswordString)) {
								// 联网注册数据
								sendRegisteMessage();
							} else {
								Toast.makeText(this, "两次密码不一样，请重新输入！", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(this, "请同意用户协议！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "密码长度不能少于6个字符！", Toast.LENGTH_SHORT).show();
					}
				}
			}else if (isForget==1) {
				// Step 1 of the reset: the number must be non-empty and pass isMobileNO before the
				// server is asked whether it is registered.
				if (mloginPhoneNumb.getText().toString().equals("")) {
					Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else {
					if (isMobileNO(mloginPhoneNumb.getText().toString())) {
						// 联网校验手机号是否已注册
						RequestParams rp = new RequestParams();
						rp.addBodyParameter("phone", mloginPhoneNumb.getText().toString());
						// The validate service answers "1" for a number that is not registered, so
						// here "1" stops the reset and any other value continues it.
						mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/np/restf/np-user-validate", rp, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								try {
									JSONArray array = new JSONArray(result);
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										String result1 = obj.getString("result");
										
										if (result1.equals("1")) {
											Toast.makeText(LoginActivity.this, "该号码尚未注册！", Toast.LENGTH_SHORT).show();
										}else {
											// The code request is sent and the screen moves to
											// step 2 straight away, without waiting for sendSns to
											// report back.
											sendSns();
											isForget=2;
											mPhoneLayout.setVisibility(View.GONE);
											mPasswordLayout.setVisibility(View.GONE);
											mNewPassLayout.setVisibility(View.VISIBLE);
											mEnsurePassLayout.setVisibility(View.VISIBLE);
											mYanZhengLayout.setVisibility(View.VISIBLE);
											mForgetTextView.setVisibility(View.GONE);
											mYanzhengButton.setVisibility(View.GONE);
											mCheckBox.setVisibility(View.GONE);
											registerButton.setVisibility(View.GONE);
											mYanZhengTiShi.setVisibility(View.VISIBLE);
											mNewPassTiShi.setVisibility(View.VISIBLE);
											loginButton.setText("确认");
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}else {
						Toast.makeText(this, "请输入正确手机号！", Toast.LENGTH_SHORT).show();
					}
				}
			}else if (isForget==2) {
				// The layout goes back to login before the fields are read; hiding views keeps
				// their text, so the reads below still see what was typed in step 2.
				isForget=0;
				mPhoneLayout.setVisibility(View.VISIBLE);
				mPasswordLayout.setVisibility(View.VISIBLE);
				mNewPassLayout.setVisibility(View.GONE);
				mEnsurePassLayout.setVisibility(View.GONE);
				mYanZhengLayout.setVisibility(View.GONE);
				mForgetTextView.setVisibility(View.VISIBLE);
				mYanzhengButton.setVisibility(View.GONE);
				mCheckBox.setVisibility(View.VISIBLE);
				registerButton.setVisibility(View.VISIBLE);
				mYanZhengTiShi.setVisibility(View.GONE);
				mNewPassTiShi.setVisibility(View.GONE);
				loginButton.setText("登录");
				
				mRegisterPhoneNumbString = mloginPhoneNumb.getText().toString();
				mRegisterYanZhengMaString = mYanZhengMa.getText().toString();
				String newPass = mNewPas.getText().toString();
				mEnsurePasswordString = mEnsurePas.getText().toString();

				// Same checks as registration but without the terms checkbox; only when all pass
				// is the new password sent.
				if (!isMobileNO(mRegisterPhoneNumbString)) {
					Toast.makeText(this, "请输入正确手机号！", Toast.LENGTH_SHORT).show();
				} else if (newPass.length() >= 6) {
					if (newPass.equals(mEnsurePasswordString)) {
						// 联网修改数据
						sendForgetMessage();
					} else {
						Toast.makeText(this, "两次密码不一样，请重新输入！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "密码长度不能少于6个字符！", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
	}

	// 获取服务器返回的结果
	private void getHttpRespondResult(String numb, String yonHuMiMa) {
		// The service expects the phone number as "yhDm" and the password as "mm".
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("yhDm", numb);
		rp.addBodyParameter("mm", yonHuMiMa);
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/np/restf/np-user-login", rp,
				new RequestCallBack<String>() {
					// Created in onStart and closed in both onFailure and onSuccess, so a progress
					// dialog is shown for the whole request.
					private ProgressDialog pd;
					
					@Override
					public void onStart() {
						super.onStart();
						pd=new ProgressDialog(LoginActivity.this);
						pd.setMessage("正在登录...");
						pd.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
						pd.cancel();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pd.cancel();
						String result = responseInfo.result;
						try {
							JSONArray array = new JSONArray(result);
							// Each array element is handled in turn; a JSONException on any
							// element skips the rest of the loop.
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								String result1 = obj.getString("result");

								if (result1.equals("1")) {
									Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
									// 数据加入数据库
									JSONObject user = obj.getJSONObject("user");
									String yhId = user.getString("yhId");
									String yhDm = user.getString("yhDm");
									String yhMc = user.getString("yhMc");
									String mm = user.getString("mm"); // 密码
									int xb = user.getInt("xb");// 性别
									String yhSr = user.getString("yhSr");// 生日
									String phone = user.getString("phone");
									int yhLx = user.getInt("yhLx");// 用户类型
									int xh = user.getInt("xh");// 序号								

									int yxBj = user.getInt("yxBj");
									int scBj = user.getInt("scBj");

									String yhSfzh = user.getString("yhSfzh");// 身份证号
									double la = user.getDouble("la");// 纬度
									double lo = user.getDouble("lo");
									String email = user.getString("email");// 电子邮箱
									String bz = user.getString("bz");// 备注

									String regionId = user.getString("regionId");
									String regionName = user.getString("regionName");									

									String appId = user.getString("appId");
									String code = user.getString("code");
									String photoPath = user.getString("photoPath");
									String shopName = user.getString("shopName");

									UserMessage um = new UserMessage();
									um.setYhId(yhId);// 用户ID
									um.setYhDm(yhDm);// 手机号
									um.setYhMc(yhMc);// 用户名
									// The stored password is the one typed on this screen
									// (mpassword), which is what loginByOnself later puts back
									// into the password box.
									um.setMm(mpassword);// 用户密码
									um.setXb(xb);// 用户性别
									um.setYhSr(yhSr);// 生日
									um.setPhone(phone);// 手机
									um.setYhLx(yhLx);// 用户类型
									um.setXh(xh);
									um.setYxBj(yxBj);
									um.setScBj(scBj);
									um.setYhSfzh(yhSfzh);// 身份证号
									um.setLa(la);// 纬度
									um.setLo(lo);// 经度
									um.setEmail(email);// 邮箱
									um.setBz(bz);// 备注
									um.setCityId(regionId);// 县区id
									um.setCityName(regionName);// 县区名称

									um.setAppId(appId);
									um.setCode(code);
									um.setPhotoPath(photoPath);
									um.setShopName(shopName);
									
									Log.i("aaa", yhMc+"-----yhMc");
									// Can throw DbException, caught below; if it does, finish is
									// skipped and the screen stays open.
									updateDbData(um);//更新数据库
									Log.i("aaa", "数据库保存完成");
									
									finish();
								} else if (result1.equals("2")) {
									Toast.makeText(LoginActivity.this, "帐号未注册，请注册！", Toast.LENGTH_SHORT).show();
									// An unregistered account also deletes the stored UserMessage
									// rows, so the next launch has nothing to prefill.
									if (mdbUtils == null) {
										mdbUtils = DbUtils.create(LoginActivity.this, "User.db");
									}
									mdbUtils.delete(new UserMessage());// 删除表里面以前的数据
								} else if (result1.equals("0")) {
									Toast.makeText(LoginActivity.this, "密码错误！", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	//自己登录时从数据库中获取数据
	private void loginByOnself(){
		// Created lazily because getHttpRespondResult and updateDbData may run first and also
		// create it.
		if (mdbUtils == null) {
			mdbUtils = DbUtils.create(this, "User.db");
		}
		
		try {
			List<UserMessage> list = mdbUtils.findAll(UserMessage.class);
			// Only the first stored row is used; an empty or missing table leaves the fields
			// blank.
			if (list!=null && !list.isEmpty()) {
				UserMessage um = list.get(0);
				String dbYhDm = um.getYhDm();
				String dbMm = um.getMm();
				
				mloginPhoneNumb.setText(dbYhDm);
				mloginPassword.setText(dbMm);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 更新数据
	private void updateDbData(UserMessage um) throws DbException {
		if (mdbUtils == null) {
			mdbUtils = DbUtils.create(LoginActivity.this, "User.db");
		}
		List<UserMessage> list = mdbUtils.findAll(UserMessage.class);
		// On an empty table the object is saved first so that a row exists for the update below to
		// change.
		if (list == null || list.isEmpty()) {
			mdbUtils.save(um);// 保存
		}
		Log.i("aaa", "数据马上就要保存了，嘎嘎");
		// Rewrites the row with id 1 column by column from um's current values, including listed
		// columns the callers never set. It assumes the stored user sits at id 1.
		mdbUtils.update(um, WhereBuilder.b("id", "=", 1), "yhLx", "yhId", "yhDm", "yhMc", "mm", "xb", "yhSr", "xh",
				"cityId", "provinceId", "districtId", "phone", "appId", "code", "yxBj", "scBj", "yhSfzh", "la", "lo",
				"email", "bz", "cityName", "provinceName", "districtName","photoPath","shopName");
	}

	// 结束当前页面（并未启动注册页面）
	private void jumbToRegisterAvtivity() {
		Intent intent = new Intent(this, RegisterActivity.class);
		finish();
	}

	/**
	 * 模糊View
	 * 
	 * @param bkg
	 *            传入需要被模糊的图片
	 * @param view
	 *            现实模糊图片的控件
	 */
	private void blur(Bitmap bkg, View view, float radius) {
		// The overlay is sized to the view's measured size, so the view must already be laid out;
		// a zero width or height makes createBitmap throw.
		Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		// 得到模糊View的画布并将背景设为模糊的View
		Canvas canvas = new Canvas(overlay);

		// 再将原bitmap画上去
		canvas.drawBitmap(bkg, -view.getLeft(), -view.getTop(), null);

		// 创建RenderScript，ScriptIntrinsicBlur并将模糊View（也就是生成的模糊图片）存入Allocation
		RenderScript rs = RenderScript.create(this);
		// One allocation is both input and output, so the intrinsic blur works in place on the
		// overlay's pixels.
		final Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);
		// ScriptIntrinsicBlur takes radii above 0 and up to 25, so the radius argument must fall
		// in that range.
		ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
		blur.setInput(overlayAlloc);

		// 设置模糊的半径
		blur.setRadius(radius);

		// 让blur将处理结果填充给输出
		blur.forEach(overlayAlloc);

		// 得到输出并返回，将得到的 Allocation 中的数据填充给模糊View的背景
		overlayAlloc.copyTo(overlay);

		// copyTo has already written the blurred pixels back into overlay, so the drawable shows
		// the blurred region behind the view.
		view.setBackground(new BitmapDrawable(getResources(), overlay));
		// The RenderScript context is released only after the result has been copied out of the
		// allocation.
		rs.destroy();
	}
	//点击发送验证码
	private void clickSendSns() {
		// Final because the callback and countdown below were written to capture it; the number
		// itself is only length-checked here.
		final String registerPhoneNumb = mloginPhoneNumb.getText().toString();
		mRequestParams = new RequestParams();
		
		// A plain 11-character check; the stricter isMobileNO pattern is not applied on this path.
		if (registerPhoneNumb.length()==11) {
			mRequestParams.addBodyParameter("phone", registerPhoneNumb);
			mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/np/restf/np-user-validate", mRequestParams, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String responseResult = responseInfo.result;// 获取响应的结果

					try {
						JSONArray sonJsonArray = new JSONArray(responseResult);
						for (int i = 0; i < sonJsonArray.length(); i++) {
							JSONObject sonJsonObject = sonJsonArray.getJSONObject(i);

							String result = sonJsonObject.getString("result");

							// Here "1" means the number is not yet registered, so the countdown
							// and the code request start together.
							if (result.equals("1")) {
								// 120秒倒计时，期间按钮不可点击
								new Thread(new Runnable() {
									int count;
									@Override
									public void run() {
										try {											
											// The button stays unclickable for the whole countdown
											// so the same number cannot request codes repeatedly.
											mYanzhengButton.setClickable(false);
											// 120 one-second steps; each posts a label update. The
											// first post, about a second in, shows "120s", and
											// when count reaches 1 the label switches back to the
											// send-code text.
											for (int i = 120; i > 0; i--) {
												count=i;
												Thread.sleep(1000);
												
												LoginActivity.this.handler.post(new Runnable() {// 用handler发消息
															@Override
															public void run() {
																mYanzhengButton.setText(count + "s");
																if (count == 1) {
																	mYanzhengButton.setText("发送验证码");
																}
															}
														});
											}
											// Clickable again only after all 120 sleeps finish; an
											// interrupt skips this line and leaves the button
											// disabled.
											mYanzhengButton.setClickable(true);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
								
								sendSns();
							} else {
								Toast.makeText(LoginActivity.this, "该号码已经注册过！", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}				

				}
			});
		}else {
			Toast.makeText(this, "输入的手机号有误！", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	//发送验证码
	private void sendSns() {
		// Reads the phone box at call time, so the caller must make sure it still holds the number
		// that was checked.
		String registerPhoneNumb = mloginPhoneNumb.getText().toString();
		mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("phone", registerPhoneNumb);
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/np/restf/np-user-sns", mRequestParams, new RequestCallBack<String>() {

			private ProgressDialog pd;

			@Override
			public void onStart() {
				super.onStart();
				pd = new ProgressDialog(LoginActivity.this);
				pd.setMessage("loading...");
				pd.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pd.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("aaa", responseInfo.result);
				String responseResult = responseInfo.result;// 获取响应的结果

				try {
					JSONArray sonJsonArray = new JSONArray(responseResult);
					for (int i = 0; i < sonJsonArray.length(); i++) {
						JSONObject sonJsonObject = sonJsonArray.getJSONObject(i);

						String result = sonJsonObject.getString("result");
						// Dismissed inside the loop, after the first element's result is read;
						// onFailure dismisses it on the error path.
						pd.dismiss();
						if (result.equals("1")) {
							showYanZhengMaAlertDialog();
						} else {
							Toast.makeText(LoginActivity.this, "验证码发送失败，请重新发送！", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//显示验证码提示
	private void showYanZhengMaAlertDialog() {
		// The button index -1 is DialogInterface.BUTTON_POSITIVE; its empty listener means the
		// button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog creat = builder.create();
		creat.setTitle("提示");
		creat.setMessage("验证码发送成功，请耐心等待...");
		creat.setButton(-1, "知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		creat.show();
	}
	//已存在用户的提醒
	private void showExistUserAlertDialog() {
		// Same dialog layout as showYanZhengMaAlertDialog, used by toParseRegisteJson when the
		// server reports the number as already registered.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog creat = builder.create();
		creat.setTitle("提示");
		creat.setMessage("该手机号已经注册!");
		creat.setButton(-1, "知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		creat.show();
	}

	// 连网进行注册
	private void sendRegisteMessage() {
		// Uses the values captured at submit time; the password sent is the confirmation, which
		// onClick has checked equals the new password.
		mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("yhDm", mRegisterPhoneNumbString);
		mRequestParams.addBodyParameter("code", mRegisterYanZhengMaString);
		mRequestParams.addBodyParameter("mm", mEnsurePasswordString);

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/np/restf/np-user-regist", mRequestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String responseResult = responseInfo.result;// 获取响应的结果
				
				try {
					JSONArray sonJsonArray = new JSONArray(responseResult);
					for (int i = 0; i < sonJsonArray.length(); i++) {
						JSONObject sonJsonObject = sonJsonArray.getJSONObject(i);

						String result = sonJsonObject.getString("result");

						// Success is handled here; any other code is passed to toParseRegisteJson,
						// which parses the whole response again.
						if (result.equals("1")) {
							Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
							
							//数据加入数据库
							JSONObject user = sonJsonObject.getJSONObject("user");
							String yhId = user.getString("yhId");
							String yhDm = user.getString("yhDm");
							String yhMc = user.getString("yhMc");
							String mm = user.getString("mm");	//密码
							int xb = user.getInt("xb");//性别
							String yhSr = user.getString("yhSr");//生日
							String phone = user.getString("phone");
							int yhLx = user.getInt("yhLx");//用户类型							
							int xh = user.getInt("xh");//序号		
							
							int yxBj = user.getInt("yxBj");
							int scBj = user.getInt("scBj");
							
							String yhSfzh = user.getString("yhSfzh");//身份证号
							double la = user.getDouble("la");//纬度
							double lo = user.getDouble("lo");
							String email = user.getString("email");//电子邮箱
							String bz = user.getString("bz");//备注
							
							String regionId = user.getString("regionId");
							String regionName = user.getString("regionName");
							
							String ztdz = user.getString("ztdz");//自提地址
							// The returned pickup address ("ztdz") is written into the
							// ProductMessage row with id 1, changing only its addressSelf column.
							ProductMessage pm=AllDBUtiltools.getProductMessageFromDBUtils(LoginActivity.this);
							pm.setAddressSelf(ztdz);
							mdbDbUtils.update(pm, WhereBuilder.b("id", "=", 1), "addressSelf");
							
							String appId = user.getString("appId");
							String code = user.getString("code");
							String photoPath = user.getString("photoPath");
							String shopName = user.getString("shopName");
							
							UserMessage um = new UserMessage();
							um.setYhId(yhId);//用户ID
							um.setYhDm(yhDm);//手机号
							um.setYhMc(yhMc);//用户名
							// As on login, the stored password is the locally typed one rather
							// than the returned "mm".
							um.setMm(mEnsurePasswordString);//用户密码
							um.setXb(xb);//用户性别
							um.setYhSr(yhSr);//生日
							um.setPhone(phone);//手机
							um.setYhLx(yhLx);//用户类型
							um.setXh(xh);
							um.setYxBj(yxBj);
							um.setScBj(scBj);
							um.setYhSfzh(yhSfzh);//身份证号
							um.setLa(la);//纬度
							um.setLo(lo);//经度
							um.setEmail(email);//邮箱
							um.setBz(bz);//备注
							um.setCityId(regionId);//县区id
							um.setCityName(regionName);//县区名称
							
							um.setAppId(appId);
							um.setCode(code);
							um.setPhotoPath(photoPath);
							um.setShopName(shopName);
							
							Log.i("aaa", yhMc+"-----yhMc");
							updateDbData(um);//更新数据库
							Log.i("aaa", "数据库保存完成");
							
							finish();
						} else {
							// Codes handled there: 2 already registered, 3 wrong code, 0 failure.
							toParseRegisteJson(responseResult);// 2 已注册，3 验证码错误，0 注册失败
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
	}
	//忘记密码之后提交新密码
	private void sendForgetMessage(){
		// The reset service takes the phone as "phone", the code as "code" and the new password as
		// "newmm"; the callback below only logs the reply.
		mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("phone", mRegisterPhoneNumbString);
		mRequestParams.addBodyParameter("code", mRegisterYanZhengMaString);
		mRequestParams.addBodyParameter("newmm", mEnsurePasswordString);

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/np/restf/np-user-reset", mRequestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String responseResult = responseInfo.result;// 获取响应的结果
				Log.i("aaa", responseInfo.result);
			}
		});
	}

	//解析注册之后服务器返回的json数据
	private void toParseRegisteJson(String responseResult){
		// Parses the same array format as the other callbacks; a missing "result" key throws and
		// stops the loop.
		try {
			JSONArray sonJsonArray = new JSONArray(responseResult);
			for (int i = 0; i < sonJsonArray.length(); i++) {
				JSONObject sonJsonObject = sonJsonArray.getJSONObject(i);
				
				String result = sonJsonObject.getString("result");
				// On "1" a minimal row is built from the locally captured phone and password plus
				// the returned user id.
				if (result.equals("1")) {
					Toast.makeText(LoginActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
					JSONObject user = sonJsonObject.getJSONObject("user");
					String yhId = user.getString("yhId");
					
					UserMessage um=new UserMessage();
					um.setYhId(yhId);
					um.setYhDm(mRegisterPhoneNumbString);
					um.setMm(mEnsurePasswordString);
					// The row is saved only when mdbDbUtils has not yet been created, and then
					// into a new handle on "User.db".
					if (mdbDbUtils==null) {
						mdbDbUtils=DbUtils.create(LoginActivity.this, "User.db");
						mdbDbUtils.save(um);
					}

					Intent intent=new Intent(LoginActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				} else if (result.equals("2")) {
					showExistUserAlertDialog();
					Toast.makeText(LoginActivity.this, "该手机号已经注册!", Toast.LENGTH_SHORT).show();
				}else if (result.equals("3")) {
					Toast.makeText(LoginActivity.this, "验证码错误!", Toast.LENGTH_SHORT).show();
					// A wrong code clears the code and both password boxes so the user must type
					// them again.
					initData();
				}else if (result.equals("0")) {
					Toast.makeText(LoginActivity.this, "注册失败!", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	//清空密码和验证码输入框
	private void initData() {
		// Only these three boxes are cleared; the phone box keeps its text so the user can request
		// a new code for the same number.
		mNewPas.setText("");
		mEnsurePas.setText("");
		mYanZhengMa.setText("");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new receiver is created and registered on each onStart, before the listener is
		// attached on the next lines.
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		// 设置拦截广播的拦截等级，优先级最高
		IntentFilter intentFilter = new IntentFilter(ACTION);
		intentFilter.setPriority(Integer.MAX_VALUE);
		// 注册广播
		registerReceiver(mSMSBroadcastReceiver, intentFilter);
		mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {

			@Override
			public void onReceived(String message) {
				// 读取短信识别码
				String readNum = message.substring(10, 14);
				// readNum is the four characters at indexes 10 to 13 of the message body, so the
				// code is expected at that fixed position; a body shorter than 14 characters makes
				// substring throw.
				mYanZhengMa.setText(readNum);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消注册广播
		unregisterReceiver(mSMSBroadcastReceiver);
	}
	@Override
	public void onBackPressed() {
		Log.i("aaa", "onBackPressed===1==="+isForget);
		// Mirrors the header-button case in onClick: step 0 closes the screen, step 1 returns to
		// login, step 2 returns to step 1.
		if (isForget==0) {
			finish();// 退出登录界面
		}else if (isForget==1) {
			isForget=0;
			mPhoneLayout.setVisibility(View.VISIBLE);
			mPasswordLayout.setVisibility(View.VISIBLE);
			mNewPassLayout.setVisibility(View.GONE);
			mEnsurePassLayout.setVisibility(View.GONE);
			mYanZhengLayout.setVisibility(View.GONE);
			mForgetTextView.setVisibility(View.VISIBLE);
			mYanzhengButton.setVisibility(View.GONE);
			mCheckBox.setVisibility(View.VISIBLE);
			registerButton.setVisibility(View.VISIBLE);
			mYanZhengTiShi.setVisibility(View.GONE);
			mNewPassTiShi.setVisibility(View.GONE);
			loginButton.setText("登录");
		}else if (isForget==2) {
			isForget=1;
			mPhoneLayout.setVisibility(View.VISIBLE);
			mPasswordLayout.setVisibility(View.GONE);
			mNewPassLayout.setVisibility(View.GONE);
			mEnsurePassLayout.setVisibility(View.GONE);
			mYanZhengLayout.setVisibility(View.GONE);
			mForgetTextView.setVisibility(View.GONE);
			mYanzhengButton.setVisibility(View.GONE);
			mCheckBox.setVisibility(View.GONE);
			registerButton.setVisibility(View.GONE);
			mYanZhengTiShi.setVisibility(View.GONE);
			mNewPassTiShi.setVisibility(View.GONE);
			loginButton.setText("下一步");
		}
		Log.i("aaa", "onBackPressed===2==="+isForget);
	}
	//判断手机是否有效
	public static boolean isMobileNO(String mobiles) {
		boolean flag = false;
		try {
			// Eleven digits: a three-digit prefix (130–139, 15x except 154, 176–178, 145–147 or
			// 180–189) followed by eight digits. For example "13812345678" matches, while
			// "15412345678" and any 10-digit string fail.
			Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|17[6-8]|14[5-7]|(18[0-9]))\\d{8}$");
			Matcher m = p.matcher(mobiles);
			flag = m.matches();
		} catch (Exception e) {
			// Any exception, such as a null argument, counts as an invalid number instead of
			// reaching the caller.
			flag = false;
		}
		return flag;
	}
}
