/*
 * Collects a new user's profile on one screen and sends it for registration. onCreate takes a
 * UserInfo from the launching intent and fills default avatar, gender, height, weight and
 * birthday. Each row click opens a dialog or the photo chooser, writes the choice into that same
 * mUserInfo and calls showUserInfo to redraw every field from it. submit checks nickname and
 * region, hands mUserInfo to the business layer and shows a progress dialog. onEventMainThread
 * then closes that dialog and finishes the screen on success, or stays open on failure.
 */
package com.evrera.e_health.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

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

/**
 * @Description: 注册
 */
public class RegisterActivity extends BaseActivity {

	/**
	 * Extra key shared by actionStart, which writes the UserInfo, and onCreate, which reads it
	 * back.
	 */
	private static final String PARAM_USER_INFO = "param_user_info";

	/**
	 * The one profile object every dialog edits in place and that submit sends; showUserInfo
	 * always renders from it.
	 */
	private UserInfo mUserInfo;

	private CircleImageView mAvatarImageView;
	private EditText mNicknameEditText;
	private LinearLayout mNicknameLayout;
	private TextView mGenderTextView;
	private LinearLayout mGenderLayout;
	private TextView mHeightTextView;
	private LinearLayout mHeightLayout;
	private TextView mWeightTextView;
	private LinearLayout mWeightLayout;
	private TextView mBirthdayTextView;
	private LinearLayout mBirthdayLayout;
	private TextView mLocationTextView;
	private LinearLayout mLocationLayout;

	private Button mDoneButton;

	/**
	 * Height range in whole centimetres for the height picker.
	 */
	private final int MIN_HEIGHT = 100;
	private final int MAX_HEIGHT = 200;

	/**
	 * Whole-kilogram range for the weight picker's first wheel; tenths come from a second 0 to 9
	 * wheel.
	 */
	private final int MIN_WEIGHT = 30;
	private final int MAX_WEIGHT = 200;

	/**
	 * Parallel arrays: the label at index i is shown for the stored gender code at the same index,
	 * so both must keep the same length and order.
	 */
	private final String[] mGenderArr = new String[]{"Male", "Female", "none"};
	private final String[] mGenderValueArr = new String[]{"m", "f", "n"};

