/*
 * Parameter annotation, kept at runtime, that holds one string key.
 */
package kz.evvanix.spring.websocket.interfaces;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @implNote WEBSOCKET REQUEST -> { "service":"a/b/c", "params":{ "form1":"value1", "form2":"value2" } }
 */
@Documented
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Prm {
  // Key as it appears inside the request's params object, such as form1 in the example above.
  String value();
}
