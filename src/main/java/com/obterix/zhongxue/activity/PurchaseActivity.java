/*
 * Loads the exam product for the course id passed in the "course" extra on a background task,
 * shows its summary and price, and enables the pay button only once that load succeeds. Tapping
 * pay asks the server for a signed order map, keeps its tradeNo and hands the map to AlipayHelper.
 * A "9000" status makes reportPayComplete notify the server and then query the trade state. A
 * state of 1 shows a success dialog that returns RESULT_OK and finishes. tradeNo and waitingForPay
 * survive instance-state saves so onResume can query a pending trade.
 */
package com.obterix.zhongxue.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelia.JsonResult;
import com.app.pay.AlipayHelper;
import com.app.pay.PayResult;
import com.obterix.zhongxue.R;
import com.obterix.zhongxue.Tasks;
import com.obterix.zhongxue.ZhongxueApi;
import com.obterix.zhongxue.controls.MessageBox;
import com.obterix.zhongxue.controls.ProgressBox;
import com.obterix.zhongxue.domain.ExamProduct;

import java.util.Map;

public class PurchaseActivity extends Activity {

    private Button alipayButton;
    private ProgressBox progressBox;

    private ExamProduct product;
    private String courseId;
    /**
     * Trade number from the latest sign response; it is sent back with the next sign request and
     * used by the completion and state queries.
     */
    private String tradeNo;
    /**
     * A value of 1 makes the next onResume query the trade state of tradeNo; other values mean
     * nothing is pending.
     */
    private int waitingForPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        // The activity must be started with extras holding the course id under "course"; the
        // product request is keyed by it.
        courseId = getIntent().getExtras().getString("course");

        alipayButton = (Button)findViewById(R.id.alipayBtn);
        // Stays disabled until showProduct has a product, because startPayment reads
        // product.getProductNo().
        alipayButton.setEnabled(false);
        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPayment();
            }
        });

        progressBox = new ProgressBox(this);
        progressBox.show("读取数据...");

        new ProductLoadTask().execute(courseId);
    }

    @Override
    protected void onDestroy() {
        progressBox.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("TradeNo", tradeNo);
        outState.putInt("WaitingForPay", waitingForPay);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Read back before super so the fields are already set when onResume runs next.
        tradeNo = savedInstanceState.getString("TradeNo");
        waitingForPay = savedInstanceState.getInt("WaitingForPay");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(waitingForPay == 1) {
            progressBox.show("检查支付结果...");
            // The flag is cleared before the query starts, so a second resume while it runs does
            // not start another query.
            waitingForPay = 0;
            new Tasks.TradeStateTask(new Tasks.OnGetTradeStateListener() {
                @Override
                public void onComplete(JsonResult<Integer> result) {
                    progressBox.dismiss();
                    if(result.getStatusCode() == 0) {
                        // A trade state of 1 counts as paid; any other value shows the
                        // unfinished-payment message.
                        if(result.getData() == 1) {
                            showPurchaseSuccess();
                        }
                        else {
                            MessageBox.show(PurchaseActivity.this, "支付未完成。");
                        }
                    }
                    else {
                        MessageBox.show(PurchaseActivity.this, "查询订单支付状态失败。");
                    }
                }
            }).execute(tradeNo);
        }
    }

    /**
     * Confirming the dialog returns RESULT_OK, which the question activities use (request code 1)
     * to show the explanation.
     */
    private void showPurchaseSuccess() {
        MessageBox.show(this, "购买成功。", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void startPayment() {
        new Tasks.PaySignTask(new Tasks.OnGetPaySignForLibListener() {
            @Override
            public void onComplete(JsonResult<String> result) {
                // The sign response's data map is both the source of tradeNo and the full argument
                // set passed to pay2.
                Map<String,String> map = result.getDataMap();
                tradeNo = map.get("tradeNo");

                AlipayHelper alipay = new AlipayHelper();
                alipay.setListener(new AlipayHelper.PayResultListener() {
                    @Override
                    public void onResult(PayResult result) {
                        result.getResult();
                        String resultStatus = result.getResultStatus();

                        // 判断resultStatus 为“9000”则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // The transaction id is sent empty; only the trade number and result
                            // status identify the payment.
                            reportPayComplete(tradeNo, "", result.getResultStatus());
                        } else {
                            // “8000”代表支付结果还在等待确认
                            if (TextUtils.equals(resultStatus, "8000")) {
                                Toast.makeText(PurchaseActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            } else if (!TextUtils.equals(resultStatus, "6001")) {
                                Toast.makeText(PurchaseActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                alipay.pay2(map, PurchaseActivity.this);
            }
        }).execute(new String[] {
                tradeNo, product.getProductNo(), "2" }
        );
    }

    /**
     * Whatever the completion request returns, its listener goes on to query the trade state of
     * the same trade and reports paid, unpaid or query failure.
     */
    public void reportPayComplete(String tradeNo, String transactionId, String resultStatus) {
        // Final copy so the nested state-query listener can capture the trade number.
        final String trade = tradeNo;
        new Tasks.PayCompleteTask(new Tasks.OnPayCompleteListener() {
            @Override
            public void onComplete(JsonResult<String> result) {
                progressBox.show("检查支付结果...");
                new Tasks.TradeStateTask(new Tasks.OnGetTradeStateListener() {
                    @Override
                    public void onComplete(JsonResult<Integer> stateResult) {
                        progressBox.dismiss();
                        if(stateResult.getStatusCode() == 0) {
                            // Unlike the onResume check, a null state is treated as unpaid.
                            if(stateResult.getData() != null && stateResult.getData() == 1) {
                                showPurchaseSuccess();
                            }
                            else {
                                MessageBox.show(PurchaseActivity.this, "支付未完成。");
                            }
                        }
                        else {
                            MessageBox.show(PurchaseActivity.this, "查询订单支付状态失败。");
                        }
                    }
                }).execute(trade);
            }
        }).execute(new String[] {
                tradeNo, transactionId, resultStatus });


    }


    /**
     * On status 0 the product is stored, its text shown, paying enabled and the progress box
     * dismissed; on any other status the box stays up with the failure text.
     */
    private void showProduct(JsonResult<ExamProduct> result) {
        if(result.getStatusCode() == 0) {
            product = result.getData();
            ((TextView)findViewById(R.id.purchaseDescrText)).setText(product.getSummary());
            ((TextView)findViewById(R.id.purchasePriceText)).setText("价格：¥" + product.getPrice());
            alipayButton.setEnabled(true);
            progressBox.dismiss();
        }
        progressBox.setMessage("读取数据失败.");
    }


    /**
     * doInBackground runs loadProduct off the UI thread; onPostExecute hands the result to
     * showProduct on the UI thread, where views may be touched.
     */
    private class ProductLoadTask extends AsyncTask<String, Void, JsonResult<ExamProduct>>
    {
        @Override
        protected JsonResult<ExamProduct> doInBackground(String... params) {
            return loadProduct(params);
        }

        @Override
        protected void onPostExecute(JsonResult<ExamProduct> result) {
            deliverProduct(result);
        }

        protected JsonResult<ExamProduct> loadProduct(String... params) {
            // Only the first parameter, the course id, is read.
            String courseId = params[0];
            return ZhongxueApi.getInstance().getExamProduct(courseId);
        }

        protected void deliverProduct(JsonResult<ExamProduct> result) {
            showProduct(result);
        }
    }
}
