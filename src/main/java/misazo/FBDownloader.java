/*
 * Downloads Facebook data through the Graph client into three ESConnect targets. The page index
 * gets each page, escon gets posts and comments, and esconUsers gets their authors. All setters
 * must be called before startDownload. For each page, its posts are fetched in full, and only
 * posts created on or after minDate are stored, together with all their comments. prepareMapping
 * and getAnalyzer return JSON for setting up the indices.
 */
package misazo;

import com.restfb.DefaultFacebookClient;
import com.restfb.Parameter;
import com.restfb.json.JsonObject;
import com.restfb.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Downloads FB pages, their posts since minDate, comments and authors.
 */
public class FBDownloader {

    private final DefaultFacebookClient client;
    private ESConnect escon;
    private ESConnect esconUsers;
    private ESConnect esconPage;
    /**
     * Each entry's toString() is passed to fetchObject as a page id or name.
     */
    private List<Object> pages;
    private Date minDate;

    public FBDownloader(DefaultFacebookClient client) {
        this.client = client;
    }

    public String prepareMapping(String type) {
        // Any type other than "page" gets the post mapping, so prepareMapping("comment") yields
        // {"properties":{"message":{"type":"string"},"created_time":{"type":"date"}}}.
        String fields = type.equals("page") ? "'name':{'type':'string'},'about':{'type':'string'}"
                : "'message':{'type':'string'},'created_time':{'type':'date'}";
        // Every single quote becomes a double quote, so field names and types here can't contain
        // an apostrophe.
        return ("{'properties':{" + fields + "}}").replace('\'', '"');
    }

    /**
     * Settings with the Czech analyzer as default
     */
    public String getAnalyzer(String indexName) {
        // indexName is not used, and every index gets the same settings.
        return "{\"analysis\":{\"analyzer\":{\"default\":{\"type\":\"czech\"}}}}";
    }

    public void setESConnect(ESConnect escon) {
        this.escon = escon;
    }

    public void setESConnectUsers(ESConnect esconUsers) {
        this.esconUsers = esconUsers;
    }

    public void setESConnectPage(ESConnect esconPage) {
        this.esconPage = esconPage;
    }

    public void setFBPages(List<Object> pages) {
        this.pages = pages;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void startDownload() {
        for (Object name : pages) {
            JsonObject page = client.fetchObject(name.toString(), JsonObject.class);
            esconPage.store("page", page.getString("id", null), page.toString());
            for (JsonObject post : fetch(page.getString("id", null) + "/posts"))
                if (!DateUtils.toDateFromLongFormat(post.getString("created_time", null)).before(minDate)) {
                    store("post", post);
                    // Comments are fetched only for posts that pass the date filter.
                    for (JsonObject comment : fetch(post.getString("id", null) + "/comments"))
                        store("comment", comment);
                }
        }
    }

    private List<JsonObject> fetch(String connection) {
        List<JsonObject> all = new ArrayList<>();
        // The connection iterates page by page, and each page's list is appended, so all results
        // are collected. The from field is requested because store reads it.
        client.fetchConnection(connection, JsonObject.class, Parameter.with("fields", "id,message,created_time,from")).forEach(all::addAll);
        return all;
    }

    private void store(String type, JsonObject obj) {
        escon.store(type, obj.getString("id", null), obj.toString());
        // Every stored post and comment must carry a from object. An author who wrote several
        // items is written again under the same user id.
        JsonObject from = obj.get("from").asObject();
        esconUsers.store("user", from.getString("id", null), from.toString());
    }
}
