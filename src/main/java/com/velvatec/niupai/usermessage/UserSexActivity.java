/*
 * Shows the user's gender as three radio buttons preset from the "sex" intent extra. Each new
 * selection posts a numeric code to the server's user-update endpoint. On success the code is
 * stored in the xb column of local profile row id 1 and the screen closes. Both back paths instead
 * return the original value.
 */
package com.velvatec.niupai.usermessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.HTTPUtiltools;

/**
 * 此Activity用于显示用户的性别界面，并且提供选择。
 * 在Activity的标题栏给用户提供返回按钮
 * 实现RadioGroup的监听，在监听方法中调用修改性别方法，此方法为saveUserSextoNetAndDB。
 */
public class UserSexActivity extends Activity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener {
    private RadioGroup mRadioGroup;//性别单选组
    /**
     * Original value from the intent, returned unchanged by both back paths.
     */
    private String mSex;//用于反馈性别，从Intent得到
    private Intent mIntent;
    /**
     * Numeric gender code sent to the server and saved locally: 0 for the nv button, 1 for nan, 2
     * for baomi.
     */
    private int mSexNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sex);
        getActionBar().hide();//隐藏标题栏
        //设置点击事件
        mIntent = getIntent();
        mSex = mIntent.getStringExtra("sex");
        findViewById(R.id.user_sex_head_back_button).setOnClickListener(this);
        findViewById(R.id.user_sex_head_back_layout).setOnClickListener(this);
        mRadioGroup = (RadioGroup) findViewById(R.id.user_sex_radio_group);
        mSexNum =0;
        RadioButton button ;
        // The "sex" extra is required; any value other than the two matched strings preselects the
        // baomi button.
        if(mSex.equals("男")){
            button = (RadioButton) findViewById(R.id.user_sex_radio_button_nan);
        }else if(mSex.equals("女")){
            button = (RadioButton) findViewById(R.id.user_sex_radio_button_nv);
        }else {
            button = (RadioButton) findViewById(R.id.user_sex_radio_button_baomi);
        }
        button.setChecked(true);
        // Registered after the preset check, so the initial setChecked does not trigger a save.
        mRadioGroup.setOnCheckedChangeListener(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_sex, menu);
        return true;
    }
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId){
            case R.id.user_sex_radio_button_nv:
                mIntent.putExtra("sex","女");
                // The result is set before the request, but a later back press overwrites the
                // extra with the original value.
                setResult(RESULT_OK, mIntent);
                mSexNum = 0;
                saveUserSextoNetAndDB();
                break;
            case R.id.user_sex_radio_button_baomi:
                mIntent.putExtra("sex", "保密");
                setResult(RESULT_OK, mIntent);
                mSexNum = 2;
                saveUserSextoNetAndDB();

                break;
            case R.id.user_sex_radio_button_nan:
                mIntent.putExtra("sex", "男");
                setResult(RESULT_OK, mIntent);
                mSexNum =1;
                saveUserSextoNetAndDB();
                break;
        }
    }

    /**
     * 此方法用于保存用户性别，同时保存到网络和本地数据库。
     */
    private void saveUserSextoNetAndDB(){
        /**
         * 保存到网络
         */
        String mYhId = AllDBUtiltools.getYhIdByDb();
        HttpUtils httpUtils = HTTPUtiltools.initHttpUtils();//得到一个发送请求的对象
        RequestParams params = new RequestParams();
        params.addBodyParameter("yhId", mYhId);
        // mSexNum is read again inside onSuccess, so the locally saved code is whatever is
        // selected when the reply arrives.
        params.addBodyParameter("xb", mSexNum + "");
        // The same fixed city name is sent with every gender update.
        params.addBodyParameter("cityName","北京市");
        Log.i("aaa", mSexNum + "");
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.market.example/np/restf/np-user-update", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the message is shown and the screen stays open, so the user can pick
                // again.
                Toast.makeText(UserSexActivity.this,s,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {//返回信息
                Log.i("aaa",responseInfo.result);
                DbUtils dbUtils = AllDBUtiltools.getDbUtils(UserSexActivity.this);
                UserMessage messageFromDBUtils = AllDBUtiltools.getMessageFromDBUtils(UserSexActivity.this);/*获取Message*/
                messageFromDBUtils.setXb(mSexNum);
                try {
                    // Only the xb column of row id 1 is written; a DbException is printed and the
                    // activity still closes.
                    dbUtils.update(messageFromDBUtils,WhereBuilder.b("id","=",1),"xb");
                } catch (DbException e) {
                    e.printStackTrace();
                }
                UserSexActivity.this.finish();/*关闭*/
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Both header back controls share this handler and, like onBackPressed, return the
        // original "sex".
        mIntent.putExtra("sex", mSex);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        mIntent.putExtra("sex", mSex);
        setResult(RESULT_OK, mIntent);
        finish();
    }
}
