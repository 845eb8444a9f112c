/*
 * Installs itself as the process-wide default uncaught-exception handler, offers each crash to
 * JalbeLiaClient first, and passes it to the previously installed handler only when the client
 * does not claim it.
 */
package com.jalbelia;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    	if (!JalbeLiaClient.getInstance().handleException(thread, ex) && defaultHandler != null) {
    		defaultHandler.uncaughtException(thread, ex);
    	}
    }	
}
