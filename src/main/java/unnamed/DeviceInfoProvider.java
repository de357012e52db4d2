/*
 * Builds one DeviceInfo per process from the channel beacon id and the device identifiers, stamps
 * it with a checksum and caches it. getInstance() is the entry point: it returns the cached value
 * or calls buildInfo(), which then runs computeChecksum() over the fields it has just set.
 * Building is serialized twice, once by the synchronized getInstance() and once by lock around the
 * reads in buildInfo().
 */
package unnamed;

import android.content.Context;

import java.util.zip.Adler32;

public class DeviceInfoProvider {
    private static DeviceInfo cachedInfo;
    final static Object lock=new Object();

    /**
     * Joins csn, deviceId, timestamp, udi and beaconId in that order and hashes the
     * default-charset bytes with Adler-32. The same values in another order give a different sum,
     * and a null info yields 0.
     */
    static long computeChecksum(DeviceInfo info) {
        if (info != null) {
            String fields = String.format(
                    "%s%s%s%s%s",
                    info.getCsn(),
                    info.getDeviceId(),
                    info.getTimestamp(),
                    info.getUdi(),
                    info.getBeaconId());
            if (!StringUtils.isEmpty(fields)) {
                final Adler32 adler = new Adler32();
                adler.reset();
                adler.update(fields.getBytes());
                return adler.getValue();
            }
        }

        return 0;
    }

    // Create and return a new DeviceInfo instance with all member variable initialized.
    // Returns null if the context is null or no id is available.
    private static DeviceInfo buildInfo(final Context context) {
        DeviceInfo deviceInfo = null;
        if (context != null) {
            new DeviceInfo();
            synchronized (lock) {
                final String beaconId = ChannelInfoProvider.get(context).getValue();
                // Without a beacon id no DeviceInfo is built, so the method returns null and
                // nothing is cached.
                if (!StringUtils.isEmpty(beaconId)) {
                    // Strip a trailing line break.
                    final String realBeaconId = beaconId.endsWith("\n") ? beaconId.substring(0, beaconId.length() - 1) : beaconId;

                    final DeviceInfo info = new DeviceInfo();
                    final long timestamp = System.currentTimeMillis();
                    final String csn = DeviceIdUtils.getCsn(context);
                    final String udi = DeviceIdUtils.getUdi(context);
                    info.setCsn(csn);
                    // The device id is filled with the same csn value.
                    info.setDeviceId(csn);
                    info.setTimestamp(timestamp);
                    info.setUdi(udi);
                    info.setBeaconId(realBeaconId);

                    // Store the checksum of the fields set above.
                    info.setChecksum(computeChecksum(info));
                    deviceInfo = info;
                }
            }
        }
        return deviceInfo;
    }

    // Provides the existing instance of DeviceInfo or the newly created one.
    // Returns null, if a valid DeviceInfo can not be created.
    public static synchronized DeviceInfo getInstance(final Context context) {
        // Step 1. If already exists, just return.
        if (cachedInfo != null) {
            return cachedInfo;
        }

        // Step 2. Create a new instance, in case Step 1 fails.
        if (context != null) {
            // A null result is not cached, so a later call with a context tries again. Once a
            // value is cached, the context argument is ignored.
            cachedInfo = buildInfo(context);
        }

        return cachedInfo;
    }
}
