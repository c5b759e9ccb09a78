/*
 * Collects a withdrawal request: payee name, bank, branch, account number and amount, checked
 * against the balance passed in under the "money" extra. Every edit to any of the five inputs runs
 * setBtnState, and the selected state it sets on tv_selloff gates the submit click. That click
 * rejects a zero amount or one above the usable balance before submitApply posts the request. A
 * withdraw-all action copies the balance into the amount field, and a record action opens the
 * withdrawal history. On success the screen returns RESULT_OK and closes, and the caller reloads
 * its figures.
 */
package com.lorbera.user.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiWithDrawal;
import com.lorbera.user.ui.widget.AmountEditText;

public class SellOffActivity extends BaseActivity {


    /**
     * Payee details; all four of these fields, plus the amount, must be non-empty for the submit
     * view to become selected.
     */
    private EditText et_name;
    private EditText et_bank;
    private EditText et_branch_bank;
    private EditText et_bank_number;
    private TextView tv_money;
    private AmountEditText et_edit_money;
    private TextView tv_selloff;
    private ImageView im_back;
    /**
     * Balance string received under the "money" extra; it is only assigned in getBundleExtras and
     * initData shows it unchanged.
     */
    private String money;
    private TextView tv_usable_money;
    private TextView tv_all_selloff;
    private TextView tv_record;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // WalletActivity puts the text of its balance view under this key before starting this
        // screen.
        money = (String) extras.get("money");
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_sell_off;
    }

    @Override
    protected void initViewsAndEvents() {
        // initView must run first, because initEvent and initData both dereference the view fields
        // it assigns.
        initView();
        initEvent();
        initData();
    }
    private void initData() {
        // tv_money shows the balance with the 元 suffix for display, while tv_usable_money keeps
        // the bare number because the submit and withdraw-all handlers parse and compare its text.
        tv_money.setText(money+"元");
        tv_usable_money.setText(money);
    }
    private void initEvent() {
        tv_selloff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state serves as the enabled flag: setBtnState sets it only when all
                // five inputs are non-empty, so taps on an incomplete form do nothing.
                if(tv_selloff.isSelected()){
                    // Zero is detected by value, so any spelling of zero is rejected here.
                    if(Double.parseDouble(et_edit_money.getText().toString()) != 0){
                        // Example: with usable text "120.5", an amount of "200" gives 200 > 120.5
                        // and the shortage toast, while "50" passes to submitApply; an amount
                        // equal to the balance is allowed.
                        if(Double.parseDouble(et_edit_money.getText().toString()) > Double.parseDouble(tv_usable_money.getText().toString())){
                            mToast.showMessage("您的余额不足，请重新输入！");
                        }else submitApply();
                    }else  mToast.showMessage("金额输入有误，请重新输入！");
                }
               }
        });
        tv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the withdrawal history list without expecting a result back.
                startActivity(new Intent(mContext,SellOffRecordActivity.class));
            }
        });
        tv_all_selloff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These four zero spellings mean there is no balance to withdraw.
                if(!tv_usable_money.getText().toString().equals("0") && !tv_usable_money.getText().toString().equals("0.0")
                        && !tv_usable_money.getText().toString().equals("0.00") && !tv_usable_money.getText().toString().equals("00.00")){
                    // Copies the balance text verbatim into the amount field, which fires that
                    // field's watcher and so re-evaluates the submit state.
                    et_edit_money.setText(tv_usable_money.getText().toString());
                }else mToast.showMessage("暂无余额可提现");
            }
        });
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The five watchers registered below all do the same thing: they recompute the submit
        // state on every edit to any input.
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
                setBtnState();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_bank.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
                setBtnState();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_branch_bank.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
               setBtnState();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_bank_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
               setBtnState();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_edit_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
                setBtnState();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void submitApply() {
        // The loading dialog stays up until one of the two callbacks closes it.
        mDialog.showLoadingDialog();
        // Sends the payee fields exactly as typed and the amount parsed to a double, so for
        // example "50.00" is sent as 50.0.
        ApiWithDrawal.applicationForWithdrawal(mContext, et_name.getText().toString(),
                et_bank.getText().toString(), et_branch_bank.getText().toString(),
                et_bank_number.getText().toString(), Double.parseDouble(et_edit_money.getText().toString()), new ApiBase.ResponseMoldel<String>() {
                    @Override
                    public void onFailure(int code, String errorMsg) {
                        mDialog.closeDialog();
                        // The server's error text is shown in a dialog, and the form stays filled
                        // so the user can try again.
                        mDialog.showMsgDialog("", errorMsg);
                    }

                    @Override
                    public void onSuccess(String data) {
                        mDialog.closeDialog();
                        mToast.showMessage("提现成功！");
                        // RESULT_OK tells WalletActivity, which started this screen with
                        // UPDATA_BALANCE, to reload the balance and both flow lists.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    private void setBtnState() {
        // Only emptiness is checked here; a zero amount and the balance limit are handled later in
        // the submit click handler.
        if (et_name.getText().toString().isEmpty() || et_bank.getText().toString().isEmpty()
                || et_branch_bank.getText().toString().isEmpty()||et_bank_number.getText().toString().isEmpty()
                ||et_edit_money.getText().toString().isEmpty())
            tv_selloff.setSelected(false);
        else tv_selloff.setSelected(true);

    }

    private void initView() {
        tv_selloff = $(R.id.tv_selloff);
        et_name = $(R.id.et_name);
        et_bank = $(R.id.et_bank);
        et_branch_bank = $(R.id.et_branch_bank);
        et_bank_number = $(R.id.et_bank_number);
        tv_money = $(R.id.tv_money);
        et_edit_money = $(R.id.et_edit_money);
        im_back = $(R.id.im_back);
        tv_usable_money = $(R.id.tv_usable_money);
        tv_all_selloff = $(R.id.tv_all_selloff);
        tv_record = $(R.id.tv_record);

    }
}
