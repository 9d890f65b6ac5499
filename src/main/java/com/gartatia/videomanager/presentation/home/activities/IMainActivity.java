/*
 * Home screen activity: it shows two pages in a pager, a record button, a bottom tab pair and an
 * upload progress bar, and it resumes a pending video upload. Elsewhere a file path and a
 * description are left in preferences under "filePath" and "desc". On every resume onResume reads
 * them, sets the static uploading flag and, after a delay, uploadVideo sends the file through
 * NetworkClient. uploadCallback then clears the flag and both preferences, hides the bar and
 * broadcasts "upload_finish". Back presses exit only when a second one comes within four seconds,
 * and onCreate runs the update check at most once per calendar day.
 */
package com.gartatia.videomanager.presentation.home.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.galvatra.alc.sdk.net.callback.ResponseCallback;
import com.galvatra.alc.sdk.net.progress.ProgressListener;
import com.galvatra.alc.sdk.net.progress.ProgressRequestBody;
import com.galvatra.alc.sdk.network.NetworkClient;
import com.galvatra.alc.sdk.request.VideoUploadTask;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.common.ConfigInitializer;
import com.gartatia.videomanager.common.StorageUtil;
import com.gartatia.videomanager.presentation.home.adapter.HomePagerAdapter;
import com.gartatia.videomanager.presentation.home.media.MediaScanHelper;
import com.gartatia.videomanager.presentation.home.fragment.HomeQualityFragment;
import com.gartatia.videomanager.presentation.home.fragment.MineFragment;
import com.gartatia.videomanager.presentation.home.fragment.NewestFragment;
import com.gartatia.videomanager.presentation.home.pojo.BasePOJO;
import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;
import com.gartatia.videomanager.presentation.home.receiver.UploadReceiver;
import com.gartatia.videomanager.presentation.home.view.BottomScrollView;
import com.gartatia.videomanager.presentation.home.view.MainViewPager;
import com.gartatia.videomanager.presentation.home.view.TwNewestMainView;
import com.gartatia.videomanager.presentation.update.control.UpdateChecker;
import com.gartatia.videomanager.transcribe.activities.MediaRecordActivity;
import com.gartatia.videomanager.transcribe.utils.DefaultThemeUtil;
import com.gartatia.videomanager.util.PrefUtils;
import com.gartatia.videomanager.util.StatsReporter;
import com.jalmelio.mxauth.AuthManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class IMainActivity extends IBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Static, so it is shared by every instance. It is set by the first back press and cleared by
     * exitHandler four seconds later.
     */
    private static boolean exitArmed = false;
    private RadioButton homeButton;
    private RadioButton liveButton;
    /**
     * Public and static: initViews sets it and onCheckedChanged uses it to switch pages.
     */
    public static MainViewPager mainViewPager;
    private BottomScrollView bottomScrollView;
    private int pendingIndex = 0;
    private Context context;

    private int currentPage = 0;
    private HomeQualityFragment homeFragment = null;
    private MineFragment mineFragment = null;
    private int normalTextColor;
    private List<Fragment> fragments;
    private View headsView;
    private View titleLine;
    private int darkBlueColor;
    private ProgressBar uploadProgress = null;
    /**
     * Public static guard against a second upload. onResume sets it before the delayed start, and
     * every exit path of uploadVideo and uploadCallback clears it.
     */
    public static boolean uploading = false;
    private ImageView rightImage;
    private ImageView midImage;
    private UploadReceiver uploadReceiver = null;

    /**
     * Only receives the delayed empty message queued by handleBackPress; handling it disarms the
     * exit.
     */
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitArmed = false;
        }
    };
    private BottomStatus bottomStatus = BottomStatus.open;
    public enum BottomStatus {
        open, close,
        anim
    }

    private void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Set only on a successful upload, from the data field of the server's answer; it is public
     * and static.
     */
    public static TwGridListDefaultItemPOJO uploadedItem;
    /**
     * 上传回调
     */
    ResponseCallback<JsonElement> uploadCallback = new ResponseCallback<JsonElement>() {
        // A code other than 200 counts as a failure even though the request itself returned; like
        // onError it resets uploading and sends upload_finish.
        @Override
        public void onSuccess(JsonElement result) {
            Log.v("ygl", "返回结果-》"+result.toString());
            // The JsonElement is written back to text and parsed again into BasePOJO, so the
            // answer must match that class's shape. Only code and data are read from it.
            BasePOJO basePOJO = new Gson().fromJson(result.toString(), BasePOJO.class);
            if (basePOJO.code!=200) {
                uploading = false;
                sendUploadFinishBroadcast();
                clearUploadCache();
                Toast.makeText(IMainActivity.this, "上传失败："+basePOJO.code, Toast.LENGTH_SHORT).show();
                uploadProgress.setVisibility(View.GONE);
                return;
            }

            // From here on it is the success path: code was exactly 200.
            uploadedItem = basePOJO.data;
            Log.i("info", "onNext: imtePOJO:::"+uploadedItem.getUrl()+":::"+uploadedItem.detailUrl);
            uploading = false;
            // TwNewestMainView.refreshPending is cleared only on this path; neither failure path
            // touches it.
            TwNewestMainView.refreshPending = false;
            sendUploadFinishBroadcast();
            clearUploadCache();
            uploadProgress.setVisibility(View.GONE);
            Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
            Toast.makeText(context, "可以在我的作品或最新页看到哦", Toast.LENGTH_LONG).show();
            MobclickAgent.onEvent(context, "do_record_fabuchenggong_100");
        }

        @Override
        public void onError(Throwable throwable) {
            Log.v("ygl", "返回结果-》" + throwable.toString());
            uploading = false;
            sendUploadFinishBroadcast();
            clearUploadCache();
            uploadProgress.setVisibility(View.GONE);
            Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
            MobclickAgent.onEvent(context, "do_record_fabushibai_100");
        }

    };

    /**
     * 上传视频
     *
     * @param file
     * @param desc
     */
    private void uploadVideo(File file, String desc) {
        // Does nothing but clear uploading unless a logged-in user is present, because the upload
        // parameters below need the user id and nickname.
        if (AuthManager.getUserAuthInfo(context)==null||AuthManager.getUserAuthInfo(context).user == null) {
            uploading = false;
            return;
        }
        // The whole file becomes one request body, sent in the multipart part named "video"
        // together with the file's own name.
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part partFile = MultipartBody.Part.createFormData("video", file.getName(),
                new ProgressRequestBody(fileRequestBody, new ProgressListener() {
                    @Override
                    public void onProgress(long currentLength, long totalLength) {
                        // The percentage uses integer division, so it always rounds down. For
                        // example, 5,000,000 of 20,000,000 bytes gives 500,000,000 / 20,000,000 =
                        // 25.
                        uploadProgress.setProgress((int) (currentLength * 100 / totalLength));
                    }
                }));

        // The answer reaches uploadCallback, which resets the state this activity shares with
        // onResume.
        VideoUploadTask uploadRequest = new VideoUploadTask(uploadCallback, this);
        // The user id is turned into a string by concatenation; the nickname and the AuthManager
        // token go along with the description.
        uploadRequest.setUploadParams(desc, AuthManager.getUserAuthInfo(context).user.id + "", AuthManager.getUserAuthInfo(context).user.nickname, AuthManager.getToken());
        Log.i("yxl--", "uploadeDo: 获取上传的token   ===>>>   token=***");
        // The request's own loading display is turned off; uploadProgress is the only visible sign
        // of the upload.
        uploadRequest.setShowLoading(false);
        uploadRequest.setBody(partFile);
        NetworkClient.getInstance().execute(uploadRequest);

    }

    /**
     * Must run before anything touches the views or the pager, because it assigns them,
     * mainViewPager included, from the tw_activity_main layout.
     */
    private void initViews() {
        bottomScrollView = (BottomScrollView) findViewById(R.id.bottom_linear);
        bottomScrollView.setOnClickListener(null);
        headsView = findViewById(R.id.heads);
        // The header starts hidden because the first page is shown first; onPageSelected shows it
        // again.
        headsView.setVisibility(View.GONE);
        titleLine = findViewById(R.id.title_line);
        midImage = (ImageView) findViewById(R.id.img_mid);
        midImage.setVisibility(View.VISIBLE);
        rightImage = (ImageView) findViewById(R.id.img_right);
        uploadProgress = (ProgressBar) findViewById(R.id.upload_progress);
        uploadProgress.setVisibility(View.GONE);
        mainViewPager = (MainViewPager) findViewById(R.id.viewPager);
        findViewById(R.id.btn_record).setOnClickListener(this);

        fragments = new ArrayList<Fragment>();

        homeFragment = new HomeQualityFragment();
        Log.i("yxl--", "initView:    ===>>>   is called");
        // The listener is left empty, so tab scrolling on the home page changes nothing here.
        homeFragment.setTabListener(new NewestFragment.OnTabScrollListener() {
            @Override
            public void onTabScroll(boolean isShow) {

            }
        });
        fragments.add(homeFragment);

        mineFragment = MineFragment.newInstance();
        fragments.add(mineFragment);

        // The page order is fixed by the list: index 0 is homeFragment and index 1 is
        // mineFragment.
        mainViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), fragments));
        mainViewPager.addOnPageChangeListener(pageChangeListener);
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            setCurrentPage(page);
            // The header shows only on the last page, which with two fragments is index 1, the
            // mine page.
            if (page == fragments.size() - 1) {
                headsView.setVisibility(View.VISIBLE);
            } else {
                headsView.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Two-step exit. The first press arms the flag and shows a toast. A second press before the
     * delayed message arrives exits the app and tells MobclickAgent the process is ending.
     */
    private void handleBackPress() {
        if (!exitArmed) {
            exitArmed = true;
            Toast.makeText(getApplicationContext(), R.string.tw_exit_app, Toast.LENGTH_SHORT).show();
            // The delay is 4000 ms, so the second press must follow within four seconds.
            exitHandler.sendEmptyMessageDelayed(0, 4000);
        } else {
            exitApp();
            MobclickAgent.onKillProcess(getApplicationContext());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_record) {
            // 200 * 1024 * 1024 is 209,715,200 bytes. If free storage is that amount or less, only
            // a dialog appears and recording does not start.
            if (StorageUtil.getAvailableSize()<=200*1024*1024) {
                //空间不足
                new AlertDialog.Builder(context)
                        .setTitle("提示").setMessage("剩余内存不足,\n请清理内存!")
                        .setPositiveButton("确定",null).create().show();
            }else {
                startActivity(new Intent(this,MediaRecordActivity.class));
                MobclickAgent.onEvent(context, "do_onclick_record_100");
            }
        }
    }

    /**
     * It removes exactly the two keys onResume checks. Failures call it too, so a failed upload is
     * not retried on the next resume.
     */
    private void clearUploadCache() {
        PrefUtils.removePref(this, "filePath");
        PrefUtils.removePref(this, "desc");
    }

    /**
     * 发送视频上传完成广播
     */
    private void sendUploadFinishBroadcast() {
        // The broadcast carries only the action string "upload_finish", with no extras, and it is
        // sent on success and failure alike.
        Intent intent = new Intent();
        intent.setAction("upload_finish");
        sendBroadcast(intent);
    }
    /**
     * The result is eight digits, year then month then day, so its text changes once per calendar
     * day. onCreate uses this to limit the update check.
     */
    private String getTodayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are looked at; any other result code is ignored after the
        // superclass call.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // This request code alone is passed on to mineFragment, and only once that
                // fragment exists.
                case 0x7000:
                    if (mineFragment!=null) {
                        mineFragment.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int checkId = buttonView.getId();
        if (checkId == R.id.main_bottom_home) {
            if (isChecked) {
                // Each branch acts only on the check event, not the uncheck. It then unchecks the
                // other button by hand, and that uncheck comes back here as an unchecked event,
                // which does nothing.
                mainViewPager.setCurrentItem(0);
                MobclickAgent.onEvent(context, "do_onclck_home_100");
                liveButton.setChecked(false);
            }
        }else if (checkId == R.id.main_bottom_live) {
            if (isChecked) {
                mainViewPager.setCurrentItem(2);
                MobclickAgent.onEvent(context, "do_onclck_mine_100");
                homeButton.setChecked(false);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews and the findViewById calls below, or they
        // would find no views.
        setContentView(R.layout.tw_activity_main);
        // Registers this activity with the base class. Whatever exitApp does happens there.
        addActivity(this);
        context = this;

        darkBlueColor = getResources().getColor(R.color.dark_blue);
        normalTextColor=getResources().getColor(R.color.tw_txt_normal);
        Log.i("yxl--", "onCreate:    ===>>>  is called");

        initViews();

        homeButton = (RadioButton) findViewById(R.id.main_bottom_home);
        // The home tab is checked before its listener is attached, so startup does not fire
        // onCheckedChanged or change the page.
        homeButton.setChecked(true);
        homeButton.setOnCheckedChangeListener(this);
        liveButton = (RadioButton) findViewById(R.id.main_bottom_live);
        liveButton.setOnCheckedChangeListener(this);

        ConfigInitializer.init(this);
        UpdateChecker.hasPendingUpgrade(this);
        StatsReporter.reportEntryTime(this);
        DefaultThemeUtil.asyncUnZip(context);
        MediaScanHelper.scanIfDue(context);
        // With nothing stored, the default "" never equals an eight-digit date, so the first
        // launch always checks for an update.
        if (!PrefUtils.getPrefString(this,"last_check_update","").equals(getTodayDate())) {
            UpdateChecker.autoCheck(this, false);
            // The date is stored after the check has started, whatever its outcome, so later
            // launches that day skip it.
            PrefUtils.putPrefString(this,"last_check_update",getTodayDate());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("yxl--", "onDestroy: IMainActivity被销毁了   ===>>> is called");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key the superclass handler is not called; all back handling goes through
        // handleBackPress.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both values default to null, so a missing key is not mistaken for a stored empty string.
        String filePath = PrefUtils.getPrefString(this, "filePath", null);
        String desc = PrefUtils.getPrefString(this, "desc", null);
        // A pending upload needs both the file path and the description; a missing file leaves the
        // stored values untouched, and one already uploading is not sent again.
        if (filePath != null && desc != null) {
            Log.i("info", "onFileUpload: desc="+desc+"::::::filePath="+filePath);
            final File file = new File(filePath);
            if (file.exists() && !uploading) {
                // uploading is set here, on the main thread, before the delayed start, so a resume
                // in between sees the flag and does not start again.
                uploading = true;
                uploadProgress.setVisibility(View.VISIBLE);
                // The upload starts 1000 ms after resume. The progress bar and uploading are set at
                // once, so a resume before the answer does not start it twice.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadVideo(file, desc);
                    }
                }, 1000);
            }

        }
        Log.i("yxl--", "onResume:    ===>>>   path" + filePath + "  ===>>>   desc" + desc);
    }
}
