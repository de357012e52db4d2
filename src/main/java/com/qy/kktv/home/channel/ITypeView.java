/*
 * Receives a category list with a selected position and an init flag.
 */
package com.qy.kktv.home.channel;

import com.qy.kktv.home.d.DataType;

import java.util.List;

public interface ITypeView {
    void updateData(List<DataType> categories,int position,boolean setIsInit);
}
