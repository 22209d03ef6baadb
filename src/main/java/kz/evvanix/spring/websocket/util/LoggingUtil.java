/*
 * Shares one SLF4J logger, named CALLING_LOG, which AbstractMongoWatcher writes its lifecycle
 * messages to.
 */
package kz.evvanix.spring.websocket.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingUtil {
  public static final String CALLING_LOG = "CALLING_LOG";

  public static final Logger callingLog = LoggerFactory.getLogger(CALLING_LOG);
}
