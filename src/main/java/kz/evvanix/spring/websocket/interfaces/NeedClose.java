/*
 * Single-method contract for objects that must be shut down explicitly.
 */
package kz.evvanix.spring.websocket.interfaces;

public interface NeedClose {
  void close();
}
