package DE.zenlara.followme.useraccess;

public interface EventHandler2Connection {


    public void send(Document doc,
                     Connection2EventHandler caller,
                     QualityOfService qos)
   				throws DeviceError;

    /*
     * output the document on the former specified Connection2EventHandler
     */

    public void send(Document doc)
   				throws DeviceError;

    /*
     * close the device
     */

    public void close();
}
