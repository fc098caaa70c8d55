/*
 * Reply carrying game name strings in gameName, with rc inherited; getGameName returns that list
 * itself.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

/**
 * 有礼包的游戏名列表（GetGameName2）
 */
public class GiftBean extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private List<String> gameName;

    public List<String> getGameName() {
        return gameName;
    }
}
