/*
 * Type annotation with a required string value; since it is meta-annotated with Spring's
 * @Component, component scanning can register the classes that bear it as beans.
 */
package kz.evvanix.spring.websocket.interfaces;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Documented
@Component
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface WebsocketController {
  String value();
}
