/*
 * Shows a grid of share targets and sends the content passed in the launching Intent to QQ, Qzone,
 * WeChat, Sina Weibo or the system chooser. onCreate reads the SharePOJO extra and builds the grid
 * through ShareAdapter. It then sets up the WeChat and Tencent SDK objects and the result Handler.
 * A grid tap in ItemClickListener calls the method for that platform. QQ and Qzone outcomes come
 * back through onActivityResult to uiListener, which posts a code to the Handler; the Handler
 * shows a toast and closes the screen. Weibo reuses a stored token, or runs SSO authorisation
 * whose callback also arrives through onActivityResult and then opens ShareEditActivity.
 */
package com.jalmelio.share.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gartatia.videomanager.util.NetworkUtils;
import com.jalmelio.share.R;
import com.jalmelio.share.pojo.SharePOJO;
import com.jalmelio.share.sina.AccessTokenKeeper;
import com.jalmelio.share.sina.ShareEditActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class BaseShareActivity extends Activity {
    private Tencent tencent;
    private Context context;
    private GridView gridView;
    private Handler handler;
    // ---------------微博api
    private Oauth2AccessToken weiboAccessToken;
    /**
     * Kept as a field so onActivityResult can hand the SSO result back to it; it stays null until
     * initWeiboSdk runs, and the null check there then skips forwarding.
     */
    private com.sina.weibo.sdk.auth.sso.SsoHandler ssoHandler;
    // ------------------微信api-----------------------------
    private IWXAPI wxApi;
	private QQShare qqShare;
	private QzoneShare qzoneShare;

    //---------------- 外界分享内容------- ------------
    private SharePOJO sharePojo;

  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        context = this;
        // Every share path reads its title, description, image and URLs from this object, and the
        // adapter receives it in initViews.
        sharePojo = (SharePOJO) getIntent().getParcelableExtra(
                "SHAREPOJO");
        // Views are built first, while handler and the SDK objects are created in initShareSdks;
        // both run inside onCreate, so both are ready before any grid tap arrives.
        initViews();
        initShareSdks();
    }

    /**
     * 初始化各种分享SDK
     */
    private void initShareSdks() {
        // --------------------微信分享init-------------------------------
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // The app is registered with the same ID used to create the API object, before any sendReq
        // call from shareToWeChat.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // ------------------qq分享init------------------------------------
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                    this);
        }
        // Both share helpers are bound to the token of the single tencent instance, and onDestroy
        // releases them.
        qqShare = new QQShare(this, tencent.getQQToken());
        qzoneShare = new QzoneShare(this, tencent.getQQToken());
        // 1：取消，2：失败，3：成功
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each handled code shows a toast and then finishes, so any QQ or Qzone outcome
                // closes the share screen; code 2 reuses the no-app string for every error, and
                // other codes are ignored.
                switch (msg.what) {
                case 1:
                    Toast.makeText(
                            BaseShareActivity.this,
                            getResources().getString(R.string.share_cancle_send),
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    Toast.makeText(BaseShareActivity.this,
                            getResources().getString(R.string.share_no_app),
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 3:
                    Toast.makeText(
                            BaseShareActivity.this,
                            getResources().getString(R.string.share_success),
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * IUiListener 获取分享结果回调等
     */
    IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // Each callback becomes a Handler code (success 3, cancel 1, error 2), so the toast
            // and finish always run on the main thread where the Handler was created.
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onCancel() {
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onError(UiError error) {
            handler.sendEmptyMessage(2);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 分享回调
        if (requestCode == 10103) {
            // Both QQ request codes pass the returned Intent to the same uiListener, so the result
            // handling is the same for whichever of the two targets was chosen.
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    uiListener);
        }
        // QQ空间分享回调
        if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    uiListener);
        }
        // SSO 授权回调
        if (ssoHandler != null) {
            // The result is forwarded whatever its request code, as soon as Weibo authorisation
            // has been started.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * QQ空间分享
     * 
     * @param bundle
     */
    private void shareToQzone(final Bundle bundle) {
        // The SDK call is posted to the UI thread so this method can be called from any thread;
        // when tencent is null the share is skipped and no uiListener callback follows.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != tencent) {
                    tencent.shareToQzone(BaseShareActivity.this, bundle,
                            uiListener);
                }
            }
        });
    }

    /**
     * qq分享
     * 
     * @param bundle
     */
    private void shareToQQ(final Bundle bundle) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != tencent) {
                    tencent.shareToQQ(BaseShareActivity.this, bundle, uiListener);
                }
            }
        });
    }

    /**
     * 支持qq分享图文web url方式
     */
    public void shareWebToQQ() {
        final Bundle bundle = new Bundle();
        // req_type 1 selects the text-and-image web page share that the method's doc comment
        // names.
        bundle.putInt("req_type", 1);
        bundle.putString("title", sharePojo.getTitle());
        bundle.putString("summary", sharePojo.getDescription());
        // The target link is the base URL with the category ID appended as text, which is the same
        // link the Weibo edit screen receives; shareToWeChat sends only the base URL.
        bundle.putString("targetUrl", sharePojo.getUrl()
                + sharePojo.getCateId());
        bundle.putString("imageUrl", sharePojo.getImageUrl());
        shareToQQ(bundle);
    }

    /**
     * 分享到qq空间图文web url方式
     */
    public void shareWebToQzone() {
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", sharePojo.getTitle());
        bundle.putString("summary", sharePojo.getDescription());
        bundle.putString("targetUrl", sharePojo.getUrl()
                + sharePojo.getCateId());
        // Qzone takes its images as a list, so the single image URL is wrapped in a one-element
        // ArrayList; shareWebToQQ passes a plain string instead.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(sharePojo.getImageUrl());
        bundle.putStringArrayList("imageUrl", imageUrls);
        shareToQzone(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each helper is released and then set to null; tencent is released, but the field keeps
        // its reference.
        if (qzoneShare != null) {
            qzoneShare.releaseResource();
            qzoneShare = null;
        }
        if (qqShare != null) {
            qqShare.releaseResource();
            qqShare = null;
        }
        if (tencent != null) {
            tencent.releaseResource();
        }
    }

    /**
     * 分享到微信
     * 
     * @param flag
     */
    public void shareToWeChat(final int flag) {
        // The work runs on a new thread, so the caller returns at once; flag becomes the WeChat
        // scene, 0 for a chat and 1 for Moments, as ItemClickListener passes it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = sharePojo.getUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = sharePojo.getTitle();
                msg.description = sharePojo.getDescription();
                // The thumbnail is always the bundled share_circle drawable, whatever image
                // sharePojo names.
                Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                        R.drawable.share_circle);
                msg.setThumbImage(thumb);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds tags the request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = flag;
                // Only the boolean returned by sendReq is logged; the WeChat outcome is not
                // reported back to this activity.
                Log.v("ygl", "result is " + wxApi.sendReq(req));
            }
        }).start();
    }

    /**
     * Receives the outcome of the SSO authorisation started in initWeiboSdk. Only a valid token
     * moves on to the edit screen; every other outcome shows a toast and leaves this screen open.
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onCancel() {
            Toast.makeText(
                    BaseShareActivity.this,
                    "微博授权失败:",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Bundle values) {
            // 处理返回的数据
            values.getString("access_token");
            // The token is parsed from the returned Bundle, and isSessionValid then decides
            // between saving it and reporting failure.
            weiboAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (weiboAccessToken.isSessionValid()) {
                // Saving the token lets the next Weibo tap read it back in ItemClickListener and
                // skip authorisation.
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), weiboAccessToken);

                Intent intent = new Intent(BaseShareActivity.this,
                        ShareEditActivity.class);
                intent.putExtra("imageurl", sharePojo.getImageUrl());
                intent.putExtra("sharetitle", sharePojo.getTitle());
                intent.putExtra("sharedes", sharePojo.getDescription());
                intent.putExtra("shareurl", sharePojo.getUrl()
                        + sharePojo.getCateId());
                startActivity(intent);
                finish();
            } else {
                // An invalid result may still carry an authorisation code; it is appended to the
                // message only when non-empty.
                String code = values.getString("code");
                String message = "微博授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(
                        BaseShareActivity.this,
                        "微博授权失败:" + message,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onWeiboException(WeiboException exception) {
            Toast.makeText(
                    BaseShareActivity.this,
                    "微博授权失败: " + exception.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Positions are shifted by one, so cases 1 to 6 follow ShareAdapter's order: QQ, Sina
            // Weibo, WeChat, Qzone, WeChat Moments, More.
            switch (position + 1) {
            case 5:
                // 朋友圈，传递flag ： 1
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(BaseShareActivity.this,
                            getResources().getString(R.string.share_no_app),
                            Toast.LENGTH_SHORT).show();
                } else {
                    shareToWeChat(1);
                }
                // The screen closes whether or not WeChat is installed; a started send carries on
                // in its own thread.
                finish();
                break;
            case 3:
                // 微信好友
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(BaseShareActivity.this,
                            getResources().getString(R.string.share_no_app),
                            Toast.LENGTH_SHORT).show();
                } else {
                    shareToWeChat(0);
                }
                finish();
                break;
            case 2:
                // 新浪微博
                if (NetworkUtils.isActiveNetworkAvailable(BaseShareActivity.this)) {
                    // The network check comes first, so with no connection neither the stored
                    // token nor SSO is tried.
                    weiboAccessToken = AccessTokenKeeper.readAccessToken(
                            getApplicationContext());
                    // When getToken() on the stored token is non-empty, authorisation is skipped and the
                    // edit screen opens straight away.
                    if (!weiboAccessToken.getToken().equals("")) {
                        Intent intent = new Intent(BaseShareActivity.this,
                                ShareEditActivity.class);
                        intent.putExtra("imageurl", sharePojo.getImageUrl());
                        intent.putExtra("sharetitle", sharePojo.getTitle());
                        intent.putExtra("sharedes", sharePojo.getDescription());
                        intent.putExtra("shareCateid", sharePojo.getCateId());
                        intent.putExtra("shareurl", sharePojo.getUrl()
                                + sharePojo.getCateId());
                        startActivity(intent);
                        finish();
                    } else {
                        // An empty stored token starts SSO, whose result returns through
                        // onActivityResult to AuthListener.
                        initWeiboSdk();
                    }
                } else {
                    Toast.makeText(BaseShareActivity.this, "无网络",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // Unlike the WeChat cases, the QQ and Qzone cases do not finish here; the Handler
            // finishes once uiListener reports the outcome.
            case 4:
                // QQ空间
                shareWebToQzone();
              break;
            case 1:
                // QQ
                shareWebToQQ();
              
                break;
            case 6:
                // 系统分享
                shareBySystem();
              break;
                
            case 0:
                setResultAndFinish();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Sets result code 102 with an empty data Intent before finishing, so a caller that awaits a
     * result receives that code.
     */
    private void setResultAndFinish() {
        Intent data = new Intent();
        setResult(102, data);
        finish();
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.t_sharegridview);
        View top=findViewById(R.id.sharetop);
        LinearLayout bottom=(LinearLayout) findViewById(R.id.sharebottom);
        // Weights 13 and 0.5 split the parent's spare space 26 to 1 between the tappable top area
        // and the bottom bar.
        top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 13));
        bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
        // Tapping the area above the grid dismisses the screen, just as the cancel button does.
        top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  finish();
				
			}
		});
        
        // The adapter's item order sets the positions that ItemClickListener switches on.
        gridView.setAdapter(new ShareAdapter(this, sharePojo));
        gridView.setOnItemClickListener(new ItemClickListener());

        // bottom
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	finish();
            }
        });
    }

    private void initWeiboSdk() {
        try {
            // The Weibo auth info is built from the app key, the redirect URL and the requested
            // scope list. Any exception while building it or starting SSO is caught and shown as a
            // toast.
            com.sina.weibo.sdk.auth.AuthInfo weiboAuth = new com.sina.weibo.sdk.auth.AuthInfo(BaseShareActivity.this,
                    "YOUR_WEIBO_APP_KEY", "https://share.example",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            // Stored in the field before authorize is called, so onActivityResult can forward the
            // returned result to it.
            ssoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(this, weiboAuth);
            ssoHandler.authorize(new AuthListener());
           
        } catch (Exception e) {
            Toast.makeText(this, "操作失败！请安装并启动微博客户端！", Toast.LENGTH_SHORT)
                    .show();
        }
    }
    /**
     * Shares fixed app-name and text resources as plain text, not the sharePojo content, through
     * the system chooser, and closes this screen right after starting it.
     */
    private void shareBySystem(){
    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_jalmelio_manager_app_name));	
		sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_online_themedetail_sharedip));
		sendIntent.setType("text/plain"); 
		// With this flag, the launched activity is cleared if the task is later reset from the
		// launcher.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(Intent.createChooser(sendIntent, null));
		finish();
    }

}
