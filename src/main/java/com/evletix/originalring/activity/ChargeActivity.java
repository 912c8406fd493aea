package com.evletix.originalring.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RechargeItem;
import com.evletix.originalring.utils.DensityUtils;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.pay.PayManager;
import com.evletix.originalring.view.ChargeItemButon;
import com.evletix.originalring.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class ChargeActivity extends BaseSoftActivity implements View.OnClickListener{

    private TextView mine_charge_account_tv;
    private TextView mine_rest_rose_tv;
    private TextView mine_rest_diamond_tv;
    private Context mContext;
    private LinearLayout charge_gold_item_layout;
    private LinearLayout charge_gold_method_layout;
    private Button charge_check_btn;
    
    private ArrayList<ChargeItemButon> rose_list;
    private ArrayList<ChargeItemButon> method_list;
    private List<String> rose_items;
    private List<String> pay_method;
    private int select_rose_item = 0;
    private int select_method_item = 0;
    private List<RechargeItem> list;
    private RelativeLayout loadinglay;// 正在加载布局
    private RelativeLayout ll_nodata;// 无数据布局
    private RelativeLayout faillay;// 没网布局
    private RelativeLayout successlay;//加载成功布局
    private TextView nonet_tv;
    private Button freshbtn;
    private ImageView activity_charge_back_iv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mine_charge);
        mContext = this;
        if(!PrefsManager.getInstance(mContext).isLogin()){
            showAlertDialog();
        }
        initView();
    }
    
    private void initView(){
        loadinglay = (RelativeLayout) findViewById(R.id.loadinglay);
        faillay = (RelativeLayout) findViewById(R.id.faillay);
        successlay = (RelativeLayout) findViewById(R.id.successlay);
        ll_nodata = (RelativeLayout) findViewById(R.id.rl_no_data);
        nonet_tv = (TextView) findViewById(R.id.net_err_text);
        freshbtn = (Button) findViewById(R.id.net_err_button);
        freshbtn.setOnClickListener(this);
        activity_charge_back_iv = (ImageView) findViewById(R.id.activity_charge_back_iv);
        activity_charge_back_iv.setOnClickListener(this);
        mine_charge_account_tv = (TextView)findViewById(R.id.mine_charge_account_tv);
        mine_rest_rose_tv = (TextView)findViewById(R.id.mine_rest_rose_tv);
        mine_rest_diamond_tv = (TextView)findViewById(R.id.mine_rest_diamond_tv);
        charge_gold_item_layout = (LinearLayout)findViewById(R.id.charge_gold_item_layout);
        charge_gold_method_layout = (LinearLayout)findViewById(R.id.charge_gold_method_layout);
        charge_check_btn = (Button)findViewById(R.id.charge_check_btn);
        charge_check_btn.setOnClickListener(this);
    }
    
    private void registeBtnEvents(ArrayList<ChargeItemButon> btns) {
        for (final ChargeItemButon item : btns) {
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!item.isChecked()) {
                        if(rose_list.contains(item)) {
                            for(ChargeItemButon btn:rose_list){
                                btn.setIsChecked(false);
                            }
                            select_rose_item = rose_list.indexOf(item);
                        }
                        if(method_list.contains(item)){
                            for(ChargeItemButon btn:method_list){
                                btn.setIsChecked(false);
                            }
                            select_method_item = method_list.indexOf(item);
                        }
                        item.setIsChecked(true);
                    }
                }
            });
        }
    }
    
    private ArrayList<ChargeItemButon> createButtons(List<String> roses,LinearLayout parent,int textsize) {
        parent.removeAllViews();
        ArrayList<ChargeItemButon> buttons = new ArrayList<ChargeItemButon>();
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        int space = (int) getResources().getDimension(R.dimen.mine_head_margin_left);
        int width = (wm.getDefaultDisplay().getWidth() - space * 3)/2;
        for(int i = 0;i < roses.size()/2;i++){
            LinearLayout linearLayout = new LinearLayout(mContext);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, space);
            linearLayout.setLayoutParams(layoutParams);
            ChargeItemButon item1 = new ChargeItemButon(mContext);
            LayoutParams param = new LayoutParams(width, DensityUtils.dpToPx(mContext,45.0F));
            item1.setLayoutParams(param);
            item1.setTextSize(textsize);
            item1.setText(roses.get(i*2));
            item1.setBackgroundDrawable(ChargeItemButon.notChekedDrawable);
            ChargeItemButon item2 = new ChargeItemButon(mContext);
            LayoutParams param2 = new LayoutParams(width, DensityUtils.dpToPx(mContext,45.0F));
            param2.setMargins(space, 0, 0, 0);
            item2.setLayoutParams(param2);
            item2.setText(roses.get(i*2+1));
            item2.setTextSize(textsize);
            item2.setBackgroundDrawable(ChargeItemButon.notChekedDrawable);
            linearLayout.addView(item1);
            linearLayout.addView(item2);
            parent.addView(linearLayout);
            buttons.add(item1);
            buttons.add(item2);
            if(i == 0)
                item1.setBackgroundDrawable(ChargeItemButon.chekedDrawable);
        }
        if(roses.size()%2 != 0){
            LinearLayout linearLayout = new LinearLayout(mContext);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            ChargeItemButon item1 = new ChargeItemButon(mContext);
            LayoutParams param = new LayoutParams(width, DensityUtils.dpToPx(mContext,45.0F));
            param.setMargins(0, 0, 0, space);
            item1.setLayoutParams(param);
            item1.setText(roses.get(roses.size()-1));
            item1.setTextSize(12);
            if(roses.size() == 1)
                item1.setBackgroundDrawable(ChargeItemButon.chekedDrawable);
            else
                item1.setBackgroundDrawable(ChargeItemButon.notChekedDrawable);
            linearLayout.addView(item1);
            parent.addView(linearLayout);
            buttons.add(item1);
        }
        return buttons;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_charge_back_iv:
            finish();
            break;
        case R.id.charge_check_btn:
            RechargeItem item = list.get(select_rose_item);
            Logger.log("XRF", "select_method_item:"+select_method_item);
            Logger.log("XRF", "select_rose_item:"+select_rose_item);
            if(select_method_item == 0){
                RingApi.getInstance(MyApp.getInstance()).recordStatEvent("E0PAY", "13", "", "", "", "2");
                PayManager.getInstance(ChargeActivity.this).pay(item);
            }
            else if(select_method_item == 1){
                RingApi.getInstance(MyApp.getInstance()).recordStatEvent("E0PAY", "13", "", "", "", "3");
            }
            break;
        case R.id.net_err_button:
            if(!NetworkUtil2.isNetworkAvailable(MyApp.getInstance())){
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                mContext.startActivity(intent);
            }
            else{
                initFragment();
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected List getListData(int pageIndex) {
        List list = null;
        try {
            list = RingApi.getRechargeList(mContext,""+pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    private void showAlertDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(getResources().getString(R.string.mine_charge_hint))
        .setCancelable(false)
        .setPositiveButtonText(getResources().getString(R.string.activity_register), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 监听启用“确认”按钮的事件
                Intent intent = new Intent(ChargeActivity.this,RegisterActivity.class);
                startActivity(intent);
            }
        })
        .setNegativeButtonText(getResources().getString(R.string.mine_ignore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 监听启用“取消”按钮的事件
               dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        String user_phone = TextUtils.isEmpty(Person.getPersonData(mContext).getUserPhone())?
                "游客":Person.getPersonData(mContext).getUserPhone();
        mine_charge_account_tv.setText(user_phone);
        String rose_count= Person.getPersonData(mContext).getUserRosecount();
        mine_rest_rose_tv.setText(TextUtils.isEmpty(rose_count)?"0":rose_count);
        String diamond_count= Person.getPersonData(mContext).getUserDiamondCount();
        mine_rest_diamond_tv.setText(TextUtils.isEmpty(diamond_count)?"0":diamond_count);
        initFragment();
    }
    
    @Override
    public void initFragment() {
        loadinglay.setVisibility(View.VISIBLE);
        faillay.setVisibility(View.GONE);
        ll_nodata.setVisibility(View.GONE);
        successlay.setVisibility(View.GONE);
        new Thread() {
            public void run() {
                pageindex = 0;
                list = getListData(pageindex);
                MyApp.handler.post(new Runnable() {
                    public void run() {
                        loadinglay.setVisibility(View.GONE);
                        if (list != null && list.size() != 0) {
                            successlay.setVisibility(View.VISIBLE);
                            rose_items = new ArrayList<String>();
                            pay_method = new ArrayList<String>();
                            pay_method.add("支付宝");
                            for(RechargeItem item:list){
                                if("1".equals(item.getType())){
                                    if("0".equals(item.getGiveCount())){
                                        rose_items.add(item.getPrice()+"元 购"+item.getCount()+"朵花");
                                    }
                                    else{
                                        rose_items.add(item.getPrice()+"元 购"+item.getCount()+"赠"+item.getGiveCount()+"朵花");
                                    }
                                }
                                else{
                                    if("0".equals(item.getGiveCount())){
                                        rose_items.add(item.getPrice()+"元 购"+item.getCount()+"钻石");
                                    }
                                    else{
                                        rose_items.add(item.getPrice()+"元 购"+item.getCount()+"赠"+item.getGiveCount()+"钻石");
                                    }
                                }
                            }
                            rose_list = createButtons(rose_items,charge_gold_item_layout,12);
                            select_rose_item = select_method_item = 0;
                            method_list = createButtons(pay_method,charge_gold_method_layout,14);
                            registeBtnEvents(rose_list);
                            registeBtnEvents(method_list);
                        } 
                        else {
                            if (!NetworkUtil2.isNetworkAvailable(mContext)) {
                                nonet_tv.setText(R.string.no_network);
                                freshbtn.setText(R.string.set_net);
                                faillay.setVisibility(View.VISIBLE);
                            } 
                            else {
                                ll_nodata.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            };
        }.start();
    }
}
