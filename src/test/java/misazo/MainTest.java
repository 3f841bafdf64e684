/*
 * Starts an embedded Elasticsearch node in cluster "fb" and a local HTTP server that serves JSON
 * files from stubs/graph. It points the graphUrl system property at that server, so FacebookClient
 * sends its Graph requests there. Tests run Main against a properties file and count the resulting
 * documents with query-string searches.
 */
package misazo;

import static org.junit.Assert.*;

import com.restfb.json.JsonObject;
import java.nio.file.Files;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilders;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainTest {

    /**
     * Client of the embedded node, shared by all tests.
     */
    private static Client es;

    @BeforeClass
    public static void start() throws Exception {
        es = stubs.EsNode.start("fb").client();
        // Port 0 lets the server pick a free port. The property must be set before any
        // FacebookClient is built, because its constructor reads it.
        System.setProperty("graphUrl", "http://127.0.0.1:" + stubs.GraphStandIn.start("stubs/graph", 0).getAddress().getPort());
    }

    private static long count(String index, String type, String query) {
        return es.prepareSearch(index).setTypes(type).setQuery(QueryBuilders.queryStringQuery(query)).get().getHits().getTotalHits();
    }

    @Test
    public void downloads() throws Exception {
        Main.main(new String[] {"stubs/example.properties"});
        // A refresh makes the documents just indexed searchable; without it the counts could come
        // back lower.
        es.admin().indices().prepareRefresh().get();
        assertEquals(1, count("fbpages", "page", "name:Misazo"));
        assertEquals(2, count("fb", "post", "*"));
        assertEquals(3, count("fb", "comment", "*"));
        // Three user documents are expected in fbusers.
        assertEquals(3, count("fbusers", "user", "*"));
        assertEquals(1, count("fb", "post", "message:hračka"));
    }

    @Test
    public void appIdAndSecretLogIn() {
        // The app id and secret are exchanged at oauth/access_token for a token, then misazo.cz is
        // fetched and its id is expected to be "1".
        assertEquals("1", new FacebookClient("app", "secret").fetchObject("misazo.cz", JsonObject.class).getString("id", null));
    }

    @Test
    public void configErrors() throws Exception {
        assertEquals("Nepodařilo se načíst config", assertThrows(Exception.class, () -> Main.main(new String[0])).getMessage());
        // A config with only indexName is expected to fail with a message containing
        // "přihlašovací".
        String config = Files.writeString(Files.createTempFile("misazo", ".properties"), "indexName=fb").toString();
        assertTrue(assertThrows(Exception.class, () -> Main.main(new String[] {config})).getMessage().contains("přihlašovací"));
    }
}
