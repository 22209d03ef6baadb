/*
 * Base Spring WebSocket handler that keeps per-connection state keyed by session id and routes
 * incoming JSON text messages to controller methods. At startup it registers every bean annotated
 * WebsocketController with its ControllerManager and installs itself as the pre-execute
 * interceptor. Each opened connection gets a SessionData entry holding the session, a token and
 * optional user data. Closing the connection removes the entry and closes both the socket and the
 * user data. Incoming text is parsed as ToServer and dispatched by service name, and outgoing
 * ToClient objects are written as JSON through a MessageSender that looks the session up at send
 * time.
 */
package kz.evvanix.spring.websocket.beans;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import kz.evvanix.spring.websocket.controller.AnnotationFinder;
import kz.evvanix.spring.websocket.controller.ControllerManager;
import kz.evvanix.spring.websocket.controller.ExecuteInput;
import kz.evvanix.spring.websocket.controller.PreExecuteInterceptor;
import kz.evvanix.spring.websocket.interfaces.MessageSender;
import kz.evvanix.spring.websocket.interfaces.NeedClose;
import kz.evvanix.spring.websocket.interfaces.WebsocketController;
import kz.evvanix.spring.websocket.model.ToClient;
import kz.evvanix.spring.websocket.model.ToServer;
import kz.evvanix.spring.websocket.util.LoggingUtil;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.AbstractWebSocketHandler;

import static kz.evvanix.spring.websocket.util.ConsoleColors.BLUE;
import static kz.evvanix.spring.websocket.util.ConsoleColors.BLUE_BOLD;
import static kz.evvanix.spring.websocket.util.ConsoleColors.GREEN_BOLD;
import static kz.evvanix.spring.websocket.util.ConsoleColors.PURPLE;
import static kz.evvanix.spring.websocket.util.ConsoleColors.PURPLE_BOLD;
import static kz.evvanix.spring.websocket.util.ConsoleColors.RED_BOLD;
import static kz.evvanix.spring.websocket.util.ConsoleColors.RESET;

