package DE.zenlara.followme.tempStuff;

/*
 * class TraderName 
 *
 * host name and port of a trader
 */


 class TraderName {
    public int port = 2000;
    public String hostname;
}
