// Stand-in for the MagicWindow mLink SDK (not served): keeps the configuration; no mLink service is reached.
package cn.magicwindow;

public class MagicWindowSDK {
    private static MWConfiguration sConfiguration;

    public static void initSDK(MWConfiguration configuration) {
        sConfiguration = configuration;
    }
}