public abstract class AbstractWebSocketHandlerBean<UserSessionData extends NeedClose>
    extends AbstractWebSocketHandler
    implements InitializingBean, PreExecuteInterceptor {

  /**
   * Per-connection state; token and userData start null and are AtomicReferences so handler
   * threads and message senders can read and replace them without locking.
   */
  private static class SessionData<UserSessionData extends NeedClose> {
    final WebSocketSession webSocketSession;

    public SessionData(WebSocketSession webSocketSession) {
      this.webSocketSession = webSocketSession;
    }

    final AtomicReference<String> token = new AtomicReference<>();
    final AtomicReference<UserSessionData> userData = new AtomicReference<>();
  }

  /**
   * Entries are added when a connection opens and removed when it closes; every lookup by an
   * unknown id throws rather than returning null.
   */
  private final ConcurrentHashMap<String, SessionData<UserSessionData>> sessionMap = new ConcurrentHashMap<>();

  private final Logger log = LoggerFactory.getLogger(getClass());

  /**
   * Shared logger that traces session opens and closes and messages in both directions, wrapped in
   * console colour codes.
   */
  private static final Logger callingLog = LoggingUtil.callingLog;

  /**
   * Maps full service names to executors; filled once in afterPropertiesSet and read for every
   * incoming message.
   */
  private final ControllerManager controllerManager = new ControllerManager();

  @Autowired
  private ApplicationContext applicationContext;

  @Override
  public void afterPropertiesSet() {
    // Must run before any controller is registered, because registerController copies the
    // manager's current supplier into each parser; executors built earlier would keep the default
    // supplier that yields no interceptor.
    controllerManager.setPreExecuteInterceptorSupplier(() -> this);

    // A service name that two controllers share makes registerController throw, which fails
    // initialisation of this bean.
    Collection<Object> controllers = applicationContext.getBeansWithAnnotation(WebsocketController.class).values();

    for (Object controller : controllers) {
      controllerManager.registerController(controller);
    }
  }

  @Override
  public void handleTransportError(@NonNull WebSocketSession session, @NonNull Throwable exception) {
    log.error("0hbnSRlbME :: TransportError in " + session, exception);
  }

  @Override
  public void afterConnectionEstablished(@NonNull WebSocketSession webSocketSession) {

    SessionData<UserSessionData> sessionData = new SessionData<>(webSocketSession);

    if (callingLog.isInfoEnabled()) {
      callingLog.info(GREEN_BOLD() + "OPEN SESS " + RESET() + webSocketSession.getId());
    }

    // put returns any entry already stored under this id; that entry's socket and user data are
    // then closed.
    SessionData<UserSessionData> oldSessionData = sessionMap.put(webSocketSession.getId(), sessionData);

    if (oldSessionData != null) {
      closeSession(webSocketSession.getId(), oldSessionData);
    }

    {
      // Runs after the entry is already in the map; a null result leaves userData unset.
      UserSessionData userData = createUserDataOnNewSession(webSocketSession.getId());
      if (userData != null) {
        sessionData.userData.set(userData);
      }
    }
  }

  /** Creates user data for new session
   * <p>
   * You can override it
   *
   * @param sessionId id of created session
   */
  protected UserSessionData createUserDataOnNewSession(String sessionId) {
    // Default supplies no user data, so the session starts with userData null.
    return null;
  }

  /**
   * Closes the socket before the user data, so if the socket close throws the user data stays
   * open; checked exceptions are wrapped in RuntimeException and runtime ones rethrown unchanged.
   */
  private void closeSession(@NonNull String sessionId, @NonNull SessionData<UserSessionData> sessionData) {
    try {

      sessionData.webSocketSession.close();

      UserSessionData userSessionData = sessionData.userData.get();

      closeUserSessionData(sessionId, userSessionData);

    } catch (Exception e) {
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      }
      throw new RuntimeException(e);
    }
  }

  /**
   * Closes user session data
   *
   * @param sessionId       id of session which user data closing
   * @param userSessionData data to close. Can be null
   * @throws Exception when have a problem
   */
  protected void closeUserSessionData(@NonNull String sessionId, UserSessionData userSessionData)
      throws Exception {
    // Null is expected when no user data was ever created or set for the session.
    if (userSessionData != null) {
      userSessionData.close();
    }
  }

  @Override
  public void afterConnectionClosed(@NonNull WebSocketSession session, @NonNull CloseStatus status) {
    if (callingLog.isInfoEnabled()) {
      callingLog.info(RED_BOLD() + "CLOS SESS " + RESET() + session.getId() + " with status: " + status);
    }

    // Repeated calls for one id do nothing after the first, since the map entry is already gone.
    removeSessionById(session.getId());
  }

  /**
   * Removes the entry before closing it, so from this point getToken, the senders and the
   * user-data accessors throw for this id.
   */
  protected void removeSessionById(String sessionId) {
    SessionData<UserSessionData> sessionData = sessionMap.remove(sessionId);
    if (sessionData != null) {
      closeSession(sessionId, sessionData);
    }
  }

  @Override
  protected void handleTextMessage(@NonNull WebSocketSession session, @NonNull TextMessage message) throws Exception {

    // The payload must be JSON that maps to ToServer; a parse failure propagates out of this
    // method.
    ObjectMapper objectMapper = new ObjectMapper();

    ToServer toServer = objectMapper.readValue(message.getPayload(), ToServer.class);

    // The session id is handed over as a supplier, so it is read only when a parameter annotated
    // SessionId is extracted.
    ExecuteInput executeInput = ExecuteInput.builder()
        .sessionIdSupplier(session::getId)
        .setParams(toServer.params)
        .build();

    if (callingLog.isInfoEnabled()) {
      callingLog.info(BLUE_BOLD() + "TO_SERVER" + RESET() + " " + session.getId()
          + " " + BLUE() + toServer.service + RESET() + " : " + toServer.params);
    }

    // An unknown or null service name is only logged; whatever the controller method returns is
    // discarded here.
    controllerManager.findAndExecuteService(toServer.service, executeInput);
  }

  /**
   * Throws RuntimeException when no session with this id is registered.
   */
  public void sendToClient(@NonNull String sessionId, @NonNull ToClient toClient) {
    createMessageSender(sessionId).sendMessage(toClient);
  }

  /**
   * Shared lookup for the token accessors and message senders; throws instead of returning null
   * for an unknown id.
   */
  @NonNull
  private SessionData<UserSessionData> sessionData(String sessionId) {
    SessionData<UserSessionData> sessionData = sessionMap.get(sessionId);
    if (sessionData == null) {
      throw new RuntimeException("77ioMM7DGw :: No session with id = " + sessionId);
    }
    return sessionData;
  }

  public String getToken(@NonNull String sessionId) {
    return sessionData(sessionId).token.get();
  }

  public void setToken(@NonNull String sessionId, String value) {
    sessionData(sessionId).token.set(value);
  }

  /**
   * Same lookup as sessionData but with its own error message; returns null when no user data was
   * set.
   */
  protected UserSessionData getUserSessionData(@NonNull String sessionId) {
    SessionData<UserSessionData> sessionData = sessionMap.get(sessionId);
    if (sessionData == null) {
      throw new RuntimeException("KT6TIfC8j2 :: No session with id = " + sessionId);
    }
    return sessionData.userData.get();
  }

  /**
   * Replaces the user data without closing the previous value.
   */
  protected void setUserSessionData(@NonNull String sessionId, UserSessionData userSessionData) {
    SessionData<UserSessionData> sessionData = sessionMap.get(sessionId);
    if (sessionData == null) {
      throw new RuntimeException("2p2euVyXsR :: No session with id = " + sessionId);
    }
    sessionData.userData.set(userSessionData);
  }

  /**
   * The session is looked up on every send rather than when the sender is created, so a sender
   * outliving its connection throws when used.
   */
  @NonNull
  public MessageSender createMessageSender(@NonNull String sessionId) {
    return toClient -> {
      try {

        ObjectMapper objectMapper = new ObjectMapper();

        SessionData<UserSessionData> sessionData = sessionData(sessionId);

        WebSocketSession webSocketSession = sessionData.webSocketSession;

        // Locking on the session makes concurrent senders to one connection write one message at a
        // time.
        synchronized (webSocketSession) {
          webSocketSession.sendMessage(new TextMessage(objectMapper.writeValueAsString(toClient)));
        }

        if (callingLog.isInfoEnabled()) {
          callingLog.info(PURPLE_BOLD() + "TO_CLIENT" + RESET() + " " + sessionId
              + " " + PURPLE() + toClient.service + RESET() + " : " + toClient.body);
        }

      } catch (IOException e) {
        // I/O failures from serialisation or sending surface as unchecked exceptions to the
        // caller.
        throw new RuntimeException(e);
      }
    };
  }

  /**
   * Does nothing by default; a subclass can inspect annotations through annotationFinder and throw
   * to stop the call before any argument is extracted.
   */
  @Override
  public void preExecute(
      Object controller,
      Method method,
      String serviceFullName,
      ExecuteInput executeInput,
      AnnotationFinder annotationFinder
  ) {}
}
