/*
 * Runs the whole example on a random port against ExampleApplication's MongoDB and drives it with
 * real WebSocket clients. Two clients log in, then a message sent by one reaches both of them
 * through their watchers. A client that sends before login has its connection closed. Closing a
 * session is expected to stop its watcher. Log lines are checked through the captured console
 * output.
 */
package kz.evvanix.spring.websocket.example;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kz.evvanix.spring.websocket.model.ToClient;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

import static kz.evvanix.spring.websocket.util.ConsoleColors.PURPLE_BOLD;
import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class ExampleTest {

  @LocalServerPort
  int port;

  @Autowired
  ExampleHandler handler;

  /**
   * Collects each text frame from the server in a queue; closeStatus is volatile because the
   * socket thread writes it while the test thread polls it.
   */
  static class Client extends TextWebSocketHandler {
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    volatile CloseStatus closeStatus;
    WebSocketSession session;

    @Override
    protected void handleTextMessage(WebSocketSession session, TextMessage message) {
      received.add(message.getPayload());
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
      closeStatus = status;
    }

    String call(String service, String params) throws Exception {
      // The request JSON is built by concatenation, so params must already be JSON text; the
      // return is the next queued frame, or null after 5 seconds, not necessarily the reply to
      // this call.
      session.sendMessage(new TextMessage("{\"service\":\"" + service + "\",\"params\":" + params + "}"));
      return received.poll(5, TimeUnit.SECONDS);
    }
  }

  private Client connect() throws Exception {
    Client client = new Client();
    client.session = new StandardWebSocketClient().execute(client, "ws://localhost:" + port + "/ws").get(5, TimeUnit.SECONDS);
    return client;
  }

  private static int count(CapturedOutput output, String text) {
    // The limit -1 keeps trailing empty parts, so the count is exact: "aXbX" split on "X" gives 3
    // parts, so 2 matches; the argument is a regex, and the texts used have no special characters.
    return output.getAll().split(text, -1).length - 1;
  }

  @Test
  void loggedInClientsGetStoredMessagesThroughTheirWatchers(CapturedOutput output) throws Exception {
    Client anna = connect();
    Client boris = connect();
    assertEquals("{\"service\":\"chat/login\",\"body\":\"anna\"}", anna.call("chat/login", "{\"name\":\"anna\"}"));
    assertEquals("{\"service\":\"chat/login\",\"body\":\"boris\"}", boris.call("chat/login", "{\"name\":\"boris\"}"));
    // Waits until "NEW CUR" appears twice in the output before anything is inserted, so the insert
    // is not made before both sessions are watching.
    await().until(() -> count(output, "NEW CUR") == 2);

    String message = "{\"service\":\"chat/message\",\"body\":{\"from\":\"anna\",\"text\":\"hi\",\"tags\":[\"a\",\"1\"]}}";
    // Anna's next frame is her watcher's copy of her own message: _id is stripped and the tag 1
    // was converted to "1".
    assertEquals(message, anna.call("chat/send", "{\"text\":\"hi\",\"tags\":[\"a\",1]}"));
    assertEquals(message, boris.received.poll(5, TimeUnit.SECONDS));
    assertTrue(output.getAll().contains(PURPLE_BOLD() + "TO_CLIENT"));

    Client eve = connect();
    // eve never logged in, so preExecute throws on chat/send.
    eve.session.sendMessage(new TextMessage("{\"service\":\"chat/send\",\"params\":{\"text\":\"spam\"}}"));
    await().until(() -> eve.closeStatus != null);
    assertEquals(CloseStatus.SERVER_ERROR.getCode(), eve.closeStatus.getCode());
    assertTrue(output.getAll().contains("Vb3kQ8nWzE :: Login before calling chat/send"));

    // An unknown session id must make sendToClient throw.
    assertThrows(RuntimeException.class, () -> handler.sendToClient("no-such-session", new ToClient()));
    boris.session.close();
    // Waits until "NO WATCH" appears twice in the captured output.
    await().until(() -> count(output, "NO WATCH") == 2);
    // Nothing more may reach anna within 500 ms.
    assertNull(anna.received.poll(500, TimeUnit.MILLISECONDS));
  }
}
