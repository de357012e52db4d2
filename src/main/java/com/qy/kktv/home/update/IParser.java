package com.qy.kktv.home.update;

import com.qy.kktv.home.d.UpdateEntity;

/**
 * This interface is for parsing update data.
 */
public interface IParser {

    /**
     * This method is Used for parsing the String to UpdateEntity.
     *
     * @param response the update check response to parse
     * @return {@link com.qy.kktv.home.d.UpdateEntity}
     * @throws com.qy.kktv.home.update.UpdateException if you want to throw Exception, please use {@link com.qy.kktv.home.update.UpdateException}
     */
    public UpdateEntity parse(String response) throws UpdateException;
}
