/*
 * Lets the user pick how many insurance tickets to buy, from 2 to 10, shows the running total, and
 * returns the chosen count to the caller as an activity result. onCreate reads the passenger count
 * and unit price from the launching intent, and setupViews wires the buttons and draws the
 * starting state. Each plus or minus tap changes ticketCount through increaseCount or
 * decreaseCount, and onClick then redraws the count and the total.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.app.ToastUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class InsuranceActivity extends FinalActivity implements View.OnClickListener {
    @ViewInject(id = R.id.head_text)
    private TextView titleView;
    @ViewInject(id = R.id.head_back)
    private TextView backView;
    @ViewInject(id = R.id.insurance_jian)
    private Button minusButton;
    @ViewInject(id = R.id.insurance_jia)
    private Button plusButton;
    @ViewInject(id = R.id.insurance_count)
    private TextView countView;
    @ViewInject(id = R.id.insurance_total)
    private TextView totalView;
    @ViewInject(id = R.id.insurance_submit)
    private Button submitButton;
    /**
     * Starts at the lower bound of 2 that decreaseCount keeps, and increaseCount stops it at 10.
     */
    private int ticketCount = 2;
    private int passCount = 0;
    private float price = 0.00f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.insurance);
        passCount = getIntent().getIntExtra("passCount", 1);
        // "insPrice" must be present and numeric, because Float.parseFloat throws on null or on
        // text it cannot parse.
        price = Float.parseFloat(getIntent().getStringExtra("insPrice"));
        setupViews();
    }

    private void setupViews() {
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        titleView.setText("保险票");
        countView.setText(ticketCount + "");
        // The total is passengers times unit price times tickets. For example, passCount 1, price
        // 2.5 and the first 2 tickets show "5.0元", since a float is joined to the string with its
        // decimal part.
        totalView.setText((passCount * price * ticketCount) + "元");
    }

    private void increaseCount() {
        // At the cap the count stays 10, the plus button turns grey and a toast names the limit.
        // Below the cap the plus icon is restored and the count rises by one.
        if (ticketCount == 10) {
            minusButton.setBackgroundResource(R.mipmap.jianyellow);
            plusButton.setBackgroundResource(R.mipmap.jiagrey);
            ToastUtil.show(this, "最多只能购买10张保险票");
        } else {
            plusButton.setBackgroundResource(R.mipmap.jia);
            ticketCount++;
        }
    }

    private void decreaseCount() {
        // At the floor of 2 nothing is subtracted and only both icons are reset, so the count
        // never drops below 2.
        if (ticketCount == 2) {
            plusButton.setBackgroundResource(R.mipmap.jia);
            minusButton.setBackgroundResource(R.mipmap.jian);
        } else {
            minusButton.setBackgroundResource(R.mipmap.jianyellow);
            ticketCount--;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.insurance_jia:
                increaseCount();
                countView.setText(String.valueOf(ticketCount));
                totalView.setText((passCount * ticketCount * price) + "元");
                break;
            case R.id.insurance_jian:
                decreaseCount();
                countView.setText(String.valueOf(ticketCount));
                totalView.setText((passCount * ticketCount * price) + "元");
                break;
            case R.id.insurance_submit:
                Intent intent = new Intent();
                // 保险票张数
                String cnt = String.valueOf(ticketCount);
                intent.putExtra("InsuranceAmount", cnt);
                // The caller must match result code 23 and read the count, a String, under
                // "InsuranceAmount".
                setResult(23, intent);
                finish();
                break;
            case R.id.head_back:
                finish();
                break;
        }
    }
}
