package com.ralverex.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public abstract class FriendsLogBase
{
  public enum LogLevel
  {
    DEBUG,
    INFO,
    WARNING,
    ERROR
  }

  // i() - print info log message
  public void i(String tag, String msg)
  {
    log(LogLevel.INFO, tag, msg, null);
  }

  // w() - print warning log message
  public void w(String tag, String msg)
  {
    log(LogLevel.WARNING, tag, msg, null);
  }

  // e() - print error log message
  public void e(String tag, String msg)
  {
    e(tag, msg, null);
  }

  public void e(String tag, String msg, Throwable exception)
  {
    log(LogLevel.ERROR, tag, msg, exception);
  }

  protected abstract void logSpecific(LogLevel logLevel, String tag, String msg, Throwable exception);

  private SimpleDateFormat _dateFormat;

  /**
   * Timestamps are UTC with a fixed US locale, so the format does not depend on device settings.
   */
  private synchronized String getDateString()
  {
    if (_dateFormat == null)
    {
      // The formatter is created lazily and shared per instance; SimpleDateFormat is not
      // thread-safe, so this method is synchronized.
      _dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);
      _dateFormat.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));
    }
    return _dateFormat.format(new Date());
  }

  // Retrieve the caller's file name and line number.
  // Arguments:
  //        cutFrames - positive value that indicates how many more 'callers' to cut
  protected String getMethodName(int cutFrames)
  {
    String prefix = "";
    String methodName;

    try
    {
      StackTraceElement[] ste = Thread.currentThread().getStackTrace();
      // Element 0 is normally getStackTrace itself, so cutFrames 0 selects this method's frame;
      // too large a value is caught and gives an empty string.
      StackTraceElement current = ste[cutFrames + 1];
      prefix = current.getFileName() + "(" + current.getLineNumber() + ")";
      methodName = current.getClassName() + " " + current.getMethodName();
    }
    catch (Exception ex)
    {
      methodName = "";
      prefix = "";
    }
    // Only the file(line) prefix is returned; the method name is computed but discarded.
    return prefix;
  }

  private String getExceptionString(Throwable exception)
  {
    String exceptionStr;
    if (exception == null)
    {
      exceptionStr = "";
    }
    else
    {
      StringWriter sw = new StringWriter();
      exception.printStackTrace(new PrintWriter(sw));
      exceptionStr = sw.toString();
    }

    return exceptionStr;
  }

  protected String getBigLogString(LogLevel logLevel, String tag, String msg, Throwable exception)
  {
    String result = "";

    // Line format: "[LEVEL] [tag] msg", followed by the stack trace on the next line when an
    // exception is given.
    result += "[" + logLevel + "] ";
    result += "[" + tag + "] ";
    result += msg;

    // No need to add if exception is null
    if (exception != null)
    {
      // Add the exception in a different row
      result += "\n";
      result += getExceptionString(exception);
    }

    return result;
  }

  protected void log(LogLevel logLevel, String tag, String msg, Throwable exception)
  {
    // Before sending the message to the logger, prepend the current time
    final String dateStr = getDateString();

    String timeNow = "[" + dateStr + "]";
    // Every log line is prefixed with "[yyyy.MM.dd HH:mm:ss] " before it reaches the logs, console
    // included.
    String msgUpdated = timeNow + " " + msg;
    logSpecific(logLevel, tag, msgUpdated, exception);
  }

}
