/*
 * Method annotation, kept at runtime, that carries a service name such as
 * deckTransform/findDeckType from the AllAccess example.
 */
package kz.evvanix.spring.websocket.interfaces;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceName {
  String value();
}
