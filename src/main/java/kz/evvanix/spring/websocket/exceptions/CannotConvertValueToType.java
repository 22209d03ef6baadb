/*
 * Unchecked exception whose message joins a caller-supplied code with the target parameter types
 * and the source value, printing its class and value, or just null.
 */
package kz.evvanix.spring.websocket.exceptions;

import java.lang.reflect.Type;

public class CannotConvertValueToType extends RuntimeException {
  public CannotConvertValueToType(String code, Object originValue, Class<?> parameterType, Type genericParameterType) {
    super(code + " :: parameterType = " + parameterType
      + ", genericParameterType = " + genericParameterType
      + (originValue == null
      ? ", originValue = null"
      : ", originValue class = " + originValue.getClass() + ", value = " + originValue)
    );
  }
}
