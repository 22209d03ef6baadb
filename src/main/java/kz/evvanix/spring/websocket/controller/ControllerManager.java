/*
 * Registry mapping full service names to executors, and dispatcher of calls by name.
 * registerController parses a controller with ControllerParser, passing the current interceptor
 * supplier, and adds each executor, rejecting any name already taken. findAndExecuteService looks
 * the name up and returns the executor's result; for a null or unknown name it logs an error and
 * returns null.
 */
package kz.evvanix.spring.websocket.controller;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kz.evvanix.spring.websocket.interfaces.ServiceExecutor;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.util.Objects.requireNonNull;
import static kz.evvanix.spring.websocket.util.ConsoleColors.BLACK_BOLD;
import static kz.evvanix.spring.websocket.util.ConsoleColors.BLUE;
import static kz.evvanix.spring.websocket.util.ConsoleColors.GREEN_BOLD;
import static kz.evvanix.spring.websocket.util.ConsoleColors.PURPLE_BOLD;
import static kz.evvanix.spring.websocket.util.ConsoleColors.RESET;

public class ControllerManager {

  Logger logger = LoggerFactory.getLogger(getClass());

  private final ConcurrentHashMap<String, ServiceExecutor> serviceExecutorMap = new ConcurrentHashMap<>();
  /**
   * Default yields no interceptor; parsers copy the supplier at registration, so it must be set
   * before registerController is called.
   */
  private Supplier<PreExecuteInterceptor> preExecuteInterceptorSupplier = () -> null;

  public void setPreExecuteInterceptorSupplier(@NonNull Supplier<PreExecuteInterceptor> preExecuteInterceptorSupplier) {
    this.preExecuteInterceptorSupplier = requireNonNull(preExecuteInterceptorSupplier);
  }

  public Object findAndExecuteService(String serviceName, ExecuteInput executeInput) {
    // A null name is checked first because ConcurrentHashMap.get throws NullPointerException for a
    // null key.
    ServiceExecutor serviceExecutor = serviceName == null ? null : serviceExecutorMap.get(serviceName);
    if (serviceExecutor != null) {
      return serviceExecutor.execute(executeInput);
    }

    logger.error("XliQsOf6Ad :: No service with name " + serviceName);

    return null;
  }

  public void registerController(Object controller) {

    ControllerParser controllerParser = new ControllerParser();
    controllerParser.setPreExecuteInterceptorSupplier(preExecuteInterceptorSupplier);

    List<ServiceExecutor> serviceExecutorList
        = controllerParser.parse(controller);

    for (ServiceExecutor serviceExecutor : serviceExecutorList) {

      {
        // Checks names against all earlier registrations; executors of this controller added
        // before the clashing one remain in the map when the exception is thrown.
        ServiceExecutor exists
            = serviceExecutorMap.get(serviceExecutor.serviceName());

        if (exists != null) {
          throw new RuntimeException("Cjk6xs4XvY :: You try to register two services with same name: "
              + serviceExecutor.serviceName() + "\n"
              + "\tService 1 placed at " + exists.placeDisplayStr() + "\n"
              + "\tService 2 placed at " + serviceExecutor.placeDisplayStr());
        }
      }

      serviceExecutorMap.put(serviceExecutor.serviceName(), serviceExecutor);

      if (logger.isInfoEnabled()) {
        logger.info(PURPLE_BOLD() + "ws   controller" + RESET() + " "
            + BLUE() + serviceExecutor.serviceName() + RESET()
            + GREEN_BOLD() + " -> " + RESET() +
            BLACK_BOLD() + serviceExecutor.placeDisplayStr() + RESET());
      }
    }

  }
}
