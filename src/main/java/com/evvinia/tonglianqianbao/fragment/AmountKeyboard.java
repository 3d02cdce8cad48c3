/*
 * Builds the amount-entry panel used for payment: the amount field is prefilled from the given
 * amount, reduced to the single limit when it is larger, and shown next to the bank logo, name and
 * limits above a digit pad. createView must run before any click reaches onClick, because onClick
 * writes to amountField. Key presses edit a private buffer, which is then copied into the field.
 * Confirm and cancel are passed on to the listener, which reads the amount from the EditText it
 * receives.
 */
package com.evvinia.tonglianqianbao.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;

public class AmountKeyboard implements View.OnClickListener {
  private LinearLayout rootView = null;
  private AmountKeyboardListener listener = null;
  /**
   * The buffer starts empty and is not filled from the prefilled amount. The first key press
   * therefore replaces the prefilled text: with "50" shown, pressing 1 leaves "1".
   */
  private StringBuilder inputBuffer = new StringBuilder();

  private String bankCode;
  private String amount;
  private String singleLimit;
  private String dailyLimit;
  private String bankName;
  private EditText amountField;

  /**
   * amount is multiplied by 100 before the comparison, and the limit is displayed through
   * fenToYuan. amount is therefore treated as yuan and both limits as fen.
   */
  public AmountKeyboard(String amount,String bankCode,String bankName,String singleLimit,String dailyLimit){
    this.amount = amount;
    this.bankCode = bankCode;
    this.dailyLimit = dailyLimit;
    this.singleLimit = singleLimit;
    this.bankName = bankName;
  }
  
  public void setListener(AmountKeyboardListener listener) {
    this.listener = listener;
  }

  public View createView(LayoutInflater inflater, ViewGroup parent) {
    rootView = (LinearLayout) inflater.inflate(R.layout.qs_m_number_keyboard_lcb,
        parent, false);

    ImageView bankIcon = rootView.findViewById(R.id.iv_charge_bankcon);
    TextView bankNameField = rootView.findViewById(R.id.tv_charge_bankname);
    TextView bankLimitField = rootView.findViewById(R.id.tv_charge_banklimit);
    
    ((TextView) rootView.findViewById(R.id.tv_cancle)).setOnClickListener(this);
    ((Button) rootView.findViewById(R.id.btn_true_pay)).setOnClickListener(this);
    
    amountField = rootView.findViewById(R.id.et_charge_amount);
    if(!ObjectUtils.isEmpty(amount)){
      // amount must parse as a whole number. A value such as "12.5" throws NumberFormatException.
      long amnt =Long.parseLong(amount);
      amnt = amnt*100;
      long maxAmnt =Long.parseLong(singleLimit);
      // Example: with amount "300" and singleLimit "20000", 30000 is greater than 20000, so the
      // field shows fenToYuan("20000"). A limit of -1 skips the reduction, and any lower limit
      // leaves only the "0.00" hint.
      if(maxAmnt >-1){
        if(amnt>maxAmnt){
          amountField.setText(MoneyFormat.fenToYuan(singleLimit));
        }else{
          amountField.setText(amount);
        }
      }else if(maxAmnt ==-1){
        amountField.setText(amount);
      }else{
        amountField.setHint("0.00");
      }
    }else{
      amountField.setHint("0.00");
    }
    amountField.requestFocus();   //获取焦点
    
    if(!ObjectUtils.isEmpty(bankCode)){
      // The logo is set only when the map has an entry for this bank code. Otherwise the layout's
      // default image stays.
      if(!ObjectUtils.isEmpty(AppConstants.bankLogoResMap.get(bankCode))){
        bankIcon.setImageResource(AppConstants.bankLogoResMap.get(bankCode));
      }
    }
    
    bankNameField.setText(bankName);
    String charge_bank_limit = "单笔" + MoneyFormat.formatLimitAmount(singleLimit)+"  "+"单日" + MoneyFormat.formatLimitAmount(dailyLimit);
    bankLimitField.setText(charge_bank_limit);
    //实例化键盘
    ((Button) rootView.findViewById(R.id.qs_number_keyboard_000)).setOnClickListener(this);
    ((Button) rootView.findViewById(R.id.qs_number_keyboard_001)).setOnClickListener(this);
    ((Button) rootView.findViewById(R.id.qs_number_keyboard_002)).setOnClickListener(this);
    ((Button) rootView.findViewById(R.id.qs_number_keyboard_003)).setOnClickListener(this);
    ((Button) rootView.findViewById(R.id.qs_number_keyboard_004)).setOnClickListener(this);
    ((Button) rootView.findViewById(R.id.qs_number_keyboard_005)).setOnClickListener(this);
    ((Button) rootView.findViewById(R.id.qs_number_keyboard_006)).setOnClickListener(this);
    ((Button) rootView.findViewById(R.id.qs_number_keyboard_007)).setOnClickListener(this);
    ((Button) rootView.findViewById(R.id.qs_number_keyboard_008)).setOnClickListener(this);
    ((Button) rootView.findViewById(R.id.qs_number_keyboard_009)).setOnClickListener(this);
    ((ImageButton) rootView.findViewById(R.id.qs_number_keyboard_010)).setOnClickListener(this);
    ((Button) rootView.findViewById(R.id.qs_number_keyboard_020)).setOnClickListener(this);
    ((Button) rootView.findViewById(R.id.qs_number_keyboard_030)).setOnClickListener(this);
    return rootView;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.qs_number_keyboard_000) {
      inputBuffer.append("0");
    } else if (v.getId() == R.id.qs_number_keyboard_001) {
      inputBuffer.append("1");
    } else if (v.getId() == R.id.qs_number_keyboard_002) {
      inputBuffer.append("2");
    } else if (v.getId() == R.id.qs_number_keyboard_003) {
      inputBuffer.append("3");
    } else if (v.getId() == R.id.qs_number_keyboard_004) {
      inputBuffer.append("4");
    } else if (v.getId() == R.id.qs_number_keyboard_005) {
      inputBuffer.append("5");
    } else if (v.getId() == R.id.qs_number_keyboard_006) {
      inputBuffer.append("6");
    } else if (v.getId() == R.id.qs_number_keyboard_007) {
      inputBuffer.append("7");
    } else if (v.getId() == R.id.qs_number_keyboard_008) {
      inputBuffer.append("8");
    } else if (v.getId() == R.id.qs_number_keyboard_009) {
      inputBuffer.append("9");
    } else if (v.getId() == R.id.qs_number_keyboard_010) {
        // Backspace on an empty buffer is ignored.
        if(inputBuffer.length()>0){
            inputBuffer.deleteCharAt(inputBuffer.length()-1);
        }
    } else if(v.getId() == R.id.btn_true_pay || v.getId() == R.id.qs_number_keyboard_020){
      if(listener!=null){
        listener.onConfirm(amountField);
      }
      return;
    } else if (v.getId() == R.id.qs_number_keyboard_030) {
      // The decimal point is appended like any digit.
      inputBuffer.append(".");
    } else if (v.getId() == R.id.tv_cancle && listener!=null) {   //closeMe
      listener.onCancel();
      return;
    }
    
    // After each edit, the field mirrors the buffer and the cursor moves to its end.
    amountField.setText(inputBuffer.toString());
    amountField.setFocusable(true);
    amountField.setSelection(inputBuffer.length()); 
  }


  /**
   * 键盘事件监听器
   */
  public static interface AmountKeyboardListener {
    public void onDismiss();
    public void onConfirm(EditText editText);
    public void onCancel();
  }
}
