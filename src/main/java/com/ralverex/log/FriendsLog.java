package com.ralverex.log;

import com.ralverex.FriendsApplication;

/**
 * Contains convenience methods for writing debug messages into the log.
 * This class writes the log both to the shared file (LogJava) and to the console
 */
public class FriendsLog
{
  public static final String LOG_FILE_NAME = "LogJava.txt";

  private static FriendsLogBase _logger;

  /**
   * Returns false and leaves the logger null while there is no writable directory, so messages
   * sent before then are dropped; each later call tries again.
   */
  private static boolean init()
  {
    synchronized (FriendsLog.class)
    {
      if( _logger == null )
      {
        // Create shared file
        String writableDir = FriendsApplication.GetWritableDirectory();
        if( writableDir == null )
        {
          // writable directory is not available yet
          return false;
        }
        String filePath = FriendsApplication.GetWritableDirectory() + "/" + LOG_FILE_NAME;

        // Messages go to the console first, then to the file.
        _logger = new FriendsCompositionLog(
            new FriendsConsoleLog(),
            new FriendsFileLog(filePath));
        return true;
      }
      return true;
    }
  }

  // d() - debug messages are logged as info messages
  public static void d(String tag, String msg)
  {
    // Debug messages are sent at INFO level, so they never reach the DEBUG branch of the console
    // log.
    i(tag, msg);
  }

  public static void i(String tag, String msg)
  {
    init();
    if(_logger != null)
    {
      _logger.i(tag, msg);
    }
  }

  public static void w(String tag, String msg)
  {
    init();
    if(_logger != null)
    {
      _logger.w(tag, msg);
    }
  }

  public static void e(String tag, String msg)
  {
    init();
    if(_logger != null)
    {
      _logger.e(tag, msg);
    }
  }

  public static void e(String tag, String msg, Throwable exception)
  {
    init();
    if(_logger != null)
    {
      _logger.e(tag, msg, exception);
    }
  }

  // getLogger() - creates a logger that uses the simple name of the given class as its tag.
  public static FriendsLog getLogger(Class<?> clazz)
  {
    // A null class gives an empty tag.
    return new FriendsLog(clazz != null ? clazz.getSimpleName() : "");
  }

  // Instance
  private final String _tag;

  private FriendsLog(String tag)
  {
    _tag = tag;
  }

  // d() - print debug log message (logged as info)
  public void d(String msg)
  {
    i(_tag, msg);
  }

  // i() - print info log message
  public void i(String msg)
  {
    i(_tag, msg);
  }

  public void w(String msg)
  {
    w(_tag, msg);
  }

  // e() - print error log message
  public void e(String msg)
  {
    e(_tag, msg);
  }

  public void e(String msg, Throwable exception)
  {
    e(_tag, msg, exception);
  }
}