	/**
	 * 业务接口
	 */
	private IUserInfoBiz userInfoBiz = UserInfoBizImpl.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			mUserInfo = (UserInfo) intent.getSerializableExtra(PARAM_USER_INFO);
		}

		// These defaults replace whatever the passed UserInfo held for these five fields. The
		// weight default has the "whole.tenth" form that showWeightDialog parses, and the birthday
		// starts at the current time.
		mUserInfo.setHeadImg("");
		mUserInfo.setGender("m");
		mUserInfo.setHeight(175);
		mUserInfo.setWeight("70.0");
		mUserInfo.setBirthday(new Date().getTime());

		// The layout must be set before initialize's findViewById calls can find any of the views
		// used below.
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void findView() {
		initialize();
	}

	@Override
	protected void initView() {
		setTitle(getString(R.string.registration));

		// Fills the rows from the defaults set in onCreate; the nickname box is not filled here.
		showUserInfo(mUserInfo);
	}

	@Override
	protected void initEvent() {
		// Clicks on the nickname row go to onClick but match no case, so only the edit text itself
		// takes the name.
		mAvatarImageView.setOnClickListener(this);
		mNicknameLayout.setOnClickListener(this);
		mGenderLayout.setOnClickListener(this);
		mHeightLayout.setOnClickListener(this);
		mWeightLayout.setOnClickListener(this);
		mBirthdayLayout.setOnClickListener(this);
		mLocationLayout.setOnClickListener(this);
		mDoneButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mAvatarImageView:
				startSelectImage();
				break;
			case R.id.mGenderLayout:
				showGenderDialog();
				break;
			case R.id.mHeightLayout:
				showHeightDialog();
				break;
			case R.id.mWeightLayout:
				showWeightDialog();
				break;
			case R.id.mBirthdayLayout:
				showBirthdayDialog();
				break;
			case R.id.mLocationLayout:
				showLocationDialog();
				break;
			case R.id.mDoneButton:
				submit();
				break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a toast. The nickname is trimmed and
	 * needs at least two characters, so "  a " fails as too short. Region is not defaulted in
	 * onCreate, so unless the passed UserInfo had one, the location dialog must be used first.
	 */
	private void submit() {
		if (mUserInfo != null) {
			String nickname = mNicknameEditText.getText().toString().trim();
			if (TextUtils.isEmpty(nickname)) {
				showToastMessage(getString(R.string.nickname_is_empty));
				return;
			}
			if (nickname.length() < 2) {
				showToastMessage(getString(R.string.nickname_is_too_short));
				return;
			}
			if (TextUtils.isEmpty(mUserInfo.getRegion())) {
				showToastMessage(getString(R.string.please_select_location));
				return;
			}
			mUserInfo.setNickName(nickname);
			userInfoBiz.register(mUserInfo);
			// The progress dialog stays up until onEventMainThread gets a register success or
			// failure event and dismisses it.
			ProgressDialogUtil.showProgressDialog(mContext);
		}
	}

	private void showWeightDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("Weight");
		View view = getLayoutInflater().inflate(R.layout.dialog_weight_picker, null);
		final NumberPicker picker1 = (NumberPicker) view.findViewById(R.id.picker1);
		final NumberPicker picker2 = (NumberPicker) view.findViewById(R.id.picker2);

		// Max is set before min, so the 30 to 200 range is in place before values are applied from
		// the stored weight.
		picker1.setMaxValue(MAX_WEIGHT);
		picker1.setMinValue(MIN_WEIGHT);
		picker2.setMaxValue(9);
		picker2.setMinValue(0);

		// Blocking descendant focus keeps the picker's inner text field from taking focus, so
		// values change by scrolling rather than typing.
		picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		picker1.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int i) {
				return String.valueOf(i);
			}
		});

		picker2.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int i) {
				return String.valueOf(i);
			}
		});

		// The stored string is split at the dot: "70.5" puts 70 on the first wheel and 5 on the
		// second, and "72" sets only the first. A part that is not a number throws, which is
		// caught, leaving the pickers at their minimums.
		String weight = mUserInfo.getWeight();
		if (!TextUtils.isEmpty(weight)) {
			try {
				String[] parts = weight.split("\\.");
				if (parts.length == 2) {
					picker1.setValue(Integer.parseInt(parts[0]));
					picker2.setValue(Integer.parseInt(parts[1]));
				} else if (parts.length == 1) {
					picker1.setValue(Integer.parseInt(weight));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		builder.setView(view);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Rebuilds the weight from the two wheels, e.g. 70 and 5 give 70 + 5 * 0.1, and
				// stores it as a string.
				double value = picker1.getValue() + picker2.getValue() * 0.1;
				mUserInfo.setWeight("" + value);
				showUserInfo(mUserInfo);
			}
		}).setNegativeButton("Cancel", null);

		builder.create().show();
	}

	/**
	 * 国家
	 */
	private BaseWheelAdapter<CountryRegion> mCountryAdapter = new BaseWheelAdapter<CountryRegion>() {
		@Override
		protected View bindView(int position, View convertView, ViewGroup parent) {
			// Inflated rows are reused: a new row stores its ViewHolder as the tag, and a recycled
			// row reads it back instead of calling findViewById again.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_text_wheel_view, null);

				holder.textView = (TextView) convertView.findViewById(R.id.textView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Prefixing "" turns the name into text even when it is null, which shows as "null".
			holder.textView.setText("" + mList.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}
	};

	/**
	 * 州
	 */
	private BaseWheelAdapter<State> mStateAdapter = new BaseWheelAdapter<State>() {
		@Override
		protected View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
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
	 * 城市
	 */
	private BaseWheelAdapter<City> mCityAdapter = new BaseWheelAdapter<City>() {
		@Override
		protected View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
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

	private void showLocationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("Location");
		View view = getLayoutInflater().inflate(R.layout.dialog_location_picker, null);
		final WheelView wheelViewCountry = (WheelView) view.findViewById(R.id.wheelView1);
		final WheelView wheelViewState = (WheelView) view.findViewById(R.id.wheelView2);
		final WheelView wheelViewCity = (WheelView) view.findViewById(R.id.wheelView3);

		wheelViewCountry.setWheelAdapter(mCountryAdapter);
		// Wheels are filled in cascade: the state list is looked up by the country now selected,
		// then the city list by the state now selected.
		wheelViewCountry.setWheelData(AppContext.getInstance().getCountryData());

		wheelViewState.setWheelAdapter(mStateAdapter);
		wheelViewState.setWheelData(AppContext.getInstance().getStateData().get(wheelViewCountry.getSelectionItem()));

		wheelViewCity.setWheelAdapter(mCityAdapter);
		wheelViewCity.setWheelData(AppContext.getInstance().getCityData().get(wheelViewState.getSelectionItem()));

		wheelViewCountry.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<CountryRegion>() {
			@Override
			public void onItemSelected(int position, CountryRegion item) {
				wheelViewState.setWheelData(AppContext.getInstance().getStateData().get(item));
				// After a country change the city wheel follows the first state of the new
				// country, so every country's state list needs at least one entry.
				wheelViewCity.setWheelData(AppContext.getInstance().getCityData().get(AppContext.getInstance().getStateData().get(item).get(0)));
			}
		});

		wheelViewState.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<State>() {
			@Override
			public void onItemSelected(int position, State item) {
				// A state change refreshes only the city wheel; the country stays as chosen.
				wheelViewCity.setWheelData(AppContext.getInstance().getCityData().get(item));
			}
		});

		wheelViewCountry.setStyle(WheelStyleCreater.createCommonStyle());
		wheelViewState.setStyle(WheelStyleCreater.createCommonStyle());
		wheelViewCity.setStyle(WheelStyleCreater.createCommonStyle());

		wheelViewCountry.setWheelSize(5);
		wheelViewState.setWheelSize(5);
		wheelViewCity.setWheelSize(5);

		builder.setView(view).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CountryRegion region = (CountryRegion) wheelViewCountry.getSelectionItem();
				State state = (State) wheelViewState.getSelectionItem();
				City city = (City) wheelViewCity.getSelectionItem();

				StringBuilder code = new StringBuilder();
				StringBuilder name = new StringBuilder();
				// A code of "-1" marks an entry that adds nothing to the region. For a country
				// with code A, a state with code B and a city with code "-1", the stored region is
				// "A,B".
				code.append(region.getCode());
				name.append(region.getName());
				if (!"-1".equals(state.getCode())) {
					code.append("," + state.getCode());
					name.append("," + state.getName());
				}
				if (!"-1".equals(city.getCode())) {
					code.append("," + city.getCode());
					name.append("," + city.getName());
				}

				// Only the comma-joined codes are stored; showUserInfo turns them back into
				// display text through AppContext.findLocationNameForShow.
				mUserInfo.setRegion(code.toString());
				showUserInfo(mUserInfo);
			}
		}).setNegativeButton("Cancel", null).create().show();
	}

	private void showBirthdayDialog() {
		Calendar calendar = Calendar.getInstance();
		// The picker opens on the stored birthday, which is the current time until the user picks
		// a date. Calendar.MONTH is zero-based, matching what DatePickerDialog expects.
		calendar.setTimeInMillis(mUserInfo.getBirthday());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// This Date constructor takes the year minus 1900 and a zero-based month, so
				// picking 1990 passes 90. The result is midnight local time on that day.
				Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
				mUserInfo.setBirthday(date.getTime());
				showUserInfo(mUserInfo);
			}
		}, year, month, day).show();
	}

	private void showHeightDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("Height");
		View view = getLayoutInflater().inflate(R.layout.dialog_height_picker, null);
		final NumberPicker picker = (NumberPicker) view.findViewById(R.id.picker);
		picker.setMaxValue(MAX_HEIGHT);
		picker.setMinValue(MIN_HEIGHT);
		// Height is set after the range, so it is shown within 100 to 200.
		picker.setValue(mUserInfo.getHeight());
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		picker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int i) {
				return String.valueOf(i);
			}
		});

		builder.setView(view);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int value = picker.getValue();
				mUserInfo.setHeight(value);
				showUserInfo(mUserInfo);
			}
		}).setNegativeButton("Cancel", null);

		builder.create().show();
	}

	private void showGenderDialog() {
		new AlertDialog.Builder(mContext).setTitle("Gender").setItems(mGenderArr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The picked row index maps straight to the gender code stored at that index.
				mUserInfo.setGender(mGenderValueArr[which]);
				showUserInfo(mUserInfo);
			}
		}).create().show();
	}

	private void showUserInfo(UserInfo userInfo) {
		if (userInfo != null) {
			// The avatar is loaded only when headImg names an existing file; otherwise the view
			// keeps its current image.
			File file = new File(userInfo.getHeadImg());
			if (file != null && file.exists()) {
				Picasso.with(mContext).load(file).error(R.drawable.reg_head_icon).placeholder(R.drawable.reg_head_icon).into(mAvatarImageView);
			}
			String gender = userInfo.getGender();
			// A gender code that matches no entry leaves the gender text as it was.
			for (int i = 0; i < mGenderArr.length; i++) {
				if (mGenderValueArr[i].equals(gender)) {
					mGenderTextView.setText(mGenderArr[i]);
				}
			}
			mHeightTextView.setText(userInfo.getHeight() + "cm");
			mWeightTextView.setText(userInfo.getWeight() + "kg");
			// Birthday millis are shown as day-month-year, e.g. 25-12-1990.
			mBirthdayTextView.setText(Utils.millisToStringDate(userInfo.getBirthday(), "dd-MM-yyyy"));
			mLocationTextView.setText(AppContext.findLocationNameForShow(userInfo.getRegion()));
		}
	}

	/**
	 * Handles UserInfoEvent results of userInfoBiz.register; other actions are ignored.
	 */
	public void onEventMainThread(UserInfoEvent event) {
		switch (event.action) {
			// registration succeeded
			case UserInfoEvent.ACTION_REGISTER_SUCCESS:
				// Success closes the screen after showing the event's message.
				ProgressDialogUtil.dismissProgressDialog();
				showToastMessage(event.message);
				finish();
				break;
			// registration failed
			case UserInfoEvent.ACTION_REGISTER_FAILED:
				// On failure the screen stays open with the entered data, so the user can correct
				// it and submit again.
				ProgressDialogUtil.dismissProgressDialog();
				showToastMessage(event.message);
				break;
		}
	}

	/**
	 * 选择头像
	 */
	private void startSelectImage() {
		// Asks an activity that handles this action for photos, limited to one, and returns
		// through onActivityResult with REQUEST_PICK_PHOTO.
		Intent intent = new Intent("com.ns.mutiphotochoser.action.CHOSE_PHOTOS");
		intent.putExtra("com.ns.mutiphotochoser.extra.PHOTO_LIMIT", 1);
		startActivityForResult(intent, REQUEST_PICK_PHOTO);
	}

	private static final int REQUEST_PICK_PHOTO = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_PICK_PHOTO:
				// The result code is not checked: any returned intent carrying exactly one path is
				// used, and any other count is ignored.
				if (data != null) {
					ArrayList<String> allSelectedPhoto = data.getStringArrayListExtra("com.ns.mutiphotochoser.extra.PHOTO_PATHS");
					if (allSelectedPhoto != null && allSelectedPhoto.size() == 1) {
						File file = new File(allSelectedPhoto.get(0));
						if (file == null || !file.exists()) {
							showToastMessage(getString(R.string.resize_image_failed));
							return;
						}
						// A second-resolution timestamp is put before the original file name, so
						// picking the same photo again in a later second writes a new cache file.
						String timestamp = Utils.millisToStringFilename(new Date().getTime(), "yyyy_MM_dd_HH_mm_ss");
						File uploadFile = new File(SDCardUtils.getUploadImageCacheFilePath() + timestamp + file.getName());
						// The photo is scaled to fit within 1000 by 1000. headImg changes only
						// when resizing succeeds; on failure the previous avatar stays and a
						// toast tells of it.
						if (BitmapResizeUtils.resizeBitmap(allSelectedPhoto.get(0), uploadFile.getAbsolutePath(), 1000, 1000)) {
							mUserInfo.setHeadImg(uploadFile.getAbsolutePath());
							showUserInfo(mUserInfo);
						} else {
							showToastMessage(getString(R.string.resize_image_failed));
						}
					}
				}
				break;
		}
	}

	/**
	 * 初始化控件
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
		mDoneButton = (Button) findViewById(R.id.mDoneButton);
	}

	/**
	 * Starts this screen with the UserInfo that onCreate reads and fills with defaults.
	 */
	public static void actionStart(Context context, UserInfo userinfo) {
		Intent intent = new Intent(context, RegisterActivity.class);
		intent.putExtra(PARAM_USER_INFO, userinfo);
		context.startActivity(intent);
	}
}
