/*
 * Shows the "my account" tab: a header with avatar, user name and city, plus rows that open the
 * cart, orders, addresses, profile, a support call and two publishing screens. Each time the
 * fragment resumes it rereads the stored user record; an id means logged in, and the avatar is
 * then fetched from the server and copied to external storage. Clicks reread the stored id, so a
 * login done elsewhere takes effect without rebuilding the view. Rows other than the header,
 * service call and the two publishing rows ask a logged-out user to log in before going on.
 */
package com.velvatec.niupai.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.velvatec.niupai.MyOrderNewActivity;
import com.velvatec.niupai.R;
import com.velvatec.niupai.activity.MyApplication;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.login.LoginActivity;
import com.velvatec.niupai.morepic.PublishedActivity;
import com.velvatec.niupai.product.NewProductAddOneActivity;
import com.velvatec.niupai.shoppingcart.ShoppingCartActivity2;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.FileUtils;
import com.velvatec.niupai.usermessage.LocationManageActivity;
import com.velvatec.niupai.usermessage.UserMessageActivity;
import com.velvatec.niupai.view.RoundImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainWoDeFragment extends Fragment implements View.OnClickListener {
	private DbUtils mDbUtils;
	private HttpUtils mHttpUtils;
	private LinearLayout mHeadLinearLayout;
	private LinearLayout mOrderLinea;
	private LinearLayout mShouhuo;
	private LinearLayout mSettingLinea;
	private LinearLayout mServiceLinea;
	private RoundImageView mCircleImageView;
	private TextView mUserName;
	private TextView mUserLocation;
	private TextView mUserLocationFro;
	/**
	 * Refreshed from the database on each initUserPhoto call; the header is drawn from this copy.
	 */
	private UserMessage mUserMessage;
	private LinearLayout mUserNameLayout;
	private TextView mHeadLogin;
	private MyApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment machinery; the container only
		// supplies layout parameters.
		View view = inflater.inflate(R.layout.fragment_main_wode, container,
				false);
		view.findViewById(R.id.my_service_number_test2).setOnClickListener(this);
		view.findViewById(R.id.my_service_number_test3).setOnClickListener(this);
		mHeadLinearLayout = (LinearLayout) view
				.findViewById(R.id.wode_fragment_head);
		mUserNameLayout = (LinearLayout) view
				.findViewById(R.id.wode_fragment_name_layout);
		mHeadLogin = (TextView) view.findViewById(R.id.wode_fragment_head_login);
		view.findViewById(R.id.my_shopping_car).setOnClickListener(this);
		mOrderLinea = (LinearLayout) view.findViewById(R.id.my_order);
		// 点击进入收获地址管理
		mShouhuo = (LinearLayout) view.findViewById(R.id.my_shouhuo);
		mSettingLinea = (LinearLayout) view.findViewById(R.id.my_setting);
		mServiceLinea = (LinearLayout) view.findViewById(R.id.my_service_number);
		mCircleImageView = (RoundImageView) view
				.findViewById(R.id.wode_fragment_head_userphoto);

		mUserName = (TextView) view.findViewById(R.id.wode_fragment_user_name);
		mUserLocation = (TextView) view
				.findViewById(R.id.wode_fragment_user_location);
		mUserLocationFro = (TextView) view
				.findViewById(R.id.wode_fragment_user_location_fro);
		mHeadLinearLayout.setOnClickListener(this);
		mOrderLinea.setOnClickListener(this);
		mShouhuo.setOnClickListener(this);
		mSettingLinea.setOnClickListener(this);
		mServiceLinea.setOnClickListener(this);
		// Placeholder avatar shown until onResume decides whether a stored user exists.
		Bitmap bitmapUserPhoto = BitmapFactory.decodeResource(getResources(),
				R.drawable.person_head_photo);
		mCircleImageView.setImageBitmap(bitmapUserPhoto);
		mDbUtils = AllDBUtiltools.getDbUtils(getActivity());
		mHttpUtils = new HttpUtils();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("aaa", "onResume---wodeFragment");

		// Runs on every resume, so coming back from the login or profile screens redraws the
		// header with the current record.
		UserMessage messageFromDBUtils = AllDBUtiltools
				.getMessageFromDBUtils(getActivity());
		// Only a null id takes the logged-out path here; an empty id still reaches initUserPhoto,
		// whose isEmpty check also treats it as logged out.
		if (messageFromDBUtils.getYhId() == null) {
			mUserNameLayout.setVisibility(View.GONE);
			mHeadLogin.setVisibility(View.VISIBLE);
			mCircleImageView.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.person_head_photo));
		} else {
			initUserPhoto();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("aaa", "onStart---wodeFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("aaa", "onPause---wodeFragment");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("aaa", "onStop---wodeFragment");
	}

	private void initUserPhoto() {
		mUserMessage = AllDBUtiltools.getMessageFromDBUtils(getActivity());
		// Built before the emptiness check, so a missing path yields a string that is never used.
		String photoPath = "http://app.market.example" + mUserMessage.getPhotoPath();
		String yhId = mUserMessage.getYhId();
		if (!TextUtils.isEmpty(yhId)) {
			if (!TextUtils.isEmpty(mUserMessage.getPhotoPath())) {
				BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
				// hidden load target; the loaded bitmap goes to the round avatar
				ImageView iv = new ImageView(getActivity());
				iv.setVisibility(View.GONE);
				Log.i("aaa", photoPath + "=photoPath");
				// Evicting the cached entry first forces a fresh download, so a new avatar
				// uploaded under the same path replaces the old one.
				bitmapUtils.clearCache(photoPath);
				// The bitmap loads into a throwaway hidden view and the callback copies it onto
				// the round avatar.
				bitmapUtils.display(iv, photoPath,
						new BitmapLoadCallBack<ImageView>() {

							// Failure is ignored, so the avatar already on screen stays.
							@Override
							public void onLoadFailed(ImageView paramT,
									String paramString, Drawable paramDrawable) {
							}

							@Override
							public void onLoadCompleted(ImageView iv,
									String url, Bitmap bitmap,
									BitmapDisplayConfig config,
									BitmapLoadFrom from) {
								// Also written to <external storage>/Niupai/photo/user_photo.jpg;
								// a write failure is only printed and the on-screen avatar is
								// kept.
								mCircleImageView.setImageBitmap(bitmap);
								try {
									saveBitmap(bitmap, "user_photo");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						});

			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.person_head_photo);
				mCircleImageView.setImageBitmap(bitmap);
				mCircleImageView.refreshDrawableState();
			}
			// With no city the location row is hidden, but mUserLocation keeps whatever text it
			// had before.
			if (mUserMessage.getCityName() == null) {
				mUserLocationFro.setVisibility(View.GONE);
			} else {
				mUserLocation.setText(mUserMessage.getCityName());
				mUserLocationFro.setVisibility(View.VISIBLE);
			}
			// The visible name comes from getYhDm, not from the id.
			mUserName.setText(mUserMessage.getYhDm());
			mUserNameLayout.setVisibility(View.VISIBLE);
			mHeadLogin.setVisibility(View.GONE);

		} else {
			// Logged-out state: clears the texts, hides the name row, shows the login prompt and
			// restores the placeholder.
			mUserName.setText("");
			mUserLocation.setText("");
			mUserLocationFro.setVisibility(View.GONE);
			mUserNameLayout.setVisibility(View.GONE);
			mHeadLogin.setVisibility(View.VISIBLE);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.person_head_photo);
			mCircleImageView.setImageBitmap(bitmap);
		}
	}


	

	@Override
	public void onClick(View v) {
		// One Intent serves every branch; in the dialog cases it is filled in later by the
		// positive button's handler.
		Intent intent = new Intent();
		// Read fresh on each click instead of from mUserMessage, so it follows logins made since
		// the last resume.
		String yhId = AllDBUtiltools.getYhIdByDb();
		switch (v.getId()) {
		case R.id.wode_fragment_head:

			// The header is the one row that opens login directly, with no confirmation dialog.
			if (TextUtils.isEmpty(yhId)) {
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), UserMessageActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_shopping_car:
			if (TextUtils.isEmpty(yhId)) {
				// A null negative listener just dismisses the dialog and leaves the user here.
				new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("您还没有登录，是否要登录？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										intent.setClass(getActivity(),
												LoginActivity.class);
										startActivity(intent);
									}
								}).setNegativeButton("取消", null).show();
			} else {
				intent.setClass(getActivity(), ShoppingCartActivity2.class);
				startActivity(intent);
			}
			break;
		case R.id.my_order:
			if (TextUtils.isEmpty(yhId)) {
				new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("您还没有登录，是否要登录？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										intent.setClass(getActivity(),
												LoginActivity.class);
										startActivity(intent);
									}
								}).setNegativeButton("取消", null).show();
			} else {
				intent.setClass(getActivity(), MyOrderNewActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_shouhuo:
			if (TextUtils.isEmpty(yhId)) {
				new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("您还没有登录，是否要登录？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										intent.setClass(getActivity(),
												LoginActivity.class);
										startActivity(intent);
									}
								}).setNegativeButton("取消", null).show();
			} else {
				intent.setClass(getActivity(), LocationManageActivity.class);
				startActivity(intent);
			}
			break;
		// Logged-in users get the same profile screen as a tap on the header.
		case R.id.my_setting:
			if (TextUtils.isEmpty(yhId)) {
				new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("您还没有登录，是否要登录？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										intent.setClass(getActivity(),
												LoginActivity.class);
										startActivity(intent);
									}
								}).setNegativeButton("取消", null).show();
			} else {
				intent.setClass(getActivity(), UserMessageActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_service_number:
			// ACTION_CALL dials at once, with no dialer confirmation, and needs the CALL_PHONE
			// permission; no login is required.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:4001234567"));
			startActivity(intent);
			break;
		// No login check for this row or the next.
		case R.id.my_service_number_test2:
			intent.setClass(getActivity(), PublishedActivity.class);
			startActivity(intent);
			break;
		case R.id.my_service_number_test3:
			intent.setClass(getActivity(), NewProductAddOneActivity.class);
			// Extra read by NewProductAddOneActivity under the key "tag".
			intent.putExtra("tag", 104);
			startActivity(intent);
			break;
		}

	}



	
	/**
	 * Same file write as saveBitmap with the parameters swapped; unlike saveBitmap, a failure to
	 * open the stream is printed and not rethrown.
	 */
	public void saveMyBitmap(String bitName, Bitmap bitmap) throws IOException {
		/* 获取SD卡目录路径 */
		FileUtils.makeFileDir(Environment.getExternalStorageDirectory()
				.toString() + "/Niupai/photo/");

		File f = null;
		f = new File(Environment.getExternalStorageDirectory().toString()
				+ "/Niupai/photo/" + bitName + ".jpg");
		// Returns false if the file already exists; the stream opened next truncates it, so a name
		// such as user_photo is overwritten each time.
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Quality 100 is the highest JPEG setting; JPEG keeps no alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap as <external storage>/Niupai/photo/<name>.jpg, creating the folder first;
	 * used by the avatar callback with "user_photo".
	 */
	public void saveBitmap(Bitmap bitmap, String name) throws IOException {
		/* 获取SD卡目录路径 */
		FileUtils.makeFileDir(Environment.getExternalStorageDirectory()
				.toString() + "/Niupai/photo/");

		File f = null;
		f = new File(Environment.getExternalStorageDirectory().toString()
				+ "/Niupai/photo/" + name + ".jpg");
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Rethrown so the caller's catch learns the file could not be opened.
			throw e;
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		// Flush and close failures are only printed, so the method can return normally after an
		// incomplete write.
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
