/*
 * Background tasks that call ZhongxueApi off the UI thread and hand results to listeners on the UI
 * thread. The three payment tasks extend ResultTask, which keeps the listener and passes the
 * JsonResult from doInBackground unchanged to onPostExecute. SerialNumberTask instead stores a
 * successful list in the app's SnService and reports only the status code. FeedbackTask relies on
 * JsonTask for delivery and takes the feedback text as its first parameter.
 */
package com.obterix.zhongxue;

import android.os.AsyncTask;

import com.jalbelia.JsonResult;
import com.jalbelia.JsonTask;
import com.obterix.zhongxue.domain.SerialNumber;

public class Tasks {

    public interface OnGetSNListener {
        void onComplete(int errCode);
    }

    public interface OnResultListener<T> {
        void onComplete(JsonResult<T> result);
    }

    public interface OnGetTradeStateListener extends OnResultListener<Integer> {
    }

    public interface OnGetPaySignForLibListener extends OnResultListener<String> {
    }

    public interface OnPayCompleteListener extends OnResultListener<String> {
    }

    // 提交反馈，参数为反馈内容
    public static class FeedbackTask extends JsonTask<String, Integer> {
        @Override
        protected Object doInBackground(Object... params) {
            // params[0] must be a String, or the cast throws ClassCastException.
            return ZhongxueApi.getInstance().sendFeedback((String) params[0]);
        }
    }

    // 读取本机的序列号，交给SnService后再通知
    public static class SerialNumberTask extends AsyncTask<Integer, Void, Integer> {
        private OnGetSNListener listener;

        public SerialNumberTask(OnGetSNListener listener) {
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            JsonResult<SerialNumber> result = ZhongxueApi.getInstance().getSerialNumbers();
            // The list is stored only on status 0 with a non-null list. The status code is
            // returned in every case, so the listener also sees failures.
            if (result.getStatusCode() == 0 && result.getDataList() != null) {
                AppContext.getInstance().getSnService().updateSN(result.getDataList());
            }
            return result.getStatusCode();
        }

        @Override
        protected void onPostExecute(Integer errCode) {
            // Called on the UI thread without a null check, so a listener is required.
            listener.onComplete(errCode);
        }
    }

    // 在后台调用接口，结果在UI线程交给监听器
    private static abstract class ResultTask<T> extends AsyncTask<String, Void, JsonResult<T>> {
        private OnResultListener<T> listener;

        ResultTask(OnResultListener<T> listener) {
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(JsonResult<T> result) {
            // Runs on the UI thread. The listener is called unchecked, so every subclass
            // constructor must receive a non-null one.
            listener.onComplete(result);
        }
    }

    // 查询订单支付状态，参数为订单号
    public static class TradeStateTask extends ResultTask<Integer> {
        public TradeStateTask(OnGetTradeStateListener listener) {
            super(listener);
        }

        @Override
        protected JsonResult<Integer> doInBackground(String... params) {
            // params[0] is the trade number; the listener's Data of 1 means the order is paid.
            return ZhongxueApi.getInstance().getTradeState(params[0]);
        }
    }

    // 订单签名，参数为订单号、产品编号、支付方式
    public static class PaySignTask extends ResultTask<String> {
        public PaySignTask(OnGetPaySignForLibListener listener) {
            super(listener);
        }

        @Override
        protected JsonResult<String> doInBackground(String... params) {
            return ZhongxueApi.getInstance().getPaySign(params[0], params[1], params[2]);
        }
    }

    // 报告支付结果，参数为订单号、交易号、支付结果
    public static class PayCompleteTask extends ResultTask<String> {
        public PayCompleteTask(OnPayCompleteListener listener) {
            super(listener);
        }

        @Override
        protected JsonResult<String> doInBackground(String... params) {
            return ZhongxueApi.getInstance().reportPayComplete(params[0], params[1], params[2]);
        }
    }
}
