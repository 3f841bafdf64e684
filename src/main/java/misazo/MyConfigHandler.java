package misazo;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Wraps the loaded config so that a missing required key fails with its field name.
 */
public class MyConfigHandler {
    
    private final PropertiesConfiguration conf;

    public MyConfigHandler(PropertiesConfiguration conf) {
        this.conf = conf;
    }
    
    /**
     * Obtains String from config
     * @param fieldName field name in config file
     * @param defaultValue default value or empty str.
     * @param isMandatory if is mandatory or not
     * @return String value from config
     * @throws Exception If field does not exist and is mandatory
     */
    public String getStringConfigValue(String fieldName,String defaultValue, boolean isMandatory) throws Exception{

        // Only key presence is checked. A key set to an empty value returns "" rather than
        // defaultValue.
        if ((isMandatory)&&(!conf.containsKey(fieldName)))
            throw new Exception("Nepodařilo se načíst pole s názvem: "+fieldName);
        else
            return conf.getString(fieldName,defaultValue);
    }
    
    /**
     * Obtains int from config
     * @param fieldName field name in config file
     * @param defaultValue default value
     * @param isMandatory if is mandatory or not
     * @return int value from config
     * @throws Exception If field does not exist and is mandatory
     */
    public int getIntConfigValue(String fieldName,int defaultValue, boolean isMandatory) throws Exception{
        
        // A present value that is not an integer makes getInt throw instead of returning
        // defaultValue.
        if ((isMandatory)&&(!conf.containsKey(fieldName)))
            throw new Exception("Nepodařilo se načíst pole s názvem: "+fieldName);
        else
            return conf.getInt(fieldName, defaultValue);
    }

    public PropertiesConfiguration getConfig() {
        return conf;
    }
}
