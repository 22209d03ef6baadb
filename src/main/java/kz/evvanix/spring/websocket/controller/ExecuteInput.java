package kz.evvanix.spring.websocket.controller;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.function.Supplier;

import kz.evvanix.spring.websocket.exceptions.CannotConvertValueToType;
import kz.evvanix.spring.websocket.util.ConvertUtil;

import lombok.Builder;

/**
 * Input of one service call: the id of the calling session and the request's "params".
 */
@Builder
public class ExecuteInput {
  public final Supplier<String> sessionIdSupplier;
  private final Map<String, Object> params;

  /**
   * Lombok completes this builder with the generated field setters and build(); setParams is one
   * more setter for the params field.
   */
  public static class ExecuteInputBuilder {
    public ExecuteInputBuilder setParams(Map<String, Object> params) {
      this.params = params;
      return this;
    }
  }

  /**
   * Takes params[prmName] (null when absent) and converts it to the parameter's full generic type.
   */
  public Object getParamConvertedToType(String prmName, Class<?> parameterType, Type genericParameterType) {
    // A null params map counts as every parameter being absent, so the converter gets null.
    Object value = params == null ? null : params.get(prmName);
    try {
      return ConvertUtil.convertToType(value, parameterType, genericParameterType);
    } catch (Exception e) {
      // The message keeps the parameter name, and the conversion failure is attached as the cause.
      CannotConvertValueToType error
          = new CannotConvertValueToType("b4VdQ2xZr7 :: prmName = " + prmName, value, parameterType, genericParameterType);
      error.initCause(e);
      throw error;
    }
  }
}
