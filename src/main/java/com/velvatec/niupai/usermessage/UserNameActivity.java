/*
 * Lets the user edit one profile text (nickname, real name or shop name), chosen by the "flag"
 * extra of the launching intent, then sends the new value to the server and copies it into the
 * local UserMessage row. onCreate turns the extras into mFlag and pre-fills the editor. onClick
 * sends the confirm button down one of three asynchronous POST flows, keyed on mFlag. Each success
 * callback rewrites a single column of database row id 1 and finishes with RESULT_OK and the new
 * value under "name". Every back path instead returns result code 1 with the original "name".
 */
package com.velvatec.niupai.usermessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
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
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于修改用户名的—Activity，在此页面中用户可以输入想要修改的用户名，点击完成后向服务器发送信息，并修改本地DB数据。
 * flag == 1 为修改昵称
 * flag == 2 为修改姓名
 * flag == 3 为修改店铺名称
 */
public class UserNameActivity extends Activity implements View.OnClickListener{
    private Intent mIntent;
    /**
     * Kept so the back paths can re-read the original "name" the screen started with.
     */
    private Bundle mExtras;
    private TextView mTitleText;/*标题*/
    private EditText mEditText;/*编辑文本*/
    private HttpUtils mHttpUtils;/*http*/
    /**
     * Set once in onCreate to 1, 2 or 3; it stays 0 when the flag extra matches none of the three
     * strings, and then confirm does nothing past the empty check.
     */
    private int mFlag;/*用于标识。*/
    /**
     * 标题部分
     */
    private static final CharSequence TITLE_NICHENG ="请输入昵称";
    private static final CharSequence TITLE_NAME ="请输入姓名";
    private static final CharSequence TITLE_SHOP ="请输入店铺名称";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name);
        getActionBar().hide();/*隐藏标题栏*/
        findViewById(R.id.user_name_head_back_button).setOnClickListener(this);/*返回button*/
        findViewById(R.id.user_name_positive_button).setOnClickListener(this);/*完成button*/
        findViewById(R.id.user_name_head_back_layout).setOnClickListener(this);/*返回layout*/
        mTitleText = (TextView) findViewById(R.id.user_message_title_textView);/*标题*/
        mEditText = (EditText) findViewById(R.id.user_name_editText);/*编辑文本*/
        mHttpUtils = new HttpUtils();
        mIntent = getIntent();
        // The launching intent must carry extras including "flag". Each branch below calls
        // length() on its pre-fill value, so "nicheng" must be present in nickname mode and "name"
        // in the other two.
        mExtras = mIntent.getExtras();
        final String name = mExtras.getString("name");/*姓名或店铺名称*/
        String nicheng = mExtras.getString("nicheng");/*昵称*/
        String flag = mExtras.getString("flag");/*标识部分*/
        if(flag.equals("nicheng")){
            mFlag = 1;
            mTitleText.setText(TITLE_NICHENG);
            mEditText.setText(nicheng);
            // Puts the cursor after the pre-filled text (index 4 for a four-character nickname),
            // so typing appends.
            mEditText.setSelection(nicheng.length());
        }else if(flag.equals("name")) {
            mEditText.setText(name);
            mFlag = 2;
            mTitleText.setText(TITLE_NAME);
            mEditText.setSelection(name.length());
        }else if (flag.equals("shop")){
            // Name and shop modes both take their starting text from the "name" extra.
            mEditText.setText(name);
            mFlag = 3;
            mTitleText.setText(TITLE_SHOP);
            mEditText.setSelection(name.length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_name, menu);
        return true;
    }
    @Override
    public void onBackPressed(){
        /**返回*/
        String name = mExtras.getString("name");
        mIntent.putExtra("name", name);
        // Result code 1 differs from the RESULT_OK (-1) used after a save, so the caller can tell
        // a cancelled screen from a completed edit; the original name is returned either way.
        setResult(1, mIntent);/*用于修改个人信息界面的信息*/
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Both header back controls behave exactly like onBackPressed.
        switch (v.getId()){
            case R.id.user_name_head_back_button:/*返回button*/
            case R.id.user_name_head_back_layout:
                String name = mExtras.getString("name"); /*原来的名称*/
                mIntent.putExtra("name",name);
                setResult(1,mIntent);/*用于修改个人信息界面的信息*/
                this.finish();
                break;
            case R.id.user_name_positive_button:/*确定按钮*/
                // Read once here; the nickname and name flows reuse this captured value inside
                // their callbacks.
                final String name1 = mEditText.getText().toString();/*获取修改后的名称*/

                // Empty input sends no request and keeps the screen open.
                if(TextUtils.isEmpty(name1)){/*不能为空*/
                    Toast.makeText(this, "请输入内容",Toast.LENGTH_SHORT).show();
                }else if(mFlag == 1){/*修改昵称*/
                    //昵称验证
                    RequestParams requestParams = new RequestParams();
                    // The first request only asks the server whether this nickname is free;
                    // nothing is changed until its answer allows it.
                    requestParams.addBodyParameter("yhDm",name1);
                    mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.market.example/np/restf/np-user-validate", requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            Log.i("aaa",result);
                            try {
                                // The reply is parsed as a JSON array. Each element's "result" is
                                // checked: "0" means taken and "1" starts the real update. Other
                                // values are ignored, and a parse error is only printed.
                                JSONArray jsonArray = new JSONArray(result);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String resposeresult = obj.getString("result");
                                    if(resposeresult.equals("0")){
                                        Toast.makeText(UserNameActivity.this, "该昵称已注册", Toast.LENGTH_SHORT).show();
                                    }else if(resposeresult.equals("1")){
                                        changeNiCheng(name1);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // A failed availability check leaves the screen open with no message.
                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                        // Declared inside the callback so it runs only after a positive
                        // availability answer; it reuses the activity's HttpUtils and sends the
                        // stored user id with the new nickname.
                        private void changeNiCheng(String newName){
                            /**请求修改昵称*/
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
                            params.addBodyParameter("yhDm",newName);
                            mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.market.example/np/restf/np-user-update",params, new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException e, String s) {
                                    Log.i("aaa", s + "----name-numb------XXXXXX");
                                }
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    Log.i("aaa", responseInfo.result + "----name-numb------VVVVV");
                                    /**修改本地数据库*/
                                    DbUtils dbUtils = AllDBUtiltools.getDbUtils(UserNameActivity.this);
                                    // Loads the cached profile and changes only its nickname
                                    // field; the update below writes back just the yhDm column of
                                    // row id 1.
                                    UserMessage messageFromDBUtils = AllDBUtiltools.getMessageFromDBUtils(UserNameActivity.this);/*获取Message*/
                                    messageFromDBUtils.setYhDm(name1);
                                    try {
                                        // Read only to log how many profile rows exist; the update
                                        // does not depend on it.
                                        List<UserMessage> messages = dbUtils.findAll(UserMessage.class);
                                        Log.i("aaa", messages.size()+"------size");
                                        dbUtils.update(messageFromDBUtils, WhereBuilder.b("id", "=", 1), "yhDm");/**更改本地DB的昵称*/
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    // The activity finishes only from this HTTP success callback;
                                    // a DbException is printed, but RESULT_OK and the new name are
                                    // still returned.
                                    mIntent.putExtra("name",name1);
                                    setResult(RESULT_OK, mIntent);
                                    finish();
                                }
                            });

                        }
                    });
                }else if(mFlag == 3){
                    // Shop mode sends a single request with no availability check; the shop record
                    // id comes from the "id" intent extra.
                    RequestParams params = new RequestParams();
                    /**修改店铺名称到服务器*/
                    params.addBodyParameter("title",mEditText.getText().toString());
                    params.addBodyParameter("id",mIntent.getStringExtra("id"));
                    params.addBodyParameter("yhId",AllDBUtiltools.getYhIdByDb());
                    mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.market.example/np/restf/np-shop-update",params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                        }
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i("aaa",responseInfo.result);
                            /**更改数据库中的店铺名称*/
                            DbUtils mDbUtils = AllDBUtiltools.getDbUtils(UserNameActivity.this);
                            UserMessage messageFromDBUtils = AllDBUtiltools.getMessageFromDBUtils(UserNameActivity.this);
                            // The text is re-read from the editor when the response arrives rather
                            // than taken from name1; only the shopName column of row id 1 is
                            // rewritten.
                            messageFromDBUtils.setShopName(mEditText.getText().toString());
                            try {
                                mDbUtils.update(messageFromDBUtils, WhereBuilder.b("id", "=", 1), "shopName");
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // The caller receives the value captured at click time under "name".
                            mIntent.putExtra("name",name1);
                            setResult(RESULT_OK,mIntent);
                            finish();
                        }
                    });
                }else if(mFlag == 2){
                    /**请求修改姓名*/
                    RequestParams params = new RequestParams();
                    // Real-name mode posts to the same user-update endpoint as the nickname flow,
                    // but under the yhMc field and without an availability check.
                    params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
                    params.addBodyParameter("yhMc",name1);
                    mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.market.example/np/restf/np-user-update", params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Only a log line is written; the screen stays open so the user can
                            // confirm again.
                            Log.i("aaa",s+"----name-numb------XXXXXX");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i("aaa",responseInfo.result+"----name-numb------VVVVV");
                            /**修改本地数据库*/
                            DbUtils dbUtils = AllDBUtiltools.getDbUtils(UserNameActivity.this);
                            UserMessage messageFromDBUtils = AllDBUtiltools.getMessageFromDBUtils(UserNameActivity.this);/*获取Message*/
                            messageFromDBUtils.setYhMc(name1);
                            try {
                                List<UserMessage> messages = dbUtils.findAll(UserMessage.class);
                                Log.i("aaa", messages.size()+"------size");
                                // Only the yhMc column of row id 1 is rewritten; findAll above
                                // again only feeds the log.
                                dbUtils.update(messageFromDBUtils, WhereBuilder.b("id", "=", 1),"yhMc");/**更改本地DB的姓名*/
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            mIntent.putExtra("name",name1);
                            setResult(RESULT_OK,mIntent);
                            finish();
                        }
                    });
                }
                // Every confirm path reaches this break at once; any finish happens later from a
                // network callback.
                break;
        }
    }
}
