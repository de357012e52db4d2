/*
 * Returns a new list of the non-shop channels in their original order and leaves the input list as
 * it was.
 */
package unnamed;

import com.qy.kktv.home.d.DataChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Drops the shop channels (DataChannel.isShop) from a category's channel list.
 */
public class ShopChannelFilter {

    public List<DataChannel> deleteShop(List<DataChannel> channels) {
        if (channels == null) {
            // Null input gives null, but an empty list gives a new empty list. Null entries are
            // dropped as well.
            return null;
        }
        List<DataChannel> result = new ArrayList<>();
        for (DataChannel channel : channels) {
            if (channel != null && !channel.isShop()) {
                result.add(channel);
            }
        }
        return result;
    }
}
