package com.obterix.zhongxue;

import android.os.AsyncTask;

import com.jalbelia.JsonResult;
import com.jalbelia.JsonTask;
import com.obterix.zhongxue.domain.SerialNumber;

public class Tasks {

    public interface OnGetSNListener {
        void onComplete(int errCode);
    }

    public interface OnGetTradeStateListener {
        void onComplete(JsonResult<Integer> result);
    }

    public interface OnGetPaySignForLibListener {
        void onComplete(JsonResult<String> result);
    }

    public interface OnPayCompleteListener {
        void onComplete(JsonResult<String> result);
    }

    // 提交反馈，参数为反馈内容
    public static class FeedbackTask extends JsonTask<String, Integer> {
        @Override
        protected Object doInBackground(Object... params) {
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
            if (result.getStatusCode() == 0 && result.getDataList() != null) {
                AppContext.getInstance().getSnService().updateSN(result.getDataList());
            }
            return result.getStatusCode();
        }

        @Override
        protected void onPostExecute(Integer errCode) {
            listener.onComplete(errCode);
        }
    }

    // 查询订单支付状态，参数为订单号
    public static class TradeStateTask extends AsyncTask<String, Void, JsonResult<Integer>> {
        private OnGetTradeStateListener listener;

        public TradeStateTask(OnGetTradeStateListener listener) {
            this.listener = listener;
        }

        @Override
        protected JsonResult<Integer> doInBackground(String... params) {
            return ZhongxueApi.getInstance().getTradeState(params[0]);
        }

        @Override
        protected void onPostExecute(JsonResult<Integer> result) {
            listener.onComplete(result);
        }
    }

    // 订单签名，参数为订单号、产品编号、支付方式
    public static class PaySignTask extends AsyncTask<String, Void, JsonResult<String>> {
        private OnGetPaySignForLibListener listener;

        public PaySignTask(OnGetPaySignForLibListener listener) {
            this.listener = listener;
        }

        @Override
        protected JsonResult<String> doInBackground(String... params) {
            return ZhongxueApi.getInstance().getPaySign(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(JsonResult<String> result) {
            listener.onComplete(result);
        }
    }

    // 报告支付结果，参数为订单号、交易号、支付结果
    public static class PayCompleteTask extends AsyncTask<String, Void, JsonResult<String>> {
        private OnPayCompleteListener listener;

        public PayCompleteTask(OnPayCompleteListener listener) {
            this.listener = listener;
        }

        @Override
        protected JsonResult<String> doInBackground(String... params) {
            return ZhongxueApi.getInstance().reportPayComplete(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(JsonResult<String> result) {
            listener.onComplete(result);
        }
    }
}
