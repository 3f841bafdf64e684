/*
 * Launcher of a real Elasticsearch 2.4.6 node from the Maven jar, on ports 9200 and 9300
 * of this machine. Args: cluster name.
 */
package stubs;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeBuilder;

public class EsNode {

    public static void main(String[] args) throws Exception {
        start(args[0]);
        Thread.currentThread().join();
    }

    public static Node start(String clusterName) {
        return NodeBuilder.nodeBuilder().clusterName(clusterName).settings(Settings.settingsBuilder()
                .put("path.home", "target/es")).node();
    }
}
