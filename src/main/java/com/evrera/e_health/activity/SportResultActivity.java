/*
 * Shows the report after a sport session: onCreate reads the device, sport data and target from
 * the launching intent and sends the data up. initView then fills two fragments with the
 * device-computed score and the device-specific details. The current user's name and avatar head
 * the report, and a bitmap rendered from the same data goes to the share view, whose Umeng
 * callbacks drive a progress dialog and toasts. Back is swallowed, the home button returns to
 * MainActivity, and an upload failure arrives as a SportDataEvent toast.
 */
package com.evrera.e_health.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.houwei.view.CircleImageView;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.base.Constant;
import com.evrera.e_health.biz.ISportDataBiz;
import com.evrera.e_health.biz.IUserInfoBiz;
import com.evrera.e_health.biz.SportDataBizImpl;
import com.evrera.e_health.biz.UserInfoBizImpl;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.entity.UserInfo;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.SportDataEvent;
import com.evrera.e_health.fragment.SportResultFragment;
import com.evrera.e_health.fragment.SportResultScoreFragment;
import com.evrera.e_health.shareView.CreateShareImageView;
import com.evrera.e_health.shareView.ShareView;

/**
 * 运动报告
 */
public class SportResultActivity extends BaseActivity {

    /**
     * Extra keys shared by actionStart, which writes them, and onCreate, which reads them back;
     * both sides must use the same key for each value.
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    private static final String PARAM_SPORT_TARGET = "param_sport_target";
    private static final String PARAM_SPORT_DATA = "param_sport_data";

    private TextView mTitleTextView;
    private View mTopDivider;
    private CircleImageView mUserAvatarImageView;
    private TextView mUserNameTextView;
    private LinearLayout mUserInfoLayout;
    private FrameLayout mScoreLayout;
    private FrameLayout mSportResultInformationLayout;
    private Button mHomeButton;
    private ImageView mSportReportSealImageView;
    // 用来创建一个分享的view
    private ShareView shareView;

    //进度条
    private ProgressDialog dialog;

    /**
     * Set only from the intent. The device computes the score and supplies the details fragment,
     * so a null device stops the screen before any layout is built.
     */
    private Device mDevice;
    private SportData mSportData;
    private SportTarget mSportTarget;

    /**
     * Singleton business objects: one uploads the sport record, the other reports login state and
     * the current user.
     */
    private ISportDataBiz sportDataBiz = SportDataBizImpl.getInstance();
    private IUserInfoBiz userInfoBiz = UserInfoBizImpl.getInstance();

