/*
 * Mutable outgoing message that pairs a service name with a body of any type.
 */
package kz.evvanix.spring.websocket.model;

public final class ToClient {
  public String service;
  public Object body;

  @Override
  public String toString() {
    return "ToClient(service=" + service + ", body=" + body + ")";
  }
}
