// MongoDB stand-in (stubs/): no MongoDB server can be had here, so this starts mongo-java-server's memory backend, oplog on for change streams, on a free loopback port.
package mongostub;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn implements AutoCloseable {
  private final MongoServer server = new MongoServer(new MemoryBackend());
  public final String connectionString;

  public MongoStandIn() {
    server.enableOplog();
    connectionString = server.bindAndGetConnectionString();
  }

  @Override
  public void close() {
    server.shutdownNow();
  }
}
