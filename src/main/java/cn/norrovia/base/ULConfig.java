/*
 * Reads game settings from the bundled config JSON; a missing s_prj_id gives an empty string.
 */
package cn.norrovia.base;

import cn.norrovia.utils.ULTool;

/**
 * 配置文件中的游戏信息
 */
public class ULConfig {
    /**
     * 游戏id,即配置中的s_prj_id
     */
    public static String getGameId() {
        return ULTool.getString(ULTool.getConfigJson(), "s_prj_id", "");
    }
}
