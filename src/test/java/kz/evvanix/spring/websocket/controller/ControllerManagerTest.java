/*
 * Checks ControllerManager by registering test controllers, some wrapped in a class-based proxy
 * from ProxyFactory, and calling services by their "controller/service" full name with an
 * ExecuteInput whose session id is always "S1". Each call's params map must be converted to the
 * method's declared generic parameter types. Registration must fail on a clashing service name or
 * on a parameter with neither @Prm nor @SessionId. The pre-execute interceptor runs before each
 * controller method, is handed an AnnotationFinder, and can stop the call by throwing.
 */
package kz.evvanix.spring.websocket.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kz.evvanix.spring.websocket.exceptions.CannotConvertValueToType;
import kz.evvanix.spring.websocket.exceptions.CannotCreateParamExtractor;
import kz.evvanix.spring.websocket.interfaces.AllAccess;
import kz.evvanix.spring.websocket.interfaces.Prm;
import kz.evvanix.spring.websocket.interfaces.ServiceName;
import kz.evvanix.spring.websocket.interfaces.SessionId;
import kz.evvanix.spring.websocket.interfaces.WebsocketController;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ControllerManagerTest {

  /**
   * Plain public-field target type; a params value such as {"x":3,"y":4} is expected to be
   * converted into it.
   */
  public static class Point {
    public int x;
    public int y;
  }

  @WebsocketController("shop")
  public static class ShopController {
    /**
     * Records which service bodies actually ran, so a call stopped by the interceptor can be told
     * apart from one that reached the method.
     */
    final List<String> calls = new ArrayList<>();

    @AllAccess
    @ServiceName("buy")
    public String buy(@SessionId String sessionId, @Prm("ids") List<Long> ids, @Prm("at") Point at) {
      calls.add("buy");
      // Packs the session id, the runtime class of the first id, the list and the point into one
      // string, so a single assertion checks every conversion; ids [1, "2"] converted to Long
      // print as "Long[1, 2]".
      return sessionId + ":" + ids.get(0).getClass().getSimpleName() + ids + ":" + at.x + "," + at.y;
    }

    @ServiceName("count")
    public int count(@Prm("n") int n) {
      calls.add("count");
      return n;
    }
  }

  @WebsocketController("bad")
  public static class NoAnnotationController {
    @ServiceName("x")
    public void x(String value) {}
  }

  private static ExecuteInput input(Map<String, Object> params) {
    // setParams is the builder method written by hand in ExecuteInput.ExecuteInputBuilder.
    return ExecuteInput.builder().sessionIdSupplier(() -> "S1").setParams(params).build();
  }

  private static ShopController proxied(ShopController target) {
    ProxyFactory proxyFactory = new ProxyFactory(target);
    // Forces a CGLIB subclass instead of an interface proxy, so the result can be cast to
    // ShopController; its overriding methods lack the parameter annotations, which the manager
    // must find on the overridden methods.
    proxyFactory.setProxyTargetClass(true);
    return (ShopController) proxyFactory.getProxy();
  }

  @Test
  void proxiedControllerIsCalledWithSessionIdAndGenericParams() {
    ControllerManager manager = new ControllerManager();
    manager.registerController(proxied(new ShopController()));

    // The Integer 1 and the String "2" must both become Long to match List<Long>, and the nested
    // map must become a Point.
    Object ret = manager.findAndExecuteService("shop/buy",
        input(Map.of("ids", List.of(1, "2"), "at", Map.of("x", 3, "y", 4))));

    assertEquals("S1:Long[1, 2]:3,4", ret);
    // An unknown service name is expected to give null, not an exception.
    assertNull(manager.findAndExecuteService("shop/none", input(Map.of())));
  }

  @Test
  void valueThatCannotBeConvertedThrows() {
    ControllerManager manager = new ControllerManager();
    manager.registerController(new ShopController());

    // "many" cannot be converted to int, so the failure must come out as CannotConvertValueToType.
    assertThrows(CannotConvertValueToType.class,
        () -> manager.findAndExecuteService("shop/count", input(Map.of("n", "many"))));
  }

  @Test
  void duplicateServiceNameFailsAndNamesProxiedClassPlainly() {
    ControllerManager manager = new ControllerManager();
    manager.registerController(proxied(new ShopController()));

    // The plain controller declares the same "shop/buy" and "shop/count" names already taken by
    // the proxied one.
    RuntimeException e = assertThrows(RuntimeException.class,
        () -> manager.registerController(new ShopController()));

    assertTrue(e.getMessage().startsWith("Cjk6xs4XvY :: "), e.getMessage());
    assertTrue(e.getMessage().contains("Service 1 placed at ControllerManagerTest$ShopController."), e.getMessage());
    // The message must name the declared class, not the proxy class, whose CGLIB name contains
    // "$$".
    assertFalse(e.getMessage().contains("$$"), e.getMessage());
  }

  @Test
  void parameterWithoutAnnotationFailsRegistration() {
    assertThrows(CannotCreateParamExtractor.class,
        () -> new ControllerManager().registerController(new NoAnnotationController()));
  }

  @Test
  void interceptorSeesAnnotationsOnMethodAndClassAndCanStopTheCall() {
    ShopController controller = new ShopController();
    List<Object> found = new ArrayList<>();
    ControllerManager manager = new ControllerManager();
    // The expected results show what the flags mean here: with the first flag true, buy's
    // method-level @AllAccess is found; with (false, true) it is not, while the class-level
    // @WebsocketController still is.
    manager.setPreExecuteInterceptorSupplier(() -> (ctrl, method, serviceFullName, executeInput, finder) -> {
      found.add(serviceFullName);
      found.add(finder.find(AllAccess.class, true, true) != null);
      found.add(finder.find(AllAccess.class, false, true) != null);
      assertNotNull(finder.find(WebsocketController.class, false, true));
      if (serviceFullName.equals("shop/count")) {
        throw new IllegalStateException("denied");
      }
    });
    manager.registerController(proxied(controller));

    manager.findAndExecuteService("shop/buy", input(Map.of("ids", List.of(1), "at", Map.of())));
    assertThrows(IllegalStateException.class,
        () -> manager.findAndExecuteService("shop/count", input(Map.of("n", 1))));

    // Traced: buy adds "shop/buy", true, false; count lacks @AllAccess, so it adds "shop/count",
    // false, false, and the interceptor then throws.
    assertEquals(List.of("shop/buy", true, false, "shop/count", false, false), found);
    // Only "buy" is recorded: the throw stopped count before its body, and the proxied call
    // reached this target's list.
    assertEquals(List.of("buy"), controller.calls);
  }
}
