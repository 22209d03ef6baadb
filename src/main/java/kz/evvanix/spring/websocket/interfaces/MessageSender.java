/*
 * Contract for handing a ToClient message to some outgoing channel.
 */
package kz.evvanix.spring.websocket.interfaces;

import kz.evvanix.spring.websocket.model.ToClient;

public interface MessageSender {
  void sendMessage(ToClient msg);
}
