/*
 * Base AsyncTask that hands its result, as a JsonResult, to a callback set through bind. The
 * result is delivered only when a context is bound and, if that context is an Activity, it is not
 * finishing.
 */
package com.jalbelia;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

public abstract class JsonTask<T1, T2> extends AsyncTask {
    private Context context;
    private ResultCallback<T2> callback;
    
    public interface ResultCallback<T> {
    	void onResult(JsonResult<T> result);
    }
    
    @Override
    protected void onPostExecute(Object jsonResult) {
    	notifyResult((JsonResult<T2>) jsonResult);
    }
    
    public void bind(Context context, ResultCallback<T2> callback) {
		this.context = context;
		this.callback = callback;
	}
    
    protected void notifyResult(JsonResult<T2> result) {
    	if (context == null) return;
		if (context instanceof Activity && ((Activity)context).isFinishing()) return;
		if (callback != null) {
			callback.onResult(result);
		}
    }
}
