/*
 * Composite logger that passes each message to every wrapped logger, in the order they were given
 * to the constructor.
 */
package com.ralverex.log;

/////////////////////////////////////////////////////////////////////////////////////////
// Forward every log message to all of the given logs
/////////////////////////////////////////////////////////////////////////////////////////

public class FriendsCompositionLog extends FriendsLogBase
{
  private final FriendsLogBase[] _logs;

  public FriendsCompositionLog(FriendsLogBase... logs)
  {
    _logs = logs;
  }

  @Override
  protected void logSpecific(LogLevel logLevel, String tag, String msg, Throwable exception)
  {
    for(FriendsLogBase log : _logs)
    {
      // Calls logSpecific rather than log, so the timestamp already prepended by the base class is
      // not added again.
      log.logSpecific(logLevel, tag, msg, exception);
    }
  }
}
