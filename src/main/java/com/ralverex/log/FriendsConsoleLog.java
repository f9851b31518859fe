/*
 * Writes each message to the Android log at the priority matching its level, passing along the
 * exception, which may be null.
 */
package com.ralverex.log;

import android.util.Log;

/////////////////////////////////////////////////////////////////////////////////////////
// Log only to the console
/////////////////////////////////////////////////////////////////////////////////////////

public class FriendsConsoleLog extends FriendsLogBase
{
  @Override
  protected void logSpecific(LogLevel logLevel, String tag, String msg, Throwable exception)
  {
    switch(logLevel)
    {
      // FriendsLogBase has no debug method, and FriendsLog sends debug text as INFO, so the shown
      // callers never reach this case.
      case DEBUG:
        Log.d(tag, msg, exception);
        break;
      case INFO:
        Log.i(tag, msg, exception);
        break;
      case WARNING:
        Log.w(tag, msg, exception);
        break;
      case ERROR:
        Log.e(tag, msg, exception);
        break;
    }
  }
}
