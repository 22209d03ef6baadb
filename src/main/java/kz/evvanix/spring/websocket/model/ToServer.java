/*
 * Mutable incoming request: a service name plus a map of named parameters, matching the JSON shape
 * in its Javadoc.
 */
package kz.evvanix.spring.websocket.model;

import java.util.Map;

/**
 * @implNote { "service":"a/b/c", "params":{ ... } }
 */
public class ToServer {
  public String service;
  public Map<String, Object> params;

  @Override
  public String toString() {
    return "ToServer(service=" + service + ", params=" + params + ")";
  }
}
