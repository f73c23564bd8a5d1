/*
 * Shows the home screen for one device: a banner pager and a grid of the device's modules, both
 * built from the Device passed in the intent. The screen binds UartService for its whole life and
 * asks it whether that device is connected. Until the binding arrives, mService is null and the
 * device counts as not connected. Tapping a module that needs the machine while nothing is linked
 * opens ScanningEquipmentActivity, which returns here through actionStart after linking; any other
 * tap lets the module open itself. For a treadmill, each return to the screen restarts the
 * controller's status poll.
 */
package com.evrera.e_health.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.entity.Modular;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.entity.device.Treadmill;
import com.evrera.e_health.service.UartService;
import com.evrera.e_health.util.BluetoothTmController;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

/**
 * A device's home: its banners and the grid of its modules. A module that needs the machine opens
 * the scan screen first when no machine of this kind is connected.
 */
public class MainActivity extends BaseActivity {
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    private ViewPager mViewPager;
    private GridView mGridView;
    private QuickAdapter<Modular> mAdapter;

    private Device mDevice;
    private UartService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView, because BaseActivity.setContentView runs initView, and
        // initView uses mDevice for the title, banners and modules.
        mDevice = (Device) getIntent().getSerializableExtra(PARAM_DEVICE_INFO);
        setContentView(R.layout.activity_main);
        // The binding is asynchronous: mService is only set later in onServiceConnected, and
        // onDestroy undoes this binding.
        bindService(new Intent(this, UartService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((UartService.LocalBinder) rawBinder).getService();
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    /**
     * A treadmill workout ends with stopSport, which stops the status poll; coming back here starts
     * it again, so the next workout gets data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // If the binding has not arrived yet, isConnected is false and the poll is left alone.
        if (mDevice instanceof Treadmill && isConnected()) {
            // The poll is cancelled before keepAlive is called, so the pair acts as a restart.
            BluetoothTmController.getInstance(null).cancelKeepAlive();
            BluetoothTmController.getInstance(null).keepAlive();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
    }

    private boolean isConnected() {
        // False while unbound; otherwise the service decides for this device.
        return mService != null && mService.isConnected(mDevice);
    }

    @Override
    protected void findView() {
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mGridView = (GridView) findViewById(R.id.mGridView);
    }

    @Override
    protected void initView() {
        setTitle(mDevice.getDeviceName());
        final int[] banners = mDevice.getBannerResourceIdArr();
        // Each page is a plain ImageView made on demand. Because instantiateItem returns the view
        // itself, isViewFromObject compares by identity and destroyItem can remove the object as a
        // View.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return banners.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(banners[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Grid cells come from the device's available modules, each showing the module's icon and
        // name.
        mAdapter = new QuickAdapter<Modular>(mContext, R.layout.item_modular_sport_grid_view, mDevice.createAvailableModularList()) {
            @Override
            protected void convert(BaseAdapterHelper helper, Modular item) {
                helper.setImageResource(R.id.imageView, item.getIconResourceId());
                helper.setText(R.id.textView, item.getModularName());
            }
        };
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvent() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Modular modular = mAdapter.getItem(position);
                // A module that needs no link opens directly, even with nothing connected.
                if (modular.isNeedBluetoothConnected() && !isConnected()) {
                    ScanningEquipmentActivity.actionStart(mContext, mDevice);
                } else {
                    modular.openModular(mContext, mDevice);
                }
            }
        });
    }

    /**
     * Empty because BaseActivity requires View.OnClickListener, and this screen routes no view
     * clicks through it.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Brings back the home already open (the scan screen opens it again after linking).
     */
    public static void actionStart(Context context, Device device) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is kept and the screens
        // above it are closed. That kept instance does not read this extra again, since mDevice is
        // read only in onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