    private SportResultFragment mResultInfoFragment;
    private SportResultScoreFragment mSportResultScoreFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取上一个activity传递过来的值
        Intent intent = getIntent();
        // Each extra is cast from Serializable, and a missing extra gives null; only a null device
        // is handled here.
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
            mSportData = (SportData) intent.getSerializableExtra(PARAM_SPORT_DATA);
            mSportTarget = (SportTarget) intent.getSerializableExtra(PARAM_SPORT_TARGET);
        }

        // Without a device nothing can be scored, so the user is sent back to MainActivity.
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and drops the
        // screens above it, and the return skips setContentView and the upload.
        if (mDevice == null) {
            Intent mainIntent = new Intent(mContext, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(mainIntent);

            return;
        }
        // The layout must be set before initialize, because findViewById finds nothing without a
        // content view.
        setContentView(R.layout.activity_sport_result);
        initialize();
        uploadSportData();
    }

    /**
     * Hands the uploader the result of clone() instead of mSportData itself, which the fragments
     * keep using. If cloning is refused, the stack trace is printed and no upload is made; an
     * upload failure event is handled in onEventMainThread.
     */
    private void uploadSportData() {
        try {
            sportDataBiz.uploadSportData(mDevice, (SportData) mSportData.clone(), mSportTarget);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same view lookup that onCreate does right after setContentView.
     */
    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {

        // Created before any share can start, because the share listener shows and closes this
        // dialog.
        dialog = new ProgressDialog(this);

        mSportResultScoreFragment = new SportResultScoreFragment();
        // The score is computed by the device from the data and the target; the target may be
        // null, for example when the map screen launches this report.
        mSportResultScoreFragment.setScore(mDevice.calSportScore(mSportData, mSportTarget));
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mScoreLayout, mSportResultScoreFragment)
                .commit();

        // A device may supply no details fragment; the information frame then stays empty and only
        // the score is shown.
        mResultInfoFragment = mDevice.getSportResultFragment();
        if (mResultInfoFragment != null) {
            mResultInfoFragment.setData(mSportData, mSportTarget);
            getSupportFragmentManager().beginTransaction().add(R.id.mSportResultInformationLayout, mResultInfoFragment).commit();
        }

        // A null current user leaves the avatar and name views as laid out.
        showUserInfo(userInfoBiz.getCurrentUserInfo());

        // 创建一个分享用view工具
        CreateShareImageView createShareImageView = new CreateShareImageView(this);
        // 分是否登录
        if(userInfoBiz.isLogin()){
            // A logged-in user's nickname and head image are drawn into the share picture;
            // otherwise both are passed as null.
            createShareImageView.setSportData(mSportData,userInfoBiz.getCurrentUserInfo().getNickName(),userInfoBiz.getCurrentUserInfo().getHeadImg());
        } else {
            createShareImageView.setSportData(mSportData, null, null);
        }
        // 生成bitmap
        Bitmap bitmap = createShareImageView.creatBitMap();
        // The listener and the bitmap rendered above go to the share view found in initialize, so
        // initialize must have run first.
        shareView.setUMShareListener(shareListener);
        shareView.setShareImage(bitmap);

    }



    private void showUserInfo(UserInfo userInfo) {
        if (userInfo != null) {

            // The avatar URL is the fixed prefix plus the user's head image value. The default
            // head icon shows while loading and stays if loading fails.
            Picasso.with(mContext)
                    .load(Constant.UrlPath.USER_AVATAR_URL_PREFIX + userInfo.getHeadImg())
                    .error(R.drawable.reg_head_icon)
                    .placeholder(R.drawable.reg_head_icon)
                    .into(mUserAvatarImageView);
            mUserNameTextView.setText(userInfo.getNickName());
        }
    }


    @Override
    protected void initEvent() {

        mHomeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mHomeButton:
                // The same return to MainActivity that onCreate uses when no device is given.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Left empty so the back key does nothing, and the user leaves through the home button.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Starts the report. Callers may pass a null target, which is then handed unchanged to
     * scoring, the details fragment and the upload.
     */
    public static void actionStart(Context context, Device device, SportTarget sportTarget, SportData sportData) {
        Intent intent = new Intent(context, SportResultActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        intent.putExtra(PARAM_SPORT_DATA, sportData);
        intent.putExtra(PARAM_SPORT_TARGET, sportTarget);
        context.startActivity(intent);
    }

    /**
     * Only an upload failure is acted on, as a toast carrying the event's message; every other
     * action is ignored.
     */
    public void onEventMainThread(SportDataEvent sportDataEvent) {
        switch (sportDataEvent.action) {
            case SportDataEvent.ACTION_UPLOAD_SPORT_DATA_FAILED:
                showToastMessage(sportDataEvent.message);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up every view of the report layout, including the share view that initView later
     * feeds.
     */
    private void initialize() {
        mTitleTextView = (TextView) findViewById(R.id.mTitleTextView);
        mTopDivider = findViewById(R.id.mTopDivider);
        mUserAvatarImageView = (CircleImageView) findViewById(R.id.mUserAvatarImageView);
        mUserNameTextView = (TextView) findViewById(R.id.mUserNameTextView);
        mUserInfoLayout = (LinearLayout) findViewById(R.id.mUserInfoLayout);
        mScoreLayout = (FrameLayout) findViewById(R.id.mScoreLayout);
        mSportResultInformationLayout = (FrameLayout) findViewById(R.id.mSportResultInformationLayout);
        mHomeButton = (Button) findViewById(R.id.mHomeButton);
        mSportReportSealImageView = (ImageView) findViewById(R.id.mSportReportSealImageView);

        // 一个分享的view layout
        shareView = (ShareView) findViewById(R.id.share_view);
    }



    /**
     * 友盟分享回调监听
     */
    private UMShareListener shareListener = new UMShareListener(){

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // The dialog opens when sharing begins and is closed on each outcome: result, error or
            // cancel.
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(SportResultActivity.this, "成功了", Toast.LENGTH_LONG).show();
            SocializeUtils.safeCloseDialog(dialog);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            SocializeUtils.safeCloseDialog(dialog);
            // The error toast appends the throwable's message to the failure text.
            Toast.makeText(SportResultActivity.this,"失败"+throwable.getMessage(),Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(SportResultActivity.this,"取消了",Toast.LENGTH_LONG).show();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is also forwarded to the Umeng share API, which needs it to complete a share
        // that went through another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Umeng share API resources tied to this activity.
        UMShareAPI.get(this).release();
    }
}
