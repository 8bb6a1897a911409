package jp.zenbevan.siriuth.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public final class AdHelper {
    public static final String[] testDeviceIds = new String[]{
        "B4FAFD4CB23044125C2DC7B9F1B18C9F", "AF339054770F7D4E2FE54A896C88B05C",
        "F88D68C38B17F9C60CFC5DB95A7B8DBD", "567C2CC2E1C017057CEDF5659B334955",
        "32533F7EB6C25C6262EF36248E2F3D51", "99137422FFA5A8C98898D24340404E4F",
        "EFB63B07615D485E9408A00AFAC73EAB", "B3937B18476B7308E227F87A63466986",
        "6650D4E6F416FF28F64CE1847AF6B769", "802EDFB256F2151A60238F9704A1B8CA"
    };
    private static boolean initialized;

    public static AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        // Each array entry goes to builder.addTestDevice after the fixed id above.
        for (String testDeviceId : testDeviceIds) {
            builder.addTestDevice(testDeviceId);
        }

        return builder.build();
    }

    /**
     * Synchronized so that two concurrent callers cannot both pass the check.
     */
    public static synchronized void initializeAds(Context context, String appId) {
        if (!initialized) {
            // Set before the call, so MobileAds.initialize runs at most once per process, even if that
            // call throws.
            initialized = true;
            MobileAds.initialize(context, appId);
        }
    }
}
