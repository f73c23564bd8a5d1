/*
 * Basic-information page for remote diagnosis. It gathers six customer and product fields from
 * EditTexts and shows live voltage, current, speed and incline taken from a device packet.
 * onEventMainThread handles only remote-checking events and decodes bytes 3 to 6 of the event's
 * byte array. setCustomerDataCallBack checks the six inputs and passes them on in a fixed order.
 * Both methods use views that findView binds, so they need the view to exist first.
 */
package com.evrera.e_health.fragment.remoteDiagnosis;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.event.TreadmillDeviceInfoEvent;
import com.evrera.e_health.util.BluetoothCalculatorUtils;
import com.evrera.e_health.util.StringUtils;

/**
 * 远程诊断-基本信息
 */
public class RemoteDiagnosisFragment extends BaseFragment {


    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_remote_diagnosis;
    }

    @Override
    public void findView(View view) {
        mCheckingLayout = (LinearLayout) view.findViewById(R.id.mCheckingLayout);
        mCustomerNameText = (EditText) view.findViewById(R.id.mCustomerNameText);
        mCustomerAddressText = (EditText) view.findViewById(R.id.mCustomerAddressText);
        mCustomerPhoneText = (EditText) view.findViewById(R.id.mCustomerPhoneText);
        mProductBrandText = (EditText) view.findViewById(R.id.mProductBrandText);
        mProductModelText = (EditText) view.findViewById(R.id.mProductModelText);
        mPurchaseDateText = (EditText) view.findViewById(R.id.mPurchaseDateText);

        mRealTimeVoltageText = (TextView) view.findViewById(R.id.mRealTimeVoltageText);
        mRealTimeCurrentText = (TextView) view.findViewById(R.id.mRealTimeCurrentText);
        mRealTimeSpeedText = (TextView) view.findViewById(R.id.mRealTimeSpeedText);
        mRealTimeInclineText = (TextView) view.findViewById(R.id.mRealTimeInclineText);

    }

    @Override
    public void initView() {

    }

    @Override
    public void setOnClick() {

    }

    @Override
    public void initDate() {

    }

    /**
     * Hidden or shown by the layout until the first checking packet arrives, which makes it
     * visible.
     */
    private LinearLayout mCheckingLayout;
    private EditText mCustomerNameText;//客户姓名
    private EditText mCustomerAddressText;//客户地址
    private EditText mCustomerPhoneText;//客户电话
    private EditText mProductBrandText;//产品品牌
    private EditText mProductModelText;//产品型号
    private EditText mPurchaseDateText;//购买日期

    private TextView mRealTimeVoltageText;//实时电压
    private TextView mRealTimeCurrentText;//实时电流
    private TextView mRealTimeSpeedText;//实时速度
    private TextView mRealTimeInclineText;//实时扬升


    public void onEventMainThread(TreadmillDeviceInfoEvent event) {
        // Any other action leaves the live readings unchanged.
        if (event.action != TreadmillDeviceInfoEvent.ACTION_REMOTE_CHECKING)
            return;
        // Nothing here hides the layout again, so once a checking packet has arrived the readings
        // stay on screen.
        mCheckingLayout.setVisibility(View.VISIBLE);
        // The array must have at least seven elements, because indexes 3 to 6 are read without a
        // length check.
        byte[] bytes = event.bytes;
        mRealTimeVoltageText.setText("实时电压：" + BluetoothCalculatorUtils.byteToInt(bytes[3]));
        mRealTimeCurrentText.setText("实时电流：" + BluetoothCalculatorUtils.byteToInt(bytes[4]));

        // Speed is sent in tenths, so a byteToInt value of 35 is shown as 3.5.
        mRealTimeSpeedText.setText("实时速度：" + BluetoothCalculatorUtils.byteToInt(bytes[5]) * 0.1f);
        mRealTimeInclineText.setText("实时扬升：" + BluetoothCalculatorUtils.byteToInt(bytes[6]));
    }

    /**
     * 客户基本信息
     */
    public interface CustomerDataCallBack {
        /**
         * Receives the values in the order they are passed at the call site: name, address, phone,
         * brand, model, purchase date.
         */
        void customerData(String... strings);
    }

    /**
     * Despite its name, the method does not store the callback. It reads the fields and calls the
     * callback immediately, at most once per call.
     */
    public void setCustomerDataCallBack(CustomerDataCallBack customerDataCallBack) {
        String customerName = mCustomerNameText.getText().toString();
        String customerAddress = mCustomerAddressText.getText().toString();
        String customerPhone = mCustomerPhoneText.getText().toString();
        String productBrand = mProductBrandText.getText().toString();
        String productModel = mProductModelText.getText().toString();
        String purchaseDate = mPurchaseDateText.getText().toString();
        // When StringUtils.isEmpty flags the inputs, the user sees a short toast asking them to
        // complete the basic information, and the callback is not called.
        if (StringUtils.isEmpty(customerName, customerAddress, customerPhone, productBrand, productModel, purchaseDate)) {
            Toast.makeText(getContext(), "请将基本信息填写完成", Toast.LENGTH_SHORT).show();
            return;
        }
        customerDataCallBack.customerData(customerName, customerAddress, customerPhone, productBrand, productModel, purchaseDate);
    }
}
