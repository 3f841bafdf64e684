/*
 * Wraps one Elasticsearch index name and a transport client that connects to port 9300 of esIp.
 * Callers create the index and put mappings or settings before storing documents, and call
 * endSession last. Every call blocks on get() until the cluster answers. Calls that create or
 * reopen the index also wait for yellow health before returning.
 */
package misazo;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;

/**
 * One Elasticsearch index through the transport client on port 9300 of esIp (empty: this machine).
 */
public class ESConnect {

    /**
     * Index name used by every admin call and document write of this instance.
     */
    private final String index;
    private final TransportClient client;

    public ESConnect(String index, String esIp, String clusterName) throws UnknownHostException {
        this.index = index;
        Settings.Builder settings = Settings.settingsBuilder();
        // An empty clusterName leaves cluster.name unset, so the client's default cluster name
        // applies.
        if (!clusterName.isEmpty())
            settings.put("cluster.name", clusterName);
        // InetAddress.getByName resolves an empty esIp to the loopback address and throws
        // UnknownHostException when a host can't be resolved.
        client = TransportClient.builder().settings(settings).build()
                .addTransportAddress(new InetSocketTransportAddress(InetAddress.getByName(esIp), 9300));
    }

    public boolean isIndex() {
        return client.admin().indices().prepareExists(index).get().isExists();
    }

    public void createIndex() {
        client.admin().indices().prepareCreate(index).get();
        // Waiting for yellow means the primary shards are allocated, so mapping and store calls
        // that follow don't hit an unassigned index.
        client.admin().cluster().prepareHealth(index).setWaitForYellowStatus().get();
    }

    public void createMapping(String type, String mapping) {
        client.admin().indices().preparePutMapping(index).setType(type).setSource(mapping).get();
    }

    /**
     * Analysis settings change only on a closed index
     */
    public void setIndexSettings(String settings) {
        // Close, update and reopen must run in this order, and the index only takes writes again
        // after the health wait.
        client.admin().indices().prepareClose(index).get();
        client.admin().indices().prepareUpdateSettings(index).setSettings(settings).get();
        client.admin().indices().prepareOpen(index).get();
        client.admin().cluster().prepareHealth(index).setWaitForYellowStatus().get();
    }

    public void store(String type, String id, String json) {
        // A second store with the same type and id replaces the earlier document.
        client.prepareIndex(index, type, id).setSource(json).get();
    }

    public void endSession() {
        client.close();
    }
}
