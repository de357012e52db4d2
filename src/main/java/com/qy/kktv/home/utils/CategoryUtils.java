/*
 * Classifies a channel group by comparing its category code, id or name with fixed values. Each
 * check returns false for a null group.
 */
package com.qy.kktv.home.utils;

import com.qy.kktv.home.d.DataType;

public class CategoryUtils {

    public final static String LOCAL_CHANNEL_IDENTIFIER = "dfpd"; //地方频道

    //分类是否地方频道
    public static boolean isRegion(DataType channelGroup) {
        if (channelGroup == null) return false;
        // Placing the constant first keeps the comparison null-safe for the code, and it ignores
        // case.
        return LOCAL_CHANNEL_IDENTIFIER.equalsIgnoreCase(channelGroup.getCateCode());
    }

    //当前分组为本地设置
    public static boolean isLocalSetting(DataType channelGroup) {
        if (channelGroup == null) return false;
        return "12220".equalsIgnoreCase(channelGroup.getCateId());
    }

    //当前分组为自定义分组
    public static boolean isCustomCategory(DataType dataType) {
        if (dataType == null) return false;
        return "99999".equalsIgnoreCase(dataType.getCateId());
    }

    //当前分组为自定义分组 - 收藏
    public static boolean isFavoriteCategory(DataType channelGroup) {
        if (channelGroup == null) return false;
        return "我的收藏".equalsIgnoreCase(channelGroup.getCateName());
    }

    //当前分组为自定义分组
    public static boolean isSelfBuildCategory(DataType channelGroup) {
        if (channelGroup == null) return false;
        // Unlike isCustomCategory, this parses the id as an integer, so "099999" matches here, but
        // a null or non-numeric id throws NumberFormatException.
        return 99999 == Integer.parseInt(channelGroup.getCateId());
    }
}
