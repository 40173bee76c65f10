// Stand-in for the MagicWindow mLink SDK (not served): no mLink service is reached, so there is nothing to set up.
package cn.magicwindow;

public class MagicWindowSDK {

    public static void initSDK(MWConfiguration configuration) {
    }
}
