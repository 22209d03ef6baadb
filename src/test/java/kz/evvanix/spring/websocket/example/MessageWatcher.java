/*
 * Change-stream watcher over the chat messages collection, one per WebSocket session.
 * AbstractMongoWatcher runs it on its own thread and asks it for a cursor, giving a resume token
 * when reopening. Each change event's full document is then forwarded to the session's client
 * through the MessageSender.
 */
package kz.evvanix.spring.websocket.example;

import com.mongodb.client.ChangeStreamIterable;
import com.mongodb.client.MongoChangeStreamCursor;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.changestream.ChangeStreamDocument;

import kz.evvanix.spring.websocket.interfaces.MessageSender;
import kz.evvanix.spring.websocket.model.ToClient;
import kz.evvanix.spring.websocket.mongo.AbstractMongoWatcher;

import org.bson.BsonDocument;
import org.bson.Document;

/**
 * Forwards each new message to its session as {"service":"chat/message","body":{...}}.
 */
public class MessageWatcher extends AbstractMongoWatcher<Document> {

  private final MongoCollection<Document> messages;
  private final MessageSender messageSender;

  public MessageWatcher(String sessionId, MongoCollection<Document> messages, MessageSender messageSender) {
    super(sessionId);
    this.messages = messages;
    this.messageSender = messageSender;
    // start() comes last, after the fields are set, so the watcher thread sees them assigned.
    start();
  }

  @Override
  protected String inWatchPlace() {
    // The namespace's full name is "database.collection", "example.messages" for the example's
    // bean.
    return messages.getNamespace().getFullName();
  }

  @Override
  protected MongoChangeStreamCursor<ChangeStreamDocument<Document>> createCursor(BsonDocument resumeToken) {
    ChangeStreamIterable<Document> stream = messages.watch();
    // With no token the stream starts from now; with one, resumeAfter continues after that event,
    // so nothing inserted while the cursor was being reopened is lost.
    return (resumeToken == null ? stream : stream.resumeAfter(resumeToken)).cursor();
  }

  @Override
  protected void acceptDoc(ChangeStreamDocument<Document> doc) {
    Document message = doc.getFullDocument();
    // The full document can be null for events such as deletes; those are skipped.
    if (message != null) {
      // Removing _id leaves only from, text and tags, which is the body ExampleTest expects.
      message.remove("_id");
      ToClient toClient = new ToClient();
      toClient.service = "chat/message";
      toClient.body = message;
      messageSender.sendMessage(toClient);
    }
  }
}
