/*
 * Spring Boot wiring for the example. It sets up the WebSocket endpoint, the MongoClient and the
 * messages collection bean, which ChatController and ExampleHandler receive by injection.
 */
package kz.evvanix.spring.websocket.example;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import mongostub.MongoStandIn;

import org.bson.Document;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;

/**
 * Example host: serves {@link ExampleHandler} at /ws. MongoDB is the one at example.mongodb-uri,
 * or else the stand-in from stubs/.
 */
@SpringBootApplication
@EnableWebSocket
public class ExampleApplication {

  public static void main(String[] args) {
    SpringApplication.run(ExampleApplication.class, args);
  }

  @Bean
  WebSocketConfigurer webSocketConfigurer(ExampleHandler handler) {
    // "*" allows handshakes from any origin.
    return registry -> registry.addHandler(handler, "/ws").setAllowedOrigins("*");
  }

  /**
   * Lazy, so the in-memory server is started only when mongoClient asks for it; close shuts it
   * down with the context.
   */
  @Bean(destroyMethod = "close")
  @Lazy
  MongoStandIn mongoStandIn() {
    return new MongoStandIn();
  }

  @Bean(destroyMethod = "close")
  MongoClient mongoClient(@Value("${example.mongodb-uri:}") String uri, ObjectProvider<MongoStandIn> standIn) {
    // The ":" in the placeholder makes the default an empty string, and only then is getObject
    // called, which creates the lazy MongoStandIn bean.
    return MongoClients.create(uri.isEmpty() ? standIn.getObject().connectionString : uri);
  }

  @Bean
  MongoCollection<Document> messages(MongoClient mongoClient) {
    // Database "example", collection "messages": the one place where ChatController writes and
    // every MessageWatcher watches.
    return mongoClient.getDatabase("example").getCollection("messages");
  }
}
