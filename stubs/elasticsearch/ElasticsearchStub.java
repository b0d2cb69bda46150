/*
 * Stand-in for the Elasticsearch server: a real Elasticsearch 7.12.1 node from Maven Central's jars,
 * started in this JVM with the HTTP layer of the Netty 4 transport plugin. An application of this
 * library connects to a real Elasticsearch 7.x server instead (spring.elasticsearch.rest.uris).
 */
package elasticsearch;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

/**
 * 单节点Elasticsearch替身
 */
public class ElasticsearchStub {

    private static String uri;

    /**
     * 在127.0.0.1上启动节点，端口取第一个参数，默认9200，并保持运行
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9200;
        start(port);
        System.out.println("Elasticsearch stand-in listening on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /**
     * 本JVM中只启动一次节点，使用空闲端口，返回其HTTP地址
     */
    public static synchronized String uri() throws Exception {
        if (uri == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            start(port);
            uri = "http://127.0.0.1:" + port;
        }
        return uri;
    }

    private static Node start(int port) throws Exception {
        // The node's own assertions expect a cgroup v1 layout; under test runners that enable
        // assertions they fail on cgroup v2 machines, so they are turned off for its packages.
        ElasticsearchStub.class.getClassLoader().setPackageAssertionStatus("org.elasticsearch", false);
        Settings settings = Settings.builder()
                .put("path.home", Files.createTempDirectory("es-stub").toString())
                .put("cluster.name", "stub")
                .put("node.name", "stub")
                .put("discovery.type", "single-node")
                .put("network.host", "127.0.0.1")
                .put("http.port", port)
                .put("cluster.routing.allocation.disk.threshold_enabled", false)
                .build();
        Node node = new Node(InternalSettingsPreparer.prepareEnvironment(settings, Collections.emptyMap(), null, () -> "stub"),
                Collections.singletonList(Netty4Plugin.class), true) {
        };
        return node.start();
    }
}
