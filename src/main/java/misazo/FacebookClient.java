package misazo;

import com.restfb.DefaultFacebookClient;
import com.restfb.FacebookEndpoints;
import com.restfb.Version;

/**
 * Client of the Graph API; the system property graphUrl points it at another server.
 */
public class FacebookClient extends DefaultFacebookClient {

    /**
     * Login with app ID and secret
     */
    public FacebookClient(String appId, String appSecret) {
        this(null);
        accessToken = obtainAppAccessToken(appId, appSecret).getAccessToken();
    }

    /**
     * Login with access token
     */
    public FacebookClient(String accessToken) {
        super(accessToken, Version.LATEST);
        String url = System.getProperty("graphUrl");
        if (url != null)
            setFacebookEndpointUrls(new FacebookEndpoints() {
                public String getGraphEndpoint() {
                    return url;
                }
            });
    }
}
