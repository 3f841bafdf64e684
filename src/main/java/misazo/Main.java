/*
 * Reads a properties file named by the first argument, builds a Facebook client, and downloads the
 * configured pages into three Elasticsearch indexes. The steps run in a fixed order: load the
 * config and choose credentials, then derive the index names and create any missing indexes and
 * mappings. Next come the page list and the minimum date, then the setters on the downloader, then
 * startDownload. After the download, each connector's session is ended. A missing required key
 * stops the run with an exception before any download starts.
 */
package misazo;

import com.restfb.DefaultFacebookClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.PropertiesConfiguration;

public class Main {
    
    public static void main(String[] args) throws Exception{
                
        PropertiesConfiguration config = new PropertiesConfiguration();
        try {
            // With no argument, args[0] throws inside this try, so it is logged and rethrown as
            // the same generic load failure.
            config.load(args[0]);
        } catch (Exception ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception("Nepodařilo se načíst config");        
        }
            
        MyConfigHandler mch = new MyConfigHandler(config);
        
        DefaultFacebookClient client = null;
        // Both appId and appSecret must be present to take precedence, and accessToken is
        // consulted only when either one is missing.
        if ((config.containsKey("appId"))&&(config.containsKey("appSecret")))
            client = new FacebookClient(config.getString("appId"),config.getString("appSecret")); //login pomocí app ID a secret
        else
        {
            if (config.containsKey("accessToken"))
                client = new FacebookClient(config.getString("accessToken"));
            else
                throw new Exception("Config neobsahuje přihlašovací údaje pro FB v \"appID\" a \"appSecret\" nebo \"accessToken\"");
        }
        
        FBDownloader fbDwnldr = new FBDownloader(client); //downloader dat z FB

        String indexName = null;
        String indexNameUsers = null;
        String indexNamePage = null;
        
        if(config.containsKey("indexName"))
        {
            indexName = config.getString("indexName");
            // Sibling indexes are named by plain suffixing, so an indexName of "fb" yields
            // "fbusers" and "fbpages".
            indexNameUsers = config.getString("indexName")+"users";
            indexNamePage = config.getString("indexName")+"pages";
        }
        else
            throw new Exception("Config neobsahuje název indexu v \"indexName\"");
        
        //prepare elastic search connectors and check if write target indexes exist
        ESConnect escon = new ESConnect(indexName, mch.getStringConfigValue("esIp", "", false), mch.getStringConfigValue("clusterName", "", false));
        // esIp and clusterName are optional here and default to an empty string when absent.
        ESConnect esconUsers = new ESConnect(indexNameUsers, mch.getStringConfigValue("esIp", "", false), mch.getStringConfigValue("clusterName", "", false));
        ESConnect esconPage = new ESConnect(indexNamePage, mch.getStringConfigValue("esIp", "", false), mch.getStringConfigValue("clusterName", "", false));
        // Indexes are created only when absent, so a rerun reuses existing indexes and their data.
        if (!escon.isIndex())
            escon.createIndex();
        if (!esconUsers.isIndex())
            esconUsers.createIndex();
        if (!esconPage.isIndex())
            esconPage.createIndex();
        
        //Create mappings for index
        escon.createMapping("post", fbDwnldr.prepareMapping("post"));
        escon.createMapping("comment", fbDwnldr.prepareMapping("comment"));
        // Only the main and page indexes receive mappings, and the users index is left without one
        // at this point.
        esconPage.createMapping("page", fbDwnldr.prepareMapping("page"));
        
        //set index settings (lang analyzer)
        escon.setIndexSettings(fbDwnldr.getAnalyzer(indexName));
        
        List<Object> pages = null;
        // getList lets fbPage list several pages as repeated or comma-separated values.
        if (config.containsKey("fbPage"))
            pages = config.getList("fbPage");
        else
            throw new Exception("Config neobsahuje FB stránky ke stažení v \"fbPage\"");
        
        Date minDate = null;
        SimpleDateFormat f = new SimpleDateFormat("d.M.yyyy HH:mm:ss");
        // A malformed minDate makes parse throw ParseException, which ends the run.
        if (config.containsKey("minDate")) 
            minDate = f.parse(config.getString("minDate"));
        else
            minDate = f.parse("1.1.2014 00:00:00");
        
        // startDownload depends on all of these setters, so they must be called first.
        fbDwnldr.setESConnect(escon);
        fbDwnldr.setFBPages(pages);
        fbDwnldr.setESConnectUsers(esconUsers);
        fbDwnldr.setESConnectPage(esconPage);
        fbDwnldr.setMinDate(minDate);

        fbDwnldr.startDownload();
        
        // Sessions are closed only after startDownload returns normally.
        escon.endSession();
        esconUsers.endSession();
        esconPage.endSession();
        
        System.out.println("Dokončeno");
    }
}
