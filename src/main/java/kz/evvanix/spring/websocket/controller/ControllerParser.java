/*
 * Turns a WebsocketController bean into one ServiceExecutor for each public method annotated
 * ServiceName, named "controller value/service value". For each method it builds one parameter
 * extractor per parameter up front, so an unsupported parameter fails at registration rather than
 * at call time. Each executor calls the interceptor from the supplier, extracts arguments from
 * ExecuteInput, and invokes the method reflectively. A RuntimeException thrown by the method is
 * rethrown as it is; any other exception is wrapped with the method's location.
 */
package kz.evvanix.spring.websocket.controller;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import kz.evvanix.spring.websocket.exceptions.CannotCreateParamExtractor;
import kz.evvanix.spring.websocket.interfaces.Prm;
import kz.evvanix.spring.websocket.interfaces.ServiceExecutor;
import kz.evvanix.spring.websocket.interfaces.ServiceName;
import kz.evvanix.spring.websocket.interfaces.SessionId;
import kz.evvanix.spring.websocket.interfaces.WebsocketController;
import kz.evvanix.spring.websocket.util.MethodParamUtil;

import lombok.NonNull;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ClassUtils;

import static java.util.Collections.emptyList;
import static java.util.Collections.unmodifiableList;
import static java.util.Objects.requireNonNull;

public class ControllerParser {

  /**
   * Default yields no interceptor, so executors skip the pre-execute step.
   */
  private Supplier<PreExecuteInterceptor> preExecuteInterceptorSupplier = () -> null;

  public void setPreExecuteInterceptorSupplier(@NonNull Supplier<PreExecuteInterceptor> preExecuteInterceptorSupplier) {
    this.preExecuteInterceptorSupplier = requireNonNull(preExecuteInterceptorSupplier);
  }

  public List<ServiceExecutor> parse(Object controller) {

    // Spring's findAnnotation also searches superclasses, interfaces and meta-annotations, so a
    // proxy subclass of an annotated class is still recognised.
    WebsocketController websocketController
        = AnnotationUtils.findAnnotation(controller.getClass(), WebsocketController.class);

    if (websocketController == null) {
      // A bean without the annotation contributes no services.
      return emptyList();
    }

    List<ServiceExecutor> ret = new ArrayList<>();

    // getMethods returns only public methods, inherited ones included.
    for (Method method : controller.getClass().getMethods()) {

      ServiceName serviceName
          = AnnotationUtils.findAnnotation(method, ServiceName.class);

      if (serviceName != null) {

        // For example, a controller value "chat" and a service value "send" give "chat/send".
        String serviceFullName = websocketController.value() + '/' + serviceName.value();

        ret.add(createExecutorOn(controller, method, serviceFullName));

      }

    }

    return unmodifiableList(ret);
  }

  private ServiceExecutor createExecutorOn(Object controller, Method method, String serviceFullName) {

    Class<?>[] parameterTypes = method.getParameterTypes();
    // A Spring proxy's (CGLIB) override has no generic signature, so it is read from the user's class.
    Type[] genericParameterTypes
        = ClassUtils.getMostSpecificMethod(method, ClassUtils.getUserClass(controller)).getGenericParameterTypes();
    // Must hold an annotation array for every parameter position, since it is indexed in step with
    // parameterTypes.
    Annotation[][] parameterAnnotations = MethodParamUtil.getAllParameterAnnotations(method);

    int parameterCount = method.getParameterCount();

    ParamExtractor[] paramExtractors = new ParamExtractor[parameterCount];

    for (int i = 0; i < parameterCount; i++) {
      paramExtractors[i] = createParamExtractor(parameterTypes[i], genericParameterTypes[i], parameterAnnotations[i], method);
    }

    Class<?> controllerClass = controller.getClass();

    // The method is searched before the controller class, and the first match found is returned.
    AnnotationFinder annotationFinder = new AnnotationFinder() {
      @Override
      public <A extends Annotation> A find(Class<A> annotationType, boolean findOverMethod, boolean findOverControllerClass) {
        if (annotationType == null) {
          return null;
        }

        if (findOverMethod) {
          A annotation = AnnotationUtils.findAnnotation(method, annotationType);
          if (annotation != null) {
            return annotation;
          }
        }

        if (findOverControllerClass) {
          // Uses the runtime class, which may be a proxy; findAnnotation walks up to the annotated
          // user class.
          A annotation = AnnotationUtils.findAnnotation(controllerClass, annotationType);
          if (annotation != null) {
            return annotation;
          }
        }

        return null;
      }
    };

    return new ServiceExecutor() {
      @Override
      public String serviceName() {
        return serviceFullName;
      }

      @Override
      public String placeDisplayStr() {
        // Cuts everything from the first "$$", so a proxy name such as "Chat$$Proxy" is shown as
        // "Chat".
        String simpleName = controller.getClass().getSimpleName();
        int idx = simpleName.indexOf("$$");
        if (idx >= 0) {
          simpleName = simpleName.substring(0, idx);
        }
        return simpleName + "." + method.getName() + "()";
      }

      @Override
      public Object execute(ExecuteInput executeInput) {

        {
          // The supplier is read on every call rather than once, so the interceptor it returns can
          // change between calls.
          PreExecuteInterceptor interceptor = preExecuteInterceptorSupplier.get();
          if (interceptor != null) {
            interceptor.preExecute(controller, method, serviceFullName, executeInput, annotationFinder);
          }
        }

        Object[] params = new Object[parameterCount];
        {
          for (int i = 0; i < parameterCount; i++) {
            // Extractors run in parameter order; a conversion failure propagates before the method
            // is invoked.
            params[i] = paramExtractors[i].extract(executeInput);
          }
        }

        try {
          // The method's return value is passed back to findAndExecuteService.
          return method.invoke(controller, params);
        } catch (IllegalAccessException e) {
          throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
          // The reflective wrapper is removed so callers see the method's own exception.
          Throwable cause = e.getCause();
          if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
          } else {
            throw new RuntimeException("I68J6ww2H8 :: error in controller " + placeDisplayStr(), cause);
          }
        }
      }
    };
  }

  /**
   * The first SessionId or Prm annotation on the parameter decides how its value is obtained; a
   * parameter with neither makes registration throw CannotCreateParamExtractor.
   */
  private ParamExtractor createParamExtractor(
      Class<?> parameterType,
      Type genericParameterType,
      @NonNull Annotation[] parameterAnnotations,
      Method method
  ) {
    for (Annotation parameterAnnotation : parameterAnnotations) {

      if (parameterAnnotation instanceof SessionId) {
        return executeInput -> executeInput.sessionIdSupplier.get();
      }

      if (parameterAnnotation instanceof Prm) {
        String prmName = ((Prm) parameterAnnotation).value();
        // Both the raw and the generic type are passed, so a parameter such as a typed list can be
        // converted with its element type.
        return executeInput -> executeInput.getParamConvertedToType(prmName, parameterType, genericParameterType);
      }

    }

    throw new CannotCreateParamExtractor(parameterType, genericParameterType, parameterAnnotations, method);
  }

  /**
   * One per method parameter, built once at registration and reused on every call.
   */
  interface ParamExtractor {
    Object extract(ExecuteInput executeInput);
  }

}
