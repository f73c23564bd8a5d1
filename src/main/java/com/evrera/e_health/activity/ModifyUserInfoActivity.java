/*
 * Shows the signed-in user's profile on an edit screen and saves each field as soon as it is
 * changed. Every editor (gender list, height and weight pickers, date dialog, three-level location
 * wheel, avatar chooser) writes into the shared mUserInfo, redraws it through showUserInfo, and
 * then calls submit, which checks the nickname and region before sending the whole record to
 * userInfoBiz. The avatar path asks for storage permissions, starts an external photo chooser,
 * resizes the chosen file and uploads it separately. Results of load, save and upload come back
 * through onEventMainThread, which refreshes the view or shows the error message.
 */
package com.evrera.e_health.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.houwei.utils.common.SDCardUtils;
import com.houwei.utils.common.Utils;
import com.houwei.utils.image.BitmapResizeUtils;
import com.houwei.view.CircleImageView;
import com.squareup.picasso.Picasso;
import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.wx.wheelview.widget.WheelView;
import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.base.Constant;
import com.evrera.e_health.biz.IUserInfoBiz;
import com.evrera.e_health.biz.UserInfoBizImpl;
import com.evrera.e_health.entity.City;
import com.evrera.e_health.entity.CountryRegion;
import com.evrera.e_health.entity.State;
import com.evrera.e_health.entity.UserInfo;
import com.evrera.e_health.event.UserInfoEvent;
import com.evrera.e_health.util.WheelStyleCreater;
import com.evrera.e_health.view.ProgressDialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 设置--用户基本信息页面
 */
public class ModifyUserInfoActivity extends BaseActivity {
    /**
     * Value views filled by showUserInfo; the matching LinearLayouts below are the tap targets
     * that open each editor.
     */
    private CircleImageView mAvatarImageView;
    private EditText mNicknameEditText;
    private TextView mGenderTextView;
    private TextView mHeightTextView;
    private TextView mWeightTextView;
    private TextView mBirthdayTextView;
    private TextView mLocationTextView;

    private LinearLayout mNicknameLayout;
    private LinearLayout mGenderLayout;
    private LinearLayout mHeightLayout;
    private LinearLayout mWeightLayout;
    private LinearLayout mBirthdayLayout;
    private LinearLayout mLocationLayout;

    /**
     * Request code shared by startSelectImage and onActivityResult; the reply is only handled when
     * the two match.
     */
    private static final int REQUEST_PICK_PHOTO = 3;

