package kz.evvanix.spring.websocket.mongo;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;

/**
 * Decides whether a Mongo error is one of the switched-on kinds to ignore; any other is rethrown.
 */
public class MongoErrorFilters {
  private final MongoException e;
  private boolean ignoreStateShouldBeOpened;
  private boolean ignoreCursorHasBeenClosed;
  private boolean ignoreMongoInterrupted;

  /**
   * All filters start switched off, so check() rethrows every error until a flag is set.
   */
  private MongoErrorFilters(MongoException e) {
    this.e = e;
  }

  public static MongoErrorFilters mongo(MongoException e) {
    return new MongoErrorFilters(e);
  }

  public MongoErrorFilters ignoreStateShouldBeOpened(boolean value) {
    ignoreStateShouldBeOpened = value;
    return this;
  }

  public MongoErrorFilters ignoreCursorHasBeenClosed(boolean value) {
    ignoreCursorHasBeenClosed = value;
    return this;
  }

  public MongoErrorFilters ignoreMongoInterrupted(boolean value) {
    ignoreMongoInterrupted = value;
    return this;
  }

  /**
   * Returns when the error is ignored, rethrows it otherwise.
   */
  public void check() {
    // String.valueOf gives "null" for a missing message, so contains() below cannot fail on null.
    String message = String.valueOf(e.getMessage());
    // && binds tighter than ||, so each flag guards only its own test; the message tests are
    // case-sensitive substring matches.
    if (ignoreStateShouldBeOpened && message.contains("state should be: open")
        || ignoreCursorHasBeenClosed && message.contains("Cursor has been closed")
        || ignoreMongoInterrupted && e instanceof MongoInterruptedException) {
      return;
    }
    // The same instance is rethrown; MongoException is unchecked.
    throw e;
  }
}
