/*
 * Hook called before each service method runs, with its call details and annotation lookup.
 */
package kz.evvanix.spring.websocket.controller;

import java.lang.reflect.Method;

public interface PreExecuteInterceptor {
  void preExecute(
      Object controller,
      Method method,
      String serviceFullName,
      ExecuteInput executeInput,
      AnnotationFinder annotationFinder
  );
}
