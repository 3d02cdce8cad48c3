/*
 * Collects an invoice appointment. The merchant name and seat label arrive as intent extras from
 * start. The user picks an invoice type and a departure time and may type a memo. The departure
 * time comes from a dialog with date and time pickers, whose confirm handler accepts only a moment
 * at least 30 minutes and at most 30 days ahead and writes it into tvLeaveTime. On next step every
 * field is saved to preferences keyed by the user id, and the flow goes on to the confirm screen
 * or to the company list, depending on whether a company record is already cached.
 */
package com.evvinia.tonglianqianbao.activity.kpinvoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.KpCompanyVo;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.DialogManager;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 预约开票
 */
public class MyKpAppointmentActivity extends BaseActivity implements TextWatcher, View.OnClickListener{

    private static final String TAG = MyKpAppointmentActivity.class.getSimpleName();

    private TextView tvLeaveTime,tvRemainNum;
    private EditText etMemo;
    private Button btnSpecialType,btnNormalType,btnNextStep;
    private PopupWindow popupWindow;
    private AipApplication app;
    private Context context;
    //输入法
    private InputMethodManager inputMethodManager;

    private TextView tvMerchantName,tvMerchantRoom;

    private String buyerName = "";//购买方名称
    private String taxNum = "";//购买方纳税人识别号
    /**
     * Held as a string because it is written to preferences and compared with "1" in onClick; the
     * default "1" means a special invoice is selected before either type button is pressed.
     */
    private String invoiceType = "1";//发票类型,0代表普通发票,1代表专用发票
    private String userName = "";//付款人姓名
    private String leaveTime = "";//离店时间
    private String memo = "";//备注
    private String roomName = "";//餐位号

    @Override
    public void initContentView() {
        // Layout comes with the app title bar; setUpViews looks up views in this layout, so it must
        // already be set when setUpViews runs.
        setContentViewWithTitlebar(R.layout.activity_appointment_kp,3);
    }

    @Override
    public void setUpViews() {

        app = (AipApplication)getApplication();
        context = getApplicationContext();
        inputMethodManager = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);

