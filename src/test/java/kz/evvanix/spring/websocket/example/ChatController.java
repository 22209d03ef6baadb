/*
 * Example controller for the "chat" services. login is open to every session: it stores the given
 * name as the session's token on the handler and sends it back as a "chat/login" message. send
 * saves the sender's token, the text and the tags as a document in the messages collection. Each
 * session's MessageWatcher then delivers that document to its client.
 */
package kz.evvanix.spring.websocket.example;

import com.mongodb.client.MongoCollection;

import java.util.List;

import kz.evvanix.spring.websocket.interfaces.AllAccess;
import kz.evvanix.spring.websocket.interfaces.Prm;
import kz.evvanix.spring.websocket.interfaces.ServiceName;
import kz.evvanix.spring.websocket.interfaces.SessionId;
import kz.evvanix.spring.websocket.interfaces.WebsocketController;
import kz.evvanix.spring.websocket.model.ToClient;

import org.bson.Document;
import org.springframework.context.annotation.Lazy;

@WebsocketController("chat")
public class ChatController {

  private final ExampleHandler handler;
  private final MongoCollection<Document> messages;

  // The handler is lazy: its afterPropertiesSet creates this controller.
  public ChatController(@Lazy ExampleHandler handler, MongoCollection<Document> messages) {
    this.handler = handler;
    this.messages = messages;
  }

  @AllAccess
  @ServiceName("login")
  public void login(@SessionId String sessionId, @Prm("name") String name) {
    // The token must be set before anything else, because ExampleHandler.preExecute rejects calls
    // to services without @AllAccess while it is null.
    handler.setToken(sessionId, name);

    ToClient toClient = new ToClient();
    toClient.service = "chat/login";
    toClient.body = name;
    handler.sendToClient(sessionId, toClient);
  }

  @ServiceName("send")
  public void send(@SessionId String sessionId, @Prm("text") String text, @Prm("tags") List<String> tags) {
    // tags arrive already converted to List<String>: ExampleTest sends ["a",1] and expects
    // ["a","1"] back.
    messages.insertOne(new Document("from", handler.getToken(sessionId)).append("text", text).append("tags", tags));
  }
}
