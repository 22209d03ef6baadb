/*
 * Contract for a named service run with an ExecuteInput, plus a display string.
 */
package kz.evvanix.spring.websocket.interfaces;

import kz.evvanix.spring.websocket.controller.ExecuteInput;

public interface ServiceExecutor {
  String serviceName();

  Object execute(ExecuteInput executeInput);

  String placeDisplayStr();
}
