package com.velvatec.niupai.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 处理微信和微信朋友圈的分享到后的回调处理
 *
 */
public class WXEntryActivity extends WXCallbackActivity 
{
}
