/*
 * Custom layout that renders one workout summary into a bitmap for sharing. Each constructor
 * inflates the same layout and caches its child views. setSportData fills the texts from a
 * SportData, the current time, a sport name and an avatar file name. creatBitMap then measures and
 * lays out the content view on its own and returns its drawing cache. setSportData should run
 * before creatBitMap so the bitmap holds the filled values. Picasso loads the avatar
 * asynchronously, so the bitmap can still show the placeholder head icon.
 */
package com.evrera.e_health.shareView;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrera.e_health.R;
import com.evrera.e_health.base.Constant;
import com.evrera.e_health.entity.SportData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateShareImageView extends LinearLayout {

    private ImageView qr_image;
    private ImageView image_head;
    private LinearLayout layout_content;
    private TextView text_sports_date;
    private TextView text_sports_date_time;
    private TextView text_sports_name;
    private TextView text_sports_distance;
    private TextView text_sports_time;
    private TextView text_sports_kcal;
    private TextView text_sports_heart_rate;
    private TextView text_sports_speed;
    private LinearLayout layout_center;
    private Context context;

    public CreateShareImageView(Context context) {
        super(context);
        initView(context);
    }

    public CreateShareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CreateShareImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_creat_share_image, this, true);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        layout_center = (LinearLayout) findViewById(R.id.layout_center);
        text_sports_date = (TextView) findViewById(R.id.text_sports_date);
        text_sports_date_time = (TextView) findViewById(R.id.text_sports_date_time);
        text_sports_name = (TextView) findViewById(R.id.text_sports_name);
        text_sports_distance = (TextView) findViewById(R.id.text_sports_distance);
        text_sports_time = (TextView) findViewById(R.id.text_sports_time);
        text_sports_kcal = (TextView) findViewById(R.id.text_sports_kcal);
        text_sports_heart_rate = (TextView) findViewById(R.id.text_sports_heart_rate);
        text_sports_speed = (TextView) findViewById(R.id.text_sports_speed);
        image_head = (ImageView) findViewById(R.id.image_head);
        // The centre block is forced to the full display width, so the captured image spans the
        // screen width whatever size the parent gives this view.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = layout_center.getLayoutParams();
        layoutParams.width = width;
        layout_center.setLayoutParams(layoutParams);
    }

    public void setSportData(SportData sportData, String sportName, String avatarFileName) {
        // Splitting the "yyyy-MM-dd HH:mm" string on its single space always gives two parts, so
        // index 1 below exists.
        String date = getCurrentDate();
        // The date comes as "yyyy-MM-dd HH:mm", where HH is the 24-hour field. The date part is
        // shown with spaces instead of dashes, and the part after the space is the time.
        text_sports_date.setText(date.split(" ")[0].replace("-", " "));
        text_sports_date_time.setText(date.split(" ")[1]);
        // A null name leaves whatever text the inflated layout already holds.
        if (sportName != null) {
            text_sports_name.setText(sportName);
        }
        // A null file name skips loading and keeps the layout's image. Error and placeholder are
        // the same icon, so a failed download looks the same as one still loading.
        if (avatarFileName != null) {
            Picasso.with(context)
                    .load(Constant.UrlPath.USER_AVATAR_URL_PREFIX + avatarFileName)
                    .error(R.drawable.reg_head_icon)
                    .placeholder(R.drawable.reg_head_icon)
                    .into(image_head);
        }
        // Concatenating with an empty string turns each value into a String. This matters where a
        // getter returns an int, because setText(int) would treat that number as a string resource
        // id.
        text_sports_distance.setText(sportData.getDistance() + "");
        text_sports_heart_rate.setText(sportData.getHrc() + "");
        text_sports_kcal.setText(sportData.getCalory() + "");
        int minute = sportData.getTimeMinute();
        int second = sportData.getTimeSecond();
        // Each part is zero-padded to two digits: 5 minutes and 7 seconds give "05:07". Minutes
        // are never folded into hours, so 125 minutes and 0 seconds give "125:00".
        String time = ((minute < 10 ? "0" : "") + minute) + ":" + ((second < 10 ? "0" : "") + second);
        text_sports_time.setText(time);
        text_sports_speed.setText(sportData.getSpeed() + "");
    }


    /**
     * Measuring with UNSPECIFIED lets the content take its natural size instead of its parent's
     * limits. Laying it out at the origin gives the drawing cache a valid size even when the view
     * is not on screen. The returned bitmap is the view's own cache, not a copy.
     */
    public Bitmap creatBitMap() {
        layout_content.setDrawingCacheEnabled(true);
        layout_content.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout_content.layout(0, 0, layout_content.getMeasuredWidth(), layout_content.getMeasuredHeight());
        layout_content.buildDrawingCache();
        return layout_content.getDrawingCache();
    }

    public String getCurrentDate() {
        // The pattern uses HH for the 24-hour clock and formats with the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

}
