/*
 * Static checks that classify a DataType category by comparing its id, code or name with fixed
 * values, and each returns false for a null category.
 */
package com.qy.kktv.home.utils;

import com.qy.kktv.home.d.DataType;

public class CategoryTypes {

    /**
     * 分组是自建的
     */
    public static boolean isSelfBuildCategory(DataType cate) {
        if (null == cate) {
            return false;
        }
        // Parses the id as an int, so "069991" also matches, but a null or non-numeric id throws
        // NumberFormatException instead of giving false. isCustomCategory compares the same value
        // as text.
        return 69991 == Integer.parseInt(cate.getCateId());
    }

    public static boolean isLocalSetting(DataType cate) {
        if (null == cate) {
            return false;
        }
        // Compared as text, so a null id gives false rather than an exception.
        return "12220".equalsIgnoreCase(cate.getCateId());
    }

    /**
     * 分组是地区
     */
    public static boolean isRegion(DataType cate) {
        return null != cate && "dfpd".equalsIgnoreCase(cate.getCateCode());
    }

    /**
     * 是分享中心的分组
     */
    public static boolean isShareGroup(DataType cate) {
        return null != cate && "999999".equalsIgnoreCase(cate.getCateCode());
    }

    /**
     * 是付费分组
     */
    public static boolean isPayGroup(DataType cate) {
        return null != cate && "18888".equalsIgnoreCase(cate.getCateCode());
    }

    public static boolean isCustomCategory(DataType cate) {
        return null != cate && "69991".equalsIgnoreCase(cate.getCateId());
    }

    public static boolean isFavoriteCategory(DataType cate) {
        return null != cate && "我的收藏".equalsIgnoreCase(cate.getCateName());
    }

}
