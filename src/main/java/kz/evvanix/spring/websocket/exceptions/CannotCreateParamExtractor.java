/*
 * Unchecked exception whose message lists a parameter's raw type, generic type and annotations and
 * the method that declares it, built by a static helper before the super call.
 */
package kz.evvanix.spring.websocket.exceptions;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;

public class CannotCreateParamExtractor extends RuntimeException {
  public CannotCreateParamExtractor(Class<?> parameterType, Type genericParameterType, Annotation[] parameterAnnotations,
                                    Method method) {
    super(createMessage(parameterType, genericParameterType, parameterAnnotations, method));
  }

  /**
   * Static because it runs inside the super call, before the instance exists; Arrays.toString
   * prints each annotation, and gives "null" for a null array.
   */
  private static String createMessage(Class<?> parameterType, Type genericParameterType, Annotation[] parameterAnnotations, Method method) {
    return "parameterType = " + parameterType
      + ", genericParameterType = " + genericParameterType
      + ", parameterAnnotations = " + Arrays.toString(parameterAnnotations)
      + ", method = " + method;
  }

}