    /**
     * Height picker bounds in whole units; weight bounds apply to the integer part only, with a
     * separate 0 to 9 picker for the decimal digit.
     */
    private final int MIN_HEIGHT = 100;
    private final int MAX_HEIGHT = 200;
    private final int MIN_WEIGHT = 30;
    private final int MAX_WEIGHT = 200;
    /**
     * Display labels, built in onCreate from string resources; index i here matches code i in
     * mGenderValueArr.
     */
    private String[] mGenderArr;
    /**
     * Gender codes stored on UserInfo, in the same order as mGenderArr, so a list position maps
     * straight to a code and back.
     */
    private final String[] mGenderValueArr = new String[]{"m", "f", "n"};
    /**
     * The one record every editor changes and submit sends; editors create a blank UserInfo if it
     * is null.
     */
    private UserInfo mUserInfo;
    private IUserInfoBiz userInfoBiz = UserInfoBizImpl.getInstance();
    /**
     * Handed to AppContext.initData when country data has not been loaded; its handleMessage acts
     * on no message.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    /**
     * Opens this screen from any Context with no extras; all data comes from userInfoBiz.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ModifyUserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Labels and the user record are set before setContentView, because initView reads both
        // when it fills the screen.
        mGenderArr = new String[]{getString(R.string.male), getString(R.string.female), getString(R.string.none)};
        mUserInfo = userInfoBiz.getCurrentUserInfo();
        // Location data is shared across the app; loading starts here only if it is missing, and
        // showLocationDialog does nothing until it arrives.
        if (AppContext.getInstance().getCountryData() == null) {
            AppContext.getInstance().initData(mHandler);
        }
        setContentView(R.layout.activity_modify_user_info);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.edit));
        showUserInfo(mUserInfo);
        // The nickname is set here because showUserInfo never touches the nickname field.
        mNicknameEditText.setText(mUserInfo.getNickName());
    }

    @Override
    protected void initEvent() {
        // The activity is the single click listener; onClick routes by view id.
        mAvatarImageView.setOnClickListener(this);
        mNicknameLayout.setOnClickListener(this);
        mGenderLayout.setOnClickListener(this);
        mHeightLayout.setOnClickListener(this);
        mWeightLayout.setOnClickListener(this);
        mBirthdayLayout.setOnClickListener(this);
        mLocationLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mAvatarImageView:
                // Tapping the avatar only requests storage permissions; the chooser opens later
                // from onRequestPermissionsResult under the same code, 10.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                break;
            case R.id.mBirthdayLayout:
                showBirthdayDialog();
                break;
            case R.id.mGenderLayout:
                showGenderDialog();
                break;
            case R.id.mHeightLayout:
                showHeightDialog();
                break;
            case R.id.mLocationLayout:
                showLocationDialog();
                break;
            case R.id.mWeightLayout:
                showWeightDialog();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 10) {
            // Only the first result, read access, is checked before opening the chooser.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSelectImage();
            } else {
                Toast.makeText(this, "permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Saves the whole record, not just the changed field, so any edit is refused until the
     * nickname and region are valid.
     */
    private void submit() {
        if (mUserInfo != null) {
            // A trimmed nickname must hold at least two characters; "a" or all spaces stops the
            // save with a toast.
            String nickname = mNicknameEditText.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                showToastMessage(getString(R.string.nickname_is_empty));
                return;
            } else if (nickname.length() < 2) {
                showToastMessage(getString(R.string.nickname_is_too_short));
                return;
            }

            // A save needs a region, so with none chosen a new gender or height shows on screen
            // but is not sent.
            if (TextUtils.isEmpty(mUserInfo.getRegion())) {
                showToastMessage(getString(R.string.please_select_location));
                return;
            }
            // The checked nickname is copied into the record only after every check has passed.
            mUserInfo.setNickName(nickname);
            userInfoBiz.modifyUserInfo(mUserInfo);
        }
    }

    private void showWeightDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(getString(R.string.weight_text));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_weight_picker, null);
        final NumberPicker picker1 = (NumberPicker) dialogView.findViewById(R.id.picker1);
        final NumberPicker picker2 = (NumberPicker) dialogView.findViewById(R.id.picker2);
        // Integer part runs 30 to 200 and the decimal digit 0 to 9, giving weights from 30.0 to
        // 200.9.
        picker1.setMaxValue(MAX_WEIGHT);
        picker1.setMinValue(MIN_WEIGHT);
        picker2.setMaxValue(9);
        picker2.setMinValue(0);

        // Stops the pickers' inner text fields from taking focus, so values are chosen by
        // scrolling rather than typing.
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        picker1.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.valueOf(value);
            }
        });
        picker2.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.valueOf(value);
            }
        });
        // 选中某个值
        String weightStr = null;
        // Without a record the pickers keep their minimum values.
        if (mUserInfo != null) {
            weightStr = mUserInfo.getWeight();
        }

        if (!TextUtils.isEmpty(weightStr)) {
            try {
                // The stored weight is split on the dot: "72.5" sets 72 and 5, "72" sets only the
                // integer picker; text that will not parse is logged and the defaults stay.
                String[] stringArray = weightStr.split("\\.");
                if (stringArray.length == 2) {
                    picker1.setValue(Integer.parseInt(stringArray[0]));
                    picker2.setValue(Integer.parseInt(stringArray[1]));
                } else if (stringArray.length == 1) {
                    picker1.setValue(Integer.parseInt(weightStr));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Joins the two pickers: 72 and 5 give 72 + 0.5 = 72.5.
                double weightValue = picker1.getValue() + picker2.getValue() * 0.1;
                if (mUserInfo == null) {
                    mUserInfo = new UserInfo();
                }
                // Stored as the text form of the double, so 72 and 0 become "72.0", which splits
                // back into 72 and 0 next time.
                mUserInfo.setWeight("" + weightValue);
                showUserInfo(mUserInfo);
                submit();
            }
        }).setNegativeButton(getString(R.string.cancel), null);

        // create dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Three linked wheels: country, then the states of that country, then the cities of the
     * selected state.
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(getString(R.string.location_text));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_location_picker, null);
        final WheelView wheelViewCountry = (WheelView) dialogView.findViewById(R.id.wheelView1);
        final WheelView wheelViewState = (WheelView) dialogView.findViewById(R.id.wheelView2);
        final WheelView wheelViewCity = (WheelView) dialogView.findViewById(R.id.wheelView3);

        wheelViewCountry.setWheelAdapter(mCountryAdapter); // 文本数据源
        // The country adapter is set first, but if the location data is still missing the method
        // returns and no dialog appears.
        if (AppContext.getInstance().getCountryData() == null) {
            return;
        }
        wheelViewCountry.setWheelData(AppContext.getInstance().getCountryData());

        wheelViewState.setWheelAdapter(mStateAdapter); // 文本数据源
        // State data is a lookup keyed by the country object, and city data one keyed by the state
        // object, so each wheel starts with the children of the item selected above it.
        wheelViewState.setWheelData(AppContext.getInstance().getStateData().get(wheelViewCountry.getSelectionItem()));

        wheelViewCity.setWheelAdapter(mCityAdapter); // 文本数据源
        wheelViewCity.setWheelData(AppContext.getInstance().getCityData().get(wheelViewState.getSelectionItem()));

        wheelViewCountry.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<CountryRegion>() {
            @Override
            public void onItemSelected(int position, CountryRegion country) {
                // A new country reloads the states and shows the cities of that country's first
                // state, so the city wheel always matches the state wheel.
                wheelViewState.setWheelData(AppContext.getInstance().getStateData().get(country));
                wheelViewCity.setWheelData(AppContext.getInstance().getCityData().get(AppContext.getInstance().getStateData().get(country).get(0)));
            }
        });

        wheelViewState.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<State>() {
            @Override
            public void onItemSelected(int position, State state) {
                wheelViewCity.setWheelData(AppContext.getInstance().getCityData().get(state));
            }
        });

        wheelViewCountry.setStyle(WheelStyleCreater.createCommonStyle());
        wheelViewState.setStyle(WheelStyleCreater.createCommonStyle());
        wheelViewCity.setStyle(WheelStyleCreater.createCommonStyle());
        // Each wheel shows five rows.
        wheelViewCountry.setWheelSize(5);
        wheelViewState.setWheelSize(5);
        wheelViewCity.setWheelSize(5);

        builder.setView(dialogView).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selected items are read only when OK is pressed, so scrolling without
                // confirming changes nothing.
                CountryRegion country = (CountryRegion) wheelViewCountry.getSelectionItem();
                State state = (State) wheelViewState.getSelectionItem();
                City city = (City) wheelViewCity.getSelectionItem();

                StringBuilder selectedLocationCode = new StringBuilder();
                StringBuilder selectedLocationName = new StringBuilder();

                selectedLocationCode.append(country.getCode());
                selectedLocationName.append(country.getName());

                // A code of "-1" marks a placeholder state or city that is left out; with codes A,
                // B and C the region is "A,B,C", and with state "-1" it is "A,C".
                if (!"-1".equals(state.getCode())) {
                    selectedLocationCode.append("," + state.getCode());
                    selectedLocationName.append("," + state.getName());
                }

                if (!"-1".equals(city.getCode())) {
                    selectedLocationCode.append("," + city.getCode());
                    selectedLocationName.append("," + city.getName());
                }

                if (mUserInfo == null) {
                    mUserInfo = new UserInfo();
                }
                // Only the code string is stored; showUserInfo turns it back into a name through
                // AppContext.findLocationNameForShow.
                mUserInfo.setRegion(selectedLocationCode.toString());
                showUserInfo(mUserInfo);
                submit();
            }
        }).setNegativeButton(getString(R.string.cancel), null).create().show();
    }

    /**
     * The date dialog opens on the stored birthday, or on today's date if there is no record.
     */
    private void showBirthdayDialog() {
        Calendar c = Calendar.getInstance();
        if (mUserInfo != null) {
            c.setTimeInMillis(mUserInfo.getBirthday());
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog d = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The Date constructor takes the year counted from 1900 and a zero-based month,
                // the same month numbering DatePicker passes in; the result is local midnight in
                // milliseconds.
                Date birthdayDate = new Date(year - 1900, month, day);
                if (mUserInfo == null) {
                    mUserInfo = new UserInfo();
                }
                mUserInfo.setBirthday(birthdayDate.getTime());
                showUserInfo(mUserInfo);
                submit();
            }
        }, year, month, day);
        d.show();
    }

    /**
     * Whole-number height from 100 to 200, stored as an int.
     */
    private void showHeightDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(getString(R.string.height_text));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_height_picker, null);
        final NumberPicker picker = (NumberPicker) dialogView.findViewById(R.id.picker);
        picker.setMaxValue(MAX_HEIGHT);
        picker.setMinValue(MIN_HEIGHT);
        // With no record the picker starts at its minimum, 100.
        if (mUserInfo != null) {
            picker.setValue(mUserInfo.getHeight());
        }
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.valueOf(value);
            }
        });

        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int height = picker.getValue();
                if (mUserInfo == null) {
                    mUserInfo = new UserInfo();
                }
                mUserInfo.setHeight(height);
                showUserInfo(mUserInfo);
                submit();
            }
        }).setNegativeButton(getString(R.string.cancel), null);

        // create dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A plain list dialog; picking a row saves at once, with no OK button.
     */
    private void showGenderDialog() {
        new AlertDialog.Builder(mContext).setTitle(getString(R.string.gender_text))
                .setItems(mGenderArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mUserInfo == null) {
                            mUserInfo = new UserInfo();
                        }
                        // The row position picks the code, so position 1 stores "f".
                        mUserInfo.setGender(mGenderValueArr[which]);
                        showUserInfo(mUserInfo);
                        submit();
                    }
                }).create().show();
    }

    /**
     * Redraws every shown field except the nickname; a null record leaves the screen as it is.
     */
    private void showUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            try {
                // A head image path that exists on the device, as set after a resize, loads from
                // the file; otherwise it is treated as a server name joined to
                // USER_AVATAR_URL_PREFIX. A null path makes the File constructor throw, and the
                // catch leaves the avatar unchanged.
                File headImg = new File(userInfo.getHeadImg());
                if (headImg != null && headImg.exists()) {
                    Picasso.with(mContext).load(headImg)
                            .error(R.drawable.reg_head_icon).placeholder(R.drawable.reg_head_icon)
                            .into(mAvatarImageView);
                } else {
                    Picasso.with(mContext).load(Constant.UrlPath.USER_AVATAR_URL_PREFIX + userInfo.getHeadImg())
                            .error(R.drawable.reg_head_icon).placeholder(R.drawable.reg_head_icon)
                            .into(mAvatarImageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String gender = userInfo.getGender();
            // Finds the label whose code matches; a code outside the three leaves the old gender
            // text in place.
            for (int i = 0; i < mGenderArr.length; i++) {
                if (mGenderValueArr[i].equals(gender)) {
                    mGenderTextView.setText(mGenderArr[i]);
                }
            }
            mHeightTextView.setText(userInfo.getHeight() + "cm");
            mWeightTextView.setText(userInfo.getWeight() + "kg");
            // The birthday in milliseconds is shown as day-month-year text.
            mBirthdayTextView.setText(Utils.millisToStringDate(userInfo.getBirthday(), "dd-MM-yyyy"));
            mLocationTextView.setText(AppContext.findLocationNameForShow(userInfo.getRegion()));
        }
    }

    /**
     * Handles user-info results by action: a load success reloads the record from userInfoBiz and
     * redraws, failures show event.message, and the modify results close the progress dialog.
     */
    public void onEventMainThread(UserInfoEvent event) {
        switch (event.action) {
            case UserInfoEvent.ACTION_GET_USER_INFO_SUCCESS:
                // Replaces the record with the one held by userInfoBiz, so unsaved local edits are
                // dropped.
                mUserInfo = userInfoBiz.getCurrentUserInfo();
                showUserInfo(mUserInfo);
                break;
            case UserInfoEvent.ACTION_GET_USER_INFO_FAILED:
                showToastMessage(event.message);
                break;
            case UserInfoEvent.ACTION_MODIFY_USER_INFO_SUCCESS:
                ProgressDialogUtil.dismissProgressDialog();
                break;
            case UserInfoEvent.ACTION_MODIFY_USER_INFO_FAILED:
                ProgressDialogUtil.dismissProgressDialog();
                showToastMessage(event.message);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the chooser, by intent action, for one photo; its paths come back in onActivityResult.
     */
    private void startSelectImage() {
        Intent intent = new Intent("com.ns.mutiphotochoser.action.CHOSE_PHOTOS");
        intent.putExtra("com.ns.mutiphotochoser.extra.PHOTO_LIMIT", 1);
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, or with no data, are only passed to the superclass.
        if (REQUEST_PICK_PHOTO == requestCode && data != null) {
            ArrayList<String> photoPaths = data.getStringArrayListExtra("com.ns.mutiphotochoser.extra.PHOTO_PATHS");
            // Exactly one path is accepted; an empty or longer list is ignored.
            if (photoPaths != null && photoPaths.size() == 1) {
                File file = new File(photoPaths.get(0));
                Log.e("file", photoPaths.get(0));
                if (file != null && file.exists()) {
                    // The copy's name is a second-precision timestamp plus the original file name,
                    // placed under the upload cache directory, so picking the same photo twice
                    // gives two different files.
                    String filename = Utils.millisToStringFilename(new Date().getTime(),
                            "yyyy_MM_dd_HH_mm_ss");
                    File newFile = new File(SDCardUtils.getUploadImageCacheFilePath()
                            + filename + file.getName());
                    // The copy is resized to fit within 1000 by 1000 before upload. Only when the
                    // resize succeeds does the user record change and the upload start; otherwise
                    // a toast tells of the failure.
                    if (BitmapResizeUtils.resizeBitmap(photoPaths.get(0), newFile.getAbsolutePath(), 1000, 1000)) {
                        Log.e("upd", newFile.getAbsolutePath());
                        if (mUserInfo == null) {
                            mUserInfo = new UserInfo();
                        }
                        mUserInfo.setHeadImg(newFile.getAbsolutePath());
                        showUserInfo(mUserInfo);

                        // The progress dialog stays up until a modify success or failure event
                        // closes it.
                        ProgressDialogUtil.showProgressDialog(mContext);

                        userInfoBiz.modifyUserHeadImage(newFile);
                    } else {
                        showToastMessage(getString(R.string.resize_image_failed));
                    }
                }
            }
        }
    }

    /**
     * Binds every view by id; the click listeners set in initEvent depend on these fields.
     */
    private void initialize() {
        mAvatarImageView = (CircleImageView) findViewById(R.id.mAvatarImageView);
        mNicknameEditText = (EditText) findViewById(R.id.mNicknameEditText);
        mNicknameLayout = (LinearLayout) findViewById(R.id.mNicknameLayout);
        mGenderTextView = (TextView) findViewById(R.id.mGenderTextView);
        mGenderLayout = (LinearLayout) findViewById(R.id.mGenderLayout);
        mHeightTextView = (TextView) findViewById(R.id.mHeightTextView);
        mHeightLayout = (LinearLayout) findViewById(R.id.mHeightLayout);
        mWeightTextView = (TextView) findViewById(R.id.mWeightTextView);
        mWeightLayout = (LinearLayout) findViewById(R.id.mWeightLayout);
        mBirthdayTextView = (TextView) findViewById(R.id.mBirthdayTextView);
        mBirthdayLayout = (LinearLayout) findViewById(R.id.mBirthdayLayout);
        mLocationTextView = (TextView) findViewById(R.id.mLocationTextView);
        mLocationLayout = (LinearLayout) findViewById(R.id.mLocationLayout);
    }

    /**
     * Wheel adapter that shows each country's name in a single text row, reusing recycled rows
     * through the ViewHolder stored as the view tag.
     */
    private BaseWheelAdapter<CountryRegion> mCountryAdapter = new BaseWheelAdapter<CountryRegion>() {
        @Override
        protected View bindView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is none to reuse; otherwise the cached
            // TextView is taken from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_text_wheel_view, null);
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText("" + mList.get(position).getName());
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    };

    /**
     * Same single-text row layout as the country adapter, showing the state name.
     */
    private BaseWheelAdapter<State> mStateAdapter = new BaseWheelAdapter<State>() {
        @Override
        protected View bindView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_text_wheel_view, null);
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText("" + mList.get(position).getName());
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    };

    /**
     * Same single-text row layout again, showing the city name for the third wheel.
     */
    private BaseWheelAdapter<City> mCityAdapter = new BaseWheelAdapter<City>() {
        @Override
        protected View bindView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_text_wheel_view, null);
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText("" + mList.get(position).getName());
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    };
}
