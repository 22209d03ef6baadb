package kz.evvanix.spring.websocket.interfaces;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used for access to the any resource. It means that this resource is available for
 * all as well as for authorized users.
 *
 * For example:
 * <pre>
 *     {@literal @}AllAccess
 *     {@literal @}ServiceName("deckTransform/findDeckType")
 *     public DeckType findDeckTypeByDeckDto(DeckDto deckDto) {
 *       // implementation
 *     }
 * </pre>
 *
 */
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AllAccess {
}
