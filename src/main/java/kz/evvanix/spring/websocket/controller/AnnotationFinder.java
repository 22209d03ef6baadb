/*
 * Looks up an annotation for a service call, first on its method, then on its controller class.
 */
package kz.evvanix.spring.websocket.controller;

import java.lang.annotation.Annotation;

import org.springframework.lang.Nullable;

public interface AnnotationFinder {
  <A extends Annotation> A find(@Nullable Class<A> annotationType,
                                boolean findOverMethod,
                                boolean findOverControllerClass
  );
}