        // Without extras no views are looked up and no listeners are set, so the screen shows only
        // the toast over the bare layout.
        if (getIntent().getExtras() ==null){
            showShortToast("预约信息不全，请重试！");
        }else {
            // Both keys match the ones written by start; application is shown as the seat label
            // and later saved under _kp_revOrigin.
            String merchantName = getIntent().getExtras().getString("merchantName");
            String application = getIntent().getExtras().getString("application");
            //标题
            getTitlebarView().setTitle("预约开票");

            tvMerchantName = findViewById(R.id.tv_merchant_name);
            tvMerchantRoom = findViewById(R.id.tv_merchant_room);
            tvLeaveTime = findViewById(R.id.tv_leave_time);
            tvRemainNum= findViewById(R.id.tv_remain_num);
            tvLeaveTime.setOnClickListener(this);


            etMemo = findViewById(R.id.et_memo);
            etMemo.addTextChangedListener(this);

            tvMerchantName.setText(merchantName);
            tvMerchantRoom.setText(application);


            btnSpecialType = findViewById(R.id.btn_special_type);
            btnSpecialType.setOnClickListener(this);
            btnNormalType = findViewById(R.id.btn_normal_type);
            btnNormalType.setOnClickListener(this);
            btnNextStep   = findViewById(R.id.btn_next_step);
            btnNextStep.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The two type buttons mirror each other: the tapped one gets the active background
            // and text color, the other gets the normal ones, and invoiceType records the choice.
            case  R.id.btn_special_type:
                btnNormalType.setBackgroundResource(R.drawable.btn_style_nor);
                btnNormalType.setTextColor(getResources().getColor(R.color.hint_gray));
                btnSpecialType.setBackgroundResource(R.drawable.btn_style);
                btnSpecialType.setTextColor(getResources().getColor(R.color.ime_text_color0));
                invoiceType = "1";
                break;
            case R.id.btn_normal_type:
                btnSpecialType.setBackgroundResource(R.drawable.btn_style_nor);
                btnSpecialType.setTextColor(getResources().getColor(R.color.hint_gray));
                btnNormalType.setBackgroundResource(R.drawable.btn_style);
                btnNormalType.setTextColor(getResources().getColor(R.color.ime_text_color0));
                invoiceType = "0";
                break;
            case R.id.tv_leave_time:
                showLeaveTimeDialog();
                break;
            case R.id.btn_next_step:
                // The payer name comes from the logged-in phone number, not from any input on this
                // screen.
                userName = app.constants.phoneNumber;
                // tvLeaveTime is filled only when the picker dialog's confirm passes its range
                // checks, so an empty value here means no accepted time was chosen.
                leaveTime = tvLeaveTime.getText().toString().trim();

                if (ObjectUtils.isEmpty(leaveTime)){
                    CustomDialog.showMessage(activity, "请选择离店时间");
                    return;
                }
                memo = etMemo.getText().toString();
                roomName = tvMerchantRoom.getText().toString();

                /**
                 * 设置预约信息,做缓存操作
                 */
                CommonUtils.setPrefString(activity, app.constants.userId + "_kp_isVAT", invoiceType);
                // Each key is prefixed with the user id so appointments of different accounts on
                // one device stay apart; MyKpCompanyActivity reads _kp_isVAT and _kp_revMakeTime
                // back from these same keys.
                CommonUtils.setPrefString(activity, app.constants.userId + "_kp_username", userName);
                CommonUtils.setPrefString(activity, app.constants.userId + "_kp_revMakeTime", leaveTime);
                CommonUtils.setPrefString(activity, app.constants.userId + "_kp_userRemark", memo);
                CommonUtils.setPrefString(activity, app.constants.userId + "_kp_revOrigin", roomName);

                // The cached company is the JSON string MyKpCompanyActivity stores under _kpCompVo
                // when a company is chosen; the tax number check runs only for a special invoice.
                String jsonStr = CommonUtils.getPrefString(activity, app.constants.userId + "_kpCompVo");
                if (!ObjectUtils.isEmpty(jsonStr) && invoiceType.equals("1")){
                    JsonObject jsonObj = null;
                    try {
                        jsonObj = new JsonObject(jsonStr);
                    } catch (JSONException e) {
                        showShortToast("获取开票公司信息有误，请重试一次");
                    }
                    final KpCompanyVo companyVo = new KpCompanyVo(jsonObj);
                    //判断是否缺失专票信息
                    if (ObjectUtils.isEmpty(companyVo.getTaxNum())){//这里认为只要纳税人识别号为空,那么就不具备开专票的条件
                        // An empty tax number is taken to mean the company can't get a special
                        // invoice; confirming opens AddKpCompanyActivity with forceSpecialType set
                        // so the record can be completed, and either button leaves the flow
                        // stopped here.
                        new CustomDialog(activity).showDoubleButtonWithTitles("", "", "这条信息只能开具普通发票，如需开具专用发票，请先将信息补充完整", "取消", "确定", new CustomDialog.DoubleButtonListener() {
                            @Override
                            public void onRightBtnListener() {
                                AddKpCompanyActivity.forceSpecialType = true;
                                AddKpCompanyActivity.launch(activity, companyVo, 4);
                            }
                            @Override
                            public void onLeftBtnListener() {

                            }
                        });
                        return;
                    }
                }

                // Reads the same key again: with a cached company the user goes straight to
                // confirmation, otherwise to the list to pick one.
                if (!ObjectUtils.isEmpty(CommonUtils.getPrefString(activity, app.constants.userId + "_kpCompVo"))){
                    startActivity3(MyKpCompanyConfirmActivity.class,true);
                }else {
                    startActivity3(MyKpCompanyActivity.class, true);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Builds a modal dialog with a DatePicker and a TimePicker; two text views above them echo the
     * current selection as year-MM-dd and HH:mm, and only a confirm tap copies that text into
     * tvLeaveTime.
     */
    private void showLeaveTimeDialog() {
        View view = getLayoutInflater().inflate(R.layout.kp_appointment_pop, null);
        final TextView confirmView = view.findViewById(R.id.tv_confirm);
        final TextView timeView = view.findViewById(R.id.tv_selected_time);
        final TextView dateView = view.findViewById(R.id.tv_selected_date);
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        final TimePicker timePicker = view.findViewById(R.id.time_picker);

        // Margins are adjusted before the pickers are initialised; adjustPickers sizes each inner
        // NumberPicker by its position.
        adjustPickers(datePicker);
        adjustPickers(timePicker);

        //获取初始年月日时分,赋值给时间日期控件
        Calendar calendar = Calendar.getInstance();

        String month = (calendar.get(Calendar.MONTH)+1) + "";//获取月份,月份范围0~11,所以这里加1了
        String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
        String hour = calendar.get(Calendar.HOUR_OF_DAY) + "";
        String min = calendar.get(Calendar.MINUTE) + "";

        //不足2位数的日时分,先补0
        month = month.length() == 1 ? "0" + month : month;
        day = day.length() == 1 ? "0" + day : day;
        hour = hour.length() == 1 ? "0" + hour : hour;
        min = min.length() == 1 ? "0" + min : min;


        // Example: a clock reading of 9:05 on day 3 of month 3 pads month, day, hour and minute to
        // "03", "03", "09" and "05", so the texts read <year>-03-03 and 09:05.
        dateView.setText(calendar.get(Calendar.YEAR) +"-"+ month +"-"+ day);
        timeView.setText(hour +":"+ min);

        //获取日期控件中的日期,赋值给显示的textview
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker picker, int year, int month, int day) {
                // The listener receives a zero-based month, hence the +1 before padding, so this
                // text matches the initial one.
                String temMonth = (month+1)+"";
                String temDay = day+"";
                temMonth = temMonth.length() == 1 ? "0" + temMonth : temMonth;
                temDay = temDay.length() == 1 ? "0" + temDay : temDay;
                dateView.setText(year +"-"+ temMonth +"-"+ temDay);
            }
        });

