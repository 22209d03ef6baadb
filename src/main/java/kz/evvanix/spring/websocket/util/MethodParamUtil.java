package kz.evvanix.spring.websocket.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotatedMethod;

/**
 * Reads parameter annotations together with those on the methods a method overrides or implements.
 */
public class MethodParamUtil {

  /**
   * A Spring proxy (CGLIB subclass) overrides the controller's methods without their parameter
   * annotations; they are found on the overridden methods.
   */
  public static Annotation[][] getAllParameterAnnotations(Method method) {
    // Spring's annotated method parameters also return annotations from the same parameter of
    // overridden and interface methods.
    MethodParameter[] methodParameters = new AnnotatedMethod(method).getMethodParameters();
    // There is one array per parameter, in declaration order; an unannotated parameter gets an
    // empty array.
    Annotation[][] ret = new Annotation[methodParameters.length][];
    for (int i = 0; i < methodParameters.length; i++) {
      ret[i] = methodParameters[i].getParameterAnnotations();
    }
    return ret;
  }

}
