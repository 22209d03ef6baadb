/*
 * Runs a MongoDB change-stream loop on a thread of its own and tags its logs with a session id.
 * Subclasses supply a cursor for a resume token, a place label and a handler for each document.
 * start launches the thread, close clears the opened flag and interrupts it, and join waits for
 * it. Each document's token is saved before its handler runs, so every new cursor starts from the
 * latest token.
 */
package kz.evvanix.spring.websocket.mongo;

import com.mongodb.MongoException;
import com.mongodb.client.MongoChangeStreamCursor;
import com.mongodb.client.model.changestream.ChangeStreamDocument;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kz.evvanix.spring.websocket.interfaces.NeedClose;
import kz.evvanix.spring.websocket.util.LoggingUtil;

import org.bson.BsonDocument;
import org.slf4j.Logger;

import static kz.evvanix.spring.websocket.mongo.MongoErrorFilters.mongo;
import static kz.evvanix.spring.websocket.util.ConsoleColors.CYAN_BOLD;
import static kz.evvanix.spring.websocket.util.ConsoleColors.GREEN_BOLD;
import static kz.evvanix.spring.websocket.util.ConsoleColors.RED;
import static kz.evvanix.spring.websocket.util.ConsoleColors.RED_BOLD;
import static kz.evvanix.spring.websocket.util.ConsoleColors.RESET;

/**
 * Watches a Mongo change stream on its own thread until closed, and reopens the cursor after it
 * ends, or after a pause when it fails.
 */
public abstract class AbstractMongoWatcher<DataObject> implements NeedClose {

  private final Logger callingLog = LoggingUtil.callingLog;

  /**
   * Pause after a logged error before the next cursor, so a cursor that keeps failing is not
   * reopened in a busy loop.
   */
  private static final long ERROR_PAUSE_MILLIS = 1000;

  public final String sessionId;
  /**
   * The constructor builds this thread but does not start it; start must run at most once, because
   * a second Thread.start throws IllegalThreadStateException.
   */
  private final Thread watchingThread;
  /**
   * Only the loop condition reads this flag, so clearing it stops the watcher once the current
   * cursor or pause returns.
   */
  private final AtomicBoolean opened = new AtomicBoolean(true);
  /**
   * Null until the first document arrives, so the first createCursor call gets null; each later
   * cursor gets the newest token.
   */
  private final AtomicReference<BsonDocument> resumeToken = new AtomicReference<>(null);

  public AbstractMongoWatcher(String sessionId) {
    this.sessionId = sessionId;
    watchingThread = new Thread(this::watch);
  }

  protected void start() {
    watchingThread.start();

    if (callingLog.isInfoEnabled()) {
      callingLog.info(CYAN_BOLD() + "WATCH     " + RESET() + sessionId + CYAN_BOLD() + " " + inWatchPlace() + RESET() + " Thread=" + Thread.currentThread().getName());
    }
  }

  @Override
  public void close() {
    // The flag is cleared before the interrupt, so when an interrupted cursor or pause returns,
    // the loop condition already reads false and no new cursor opens.
    opened.set(false);
    watchingThread.interrupt();

    if (callingLog.isInfoEnabled()) {
      callingLog.info(CYAN_BOLD() + "UNWATCH   " + RESET() + sessionId + CYAN_BOLD() + " " + inWatchPlace() + RESET() + " Thread=" + Thread.currentThread().getName());
    }
  }

  protected abstract String inWatchPlace();

  protected abstract MongoChangeStreamCursor<ChangeStreamDocument<DataObject>> createCursor(BsonDocument resumeToken);

  /**
   * Runs on the watching thread after the document's token is stored; if it throws, the cursor
   * closes, the error is logged, and after the pause the next cursor starts from that document's
   * token.
   */
  protected abstract void acceptDoc(ChangeStreamDocument<DataObject> doc);

  @SuppressWarnings("unused")
  private void watch() {
    if (callingLog.isInfoEnabled()) {
      callingLog.info("IN WATCH  " + sessionId + CYAN_BOLD() + " " + inWatchPlace() + RESET() + " Thread=" + Thread.currentThread().getName());
    }

    while (opened.get()) {
      try {

        // Lets the finally block, where the resource variable is out of scope, log the cursor; it
        // stays null when createCursor throws.
        AtomicReference<MongoChangeStreamCursor<ChangeStreamDocument<DataObject>>> cursorRef = new AtomicReference<>(null);
        try {

          try (MongoChangeStreamCursor<ChangeStreamDocument<DataObject>> cursor = createCursor(resumeToken.get())) {
            cursorRef.set(cursor);

            if (callingLog.isInfoEnabled()) {
              callingLog.info("NEW CUR   " + sessionId + GREEN_BOLD() + " cursor.addr=" + System.identityHashCode(cursor) + RESET() + " Thread=" + Thread.currentThread().getName());
            }

            // When iteration returns, try-with-resources closes the cursor and the loop creates a
            // new one.
            cursor.forEachRemaining(doc -> {
              resumeToken.set(doc.getResumeToken());
              acceptDoc(doc);
            });
          }

        } catch (MongoException e) {
          // The filter is told to ignore three named states; any exception thrown by check reaches
          // the outer catch.
          mongo(e).ignoreStateShouldBeOpened(true)
            .ignoreCursorHasBeenClosed(true)
            .ignoreMongoInterrupted(true)
            .check();
        } finally {
          MongoChangeStreamCursor<ChangeStreamDocument<DataObject>> cursor = cursorRef.get();
          if (cursor != null) {
            if (callingLog.isInfoEnabled()) {
              callingLog.info("CLO CUR   " + sessionId + RED_BOLD() + " cursor.addr=" + System.identityHashCode(cursor) + RESET() + " Thread=" + Thread.currentThread().getName());
            }
          }
        }

      } catch (Exception e) {
        // Catches everything else, including exceptions from createCursor or acceptDoc, and logs
        // it with its stack trace.
        callingLog.error(RED_BOLD() + "ERROR    " + RESET() + " "
            + sessionId + " " + RED() + " Ошибка в смотрителе: " + e.getClass().getName() + " : " + e.getMessage() + RESET(), e);
        try {
          Thread.sleep(ERROR_PAUSE_MILLIS);
        } catch (InterruptedException ignore) {
          // close interrupts the pause; the loop then finds the flag cleared
        }
      }

    }

    if (callingLog.isInfoEnabled()) {
      callingLog.info("NO WATCH  " + sessionId + CYAN_BOLD() + " " + inWatchPlace() + RESET() + " Thread=" + Thread.currentThread().getName());
    }
  }

  /**
   * Returns at once before start, because the thread is not yet alive; otherwise it waits, which
   * normally needs close first. If the caller is interrupted, the wait ends early and the
   * exception is discarded.
   */
  public void join() {
    try {
      watchingThread.join();
    } catch (InterruptedException ignore) {
    }
  }
}
