/*
 * Checks AbstractMongoWatcher against the MongoStandIn server. The watcher must deliver inserted
 * documents, reopen its cursor with a resume token after acceptDoc throws, and end its thread on
 * close. A cursor that keeps failing must be retried only after a pause that close can cut short.
 * MongoErrorFilters.check must ignore just the error kinds that were switched on.
 */
package kz.evvanix.spring.websocket.mongo;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.client.ChangeStreamIterable;
import com.mongodb.client.MongoChangeStreamCursor;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.changestream.ChangeStreamDocument;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import mongostub.MongoStandIn;

import org.bson.BsonDocument;
import org.bson.Document;
import org.junit.jupiter.api.Test;

import static kz.evvanix.spring.websocket.mongo.MongoErrorFilters.mongo;
import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class AbstractMongoWatcherTest {

  static class NameWatcher extends AbstractMongoWatcher<Document> {
    final MongoCollection<Document> collection;
    /**
     * Written by the watcher thread and read by the test thread, so a concurrent list is used.
     */
    final List<BsonDocument> resumeTokens = new CopyOnWriteArrayList<>();
    final BlockingQueue<String> names = new LinkedBlockingQueue<>();

    NameWatcher(MongoCollection<Document> collection) {
      super("S1");
      this.collection = collection;
      start();
    }

    @Override
    protected String inWatchPlace() {
      return "names";
    }

    @Override
    protected MongoChangeStreamCursor<ChangeStreamDocument<Document>> createCursor(BsonDocument resumeToken) {
      ChangeStreamIterable<Document> stream = collection.watch();
      MongoChangeStreamCursor<ChangeStreamDocument<Document>> cursor
          = (resumeToken == null ? stream : stream.resumeAfter(resumeToken)).cursor();
      // An empty document stands for "opened without a token", so each open adds exactly one entry
      // and isEmpty() tells a real resume token from none.
      resumeTokens.add(resumeToken == null ? new BsonDocument() : resumeToken);
      return cursor;
    }

    @Override
    protected void acceptDoc(ChangeStreamDocument<Document> doc) {
      String name = doc.getFullDocument().getString("name");
      names.add(name);
      // Adding the name before throwing lets the test see the document was delivered before the
      // error forced the cursor to reopen.
      if (name.equals("fail")) {
        throw new MongoException("test error");
      }
    }
  }

  @Test
  void watcherGetsChangesReopensAfterErrorAndEndsOnClose() throws Exception {
    try (MongoStandIn standIn = new MongoStandIn(); MongoClient client = MongoClients.create(standIn.connectionString)) {
      MongoCollection<Document> collection = client.getDatabase("test").getCollection("names");
      NameWatcher watcher = new NameWatcher(collection);
      // Waits for the first cursor before inserting, so the insert cannot come before the stream
      // is open.
      await().until(() -> watcher.resumeTokens.size() == 1);

      collection.insertOne(new Document("name", "fail"));
      assertEquals("fail", watcher.names.poll(5, TimeUnit.SECONDS));
      // A second entry means the cursor was reopened after the thrown error; its token must not be
      // empty, so the resumed stream still delivers "anna".
      await().until(() -> watcher.resumeTokens.size() == 2);
      collection.insertOne(new Document("name", "anna"));
      assertEquals("anna", watcher.names.poll(5, TimeUnit.SECONDS));
      assertFalse(watcher.resumeTokens.get(1).isEmpty());

      watcher.close();
      // close must end the watcher thread within 5 seconds, and no further name may arrive.
      assertTimeoutPreemptively(Duration.ofSeconds(5), watcher::join);
      assertNull(watcher.names.poll());
    }
  }

  @Test
  void cursorThatKeepsFailingIsRetriedAfterAPause() throws Exception {
    AtomicInteger tries = new AtomicInteger();
    AbstractMongoWatcher<Document> watcher = new AbstractMongoWatcher<>("S2") {
      {
        // start() goes in an instance initializer because an anonymous class cannot declare a
        // constructor.
        start();
      }

      @Override
      protected String inWatchPlace() {
        return "fails";
      }

      @Override
      protected MongoChangeStreamCursor<ChangeStreamDocument<Document>> createCursor(BsonDocument resumeToken) {
        tries.incrementAndGet();
        // Every open fails, so any further try has to come after the retry pause.
        throw new MongoException("resume token was not found");
      }

      @Override
      protected void acceptDoc(ChangeStreamDocument<Document> doc) {
      }
    };
    Thread.sleep(300);
    watcher.close();
    // After 300 ms exactly one try is expected, so the pause before retrying is longer than that;
    // join within 500 ms shows close cuts the pause short.
    assertTimeoutPreemptively(Duration.ofMillis(500), watcher::join);
    assertEquals(1, tries.get());
  }

  @Test
  void checkIgnoresOnlyTheKindsSwitchedOn() {
    // MongoInterruptedException is matched by its type, not by its message.
    MongoException interrupted = new MongoInterruptedException("x", new InterruptedException());
    assertDoesNotThrow(() -> mongo(interrupted).ignoreMongoInterrupted(true).check());
    assertDoesNotThrow(() -> mongo(new MongoException("Cursor has been closed")).ignoreCursorHasBeenClosed(true).check());
    assertDoesNotThrow(() -> mongo(new MongoException("state should be: open")).ignoreStateShouldBeOpened(true).check());
    // A filter switched on for another kind does not cover it, so the same exception comes back
    // out.
    assertThrows(MongoInterruptedException.class, () -> mongo(interrupted).ignoreCursorHasBeenClosed(true).check());
    // All three filters are on, but "other" matches neither message and is not an interrupt, so it
    // is rethrown.
    assertThrows(MongoException.class, () -> mongo(new MongoException("other")).ignoreStateShouldBeOpened(true)
        .ignoreCursorHasBeenClosed(true).ignoreMongoInterrupted(true).check());
  }
}
