/*
 * Marker annotation for parameters, kept at runtime for reflection; it has no elements, so only
 * its presence carries meaning.
 */
package kz.evvanix.spring.websocket.interfaces;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface SessionId {
}