        //获取时间控件中的时间,赋值给显示的textview
        timePicker.setIs24HourView(true);
        // The 24-hour view is set first, so hourOfDay (0 to 23) is shown as is after padding.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                String hour = hourOfDay + "";
                String minutes = minute + "";
                hour = hour.length() == 1 ? "0" + hour : hour;
                minutes = minutes.length() == 1 ? "0" + minutes : minutes;
                timeView.setText(hour + ":" + minutes);
            }
        });

        // Outside taps are ignored, so the dialog stays open until confirm accepts a time.
        final Dialog dialog = DialogManager.createDialog(this, view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /*
                * 对选择的时间做判断
                 */
                Calendar calendar = Calendar.getInstance();

                // The chosen moment is rebuilt from the pickers themselves rather than from the
                // echoed text; seconds keep the current clock value and milliseconds are zeroed.
                calendar.set(Calendar.YEAR,datePicker.getYear());
                calendar.set(Calendar.MONTH,datePicker.getMonth());
                calendar.set(Calendar.DATE,datePicker.getDayOfMonth());
                calendar.set(Calendar.HOUR_OF_DAY,timePicker.getCurrentHour());
                calendar.set(Calendar.MINUTE,timePicker.getCurrentMinute());
                calendar.set(Calendar.MILLISECOND,00);

                Long choiceTime = calendar.getTimeInMillis();
                SimpleDateFormat sdf1 = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA);

                Long curentTime = System.currentTimeMillis();

                // Lower bound: 30 * 60 * 1000 = 1,800,000 ms, so a choice less than 30 minutes
                // from now is rejected, and the toast shows the earliest allowed time formatted as
                // yy-MM-dd HH:mm.
                if (choiceTime < (curentTime + 30 * 60 * 1000)){//当前时间加30分钟的时间
                    String date = sdf1.format(new Date(System.currentTimeMillis() + 30 * 60 * 1000));
                    showShortToast("预约时间不能早于" + date);
                    return;
                }
                // Upper bound: now truncated to whole seconds plus 30 * 24 * 60 * 60 = 2,592,000
                // seconds, turned back into milliseconds, which is 30 days ahead.
                if (choiceTime > (System.currentTimeMillis()/1000+30*24*60*60)*1000){//往后推30天

                    SimpleDateFormat sdf2 = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA) ;
                    showShortToast("预约时间不能超过当前日期30天");
                    return;
                }
                // Joins the echoed date and time with a space; onClick later reads this text back
                // as the leave time.
                tvLeaveTime.setText(dateView.getText().toString()+" "+timeView.getText().toString());
                dialog.dismiss();
            }
        });
    }


    /**
     * 调整选择器的显示样式
     */
    private void adjustPickers(FrameLayout frameLayout){

        // Pickers are styled by index: the first gets a 40-pixel left margin, the second and third
        // get even 10-pixel margins, and any later ones get negative side margins; every one is
        // 120 pixels wide.
        List<NumberPicker> pickers = findNumberPickers(frameLayout);
        for (int i=0;i<pickers.size();i++){
            NumberPicker item = pickers.get(i);
            if (i==0){
                styleFirstPicker(item);
            }else if (i<3){
                styleMiddlePicker(item);
            }else {
                styleLastPicker(item);
            }
        }
    }

    /**
     * 遍历父布局下面的所有numberPicker的引用
     */
    private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        // Walks children depth-first. NumberPickers found directly are collected, but a
        // LinearLayout child that holds any pickers returns its list at once, so only the first
        // such nested group counts. A null group yields an empty list.
        List<NumberPicker> npList = new ArrayList<>();
        View child = null;
        if(null != viewGroup){
            for(int i = 0; i < viewGroup.getChildCount(); i++){
                child = viewGroup.getChildAt(i);
                if(child instanceof NumberPicker){
                    npList.add((NumberPicker)child);
                }else if(child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup)child);
                    if (result.size() > 0){
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    /**
     * 调整选择器的显示样式
     */
    private void styleFirstPicker(NumberPicker picker){

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(120, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(40,10,10,10);
        picker.setLayoutParams(layoutParams);
    }

    /**
     * 调整选择器的显示样式
     */
    private void styleMiddlePicker(NumberPicker picker){

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(120, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10,10,10,10);
        picker.setLayoutParams(layoutParams);
    }

    /**
     * 调整选择器的显示样式
     */
    private void styleLastPicker(NumberPicker picker){

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(120, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Negative left and right margins pull this picker toward its neighbours.
        layoutParams.setMargins(-10,10,-10,10);
        picker.setLayoutParams(layoutParams);
    }


    /**
     * setUpViews reads exactly the merchantName and application extras, so any other way of
     * opening this screen must supply the same keys.
     */
    public static void start(Activity activity,String merchantName,String application) {
        Intent intent = new Intent(activity, MyKpAppointmentActivity.class);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("application", application);
         activity.startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the current memo length over 50; for example, 12 typed characters display as
        // 12/50. This method sets no limit.
        int length = s.length();
        int remainNum = length;
        tvRemainNum.setText(remainNum + "/50");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
