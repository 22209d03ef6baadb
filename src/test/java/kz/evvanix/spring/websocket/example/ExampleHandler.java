/*
 * Plugs the example into AbstractWebSocketHandlerBean. Each new session gets a MessageWatcher
 * bound to a sender for that same session. preExecute gates every service call on login: services
 * without @AllAccess are refused until the session has a token.
 */
package kz.evvanix.spring.websocket.example;

import com.mongodb.client.MongoCollection;

import java.lang.reflect.Method;

import kz.evvanix.spring.websocket.beans.AbstractWebSocketHandlerBean;
import kz.evvanix.spring.websocket.controller.AnnotationFinder;
import kz.evvanix.spring.websocket.controller.ExecuteInput;
import kz.evvanix.spring.websocket.interfaces.AllAccess;

import org.bson.Document;
import org.springframework.stereotype.Component;

/**
 * Each session watches the messages collection; only @AllAccess services may be called before
 * login has set the session's token.
 */
@Component
public class ExampleHandler extends AbstractWebSocketHandlerBean<MessageWatcher> {

  private final MongoCollection<Document> messages;

  public ExampleHandler(MongoCollection<Document> messages) {
    this.messages = messages;
  }

  @Override
  protected MessageWatcher createUserDataOnNewSession(String sessionId) {
    // MessageWatcher calls start() in its constructor, so the session's watching begins as soon as
    // its user data is created.
    return new MessageWatcher(sessionId, messages, createMessageSender(sessionId));
  }

  @Override
  public void preExecute(Object controller, Method method, String serviceFullName, ExecuteInput executeInput,
                         AnnotationFinder annotationFinder) {
    // Only login has @AllAccess here; any other service before login throws, and ExampleTest
    // expects the connection to close with SERVER_ERROR and this message to be logged.
    if (annotationFinder.find(AllAccess.class, true, true) == null
        && getToken(executeInput.sessionIdSupplier.get()) == null) {
      throw new RuntimeException("Vb3kQ8nWzE :: Login before calling " + serviceFullName);
    }
  }
}
