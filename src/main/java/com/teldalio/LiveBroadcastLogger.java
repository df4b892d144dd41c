/*
 * Routes GoCoder SDK log calls to Android's Log through one shared instance, filtered by a numeric
 * level. A message is written only when WZLog.LOGGING_ENABLED is true and the level is at or below
 * the method's threshold: 1 for debug, 2 for info, 3 for warn and 4 for error. setLogLevel sets
 * both, so level 3 prints only warnings and errors.
 */
package com.teldalio;

import android.util.Log;

import com.wowza.gocoder.sdk.api.logging.WZLog;
import com.wowza.gocoder.sdk.api.logging.WZLogger;

public class LiveBroadcastLogger extends WZLogger {
	
    public static LiveBroadcastLogger getInstance() { return instance;}

    LiveBroadcastLogger() {	}

    public void setLogLevel(int loglevel) {
		_logLevel = loglevel;
		// Any value outside 1 to 4 resets the level to 0 and turns off SDK logging globally.
		if(_logLevel != 1 && _logLevel != 2 && _logLevel != 3 && _logLevel != 4){
			_logLevel = 0;
			WZLog.LOGGING_ENABLED = false;
		}else{
			WZLog.LOGGING_ENABLED = true;
		}
	}
    
    private volatile static LiveBroadcastLogger instance = new LiveBroadcastLogger();

    private int _logLevel = 0; // 1 = Debug, 2 = Info, 3 = Warn, 4 = Error

	@Override public void info(String prefix, String message) { if (WZLog.LOGGING_ENABLED&&(_logLevel <= 2)) Log.i(prefix, message); }

	@Override public void debug(String prefix, String message) { if (WZLog.LOGGING_ENABLED&&(_logLevel <= 1)) Log.d(prefix, message); }
    
    @Override public void warn(String prefix, String message) { if (WZLog.LOGGING_ENABLED&&(_logLevel <= 3)) Log.w(prefix, message); }

    @Override public void error(String prefix, String message) { if (WZLog.LOGGING_ENABLED&&(_logLevel <= 4)) Log.e(prefix, message); }

    @Override
    public void error(String prefix, String message, Throwable throwable) { if (WZLog.LOGGING_ENABLED&&(_logLevel <= 4)) Log.e(prefix, message, throwable);}

    @Override
    public void error(String prefix, Throwable throwable) { if (WZLog.LOGGING_ENABLED&&(_logLevel <= 4)) Log.wtf(prefix, throwable);}

}
