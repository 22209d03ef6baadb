package kz.evvanix.spring.websocket.util;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Type;

import lombok.SneakyThrows;

/**
 * Converts a loosely typed value, such as a parsed JSON map, to a method parameter's full generic
 * type.
 */
public class ConvertUtil {

  @SneakyThrows
  @SuppressWarnings("unused")
  public static Object convertToType(Object originValue, Class<?> parameterType, Type genericParameterType) {
    //TODO сделать кеширование и переиспользование уже созданного ObjectMapper
    ObjectMapper objectMapper = new ObjectMapper();
    // Built from the generic type so that, for example, List<Long> keeps its element type and is
    // not read as a raw List.
    JavaType javaType = objectMapper.getTypeFactory().constructType(genericParameterType);

    //TODO заменить алогоритм на более эффективный или оставить для общности
    String str = objectMapper.writeValueAsString(originValue);
    // The value is written to JSON and read back as the target type; a failure in either step is
    // thrown unchecked.
    return objectMapper.readValue(str, javaType);
  }

}
