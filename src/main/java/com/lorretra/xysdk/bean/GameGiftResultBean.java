/*
 * Reply holding a list of GameGifts; each entry inherits every gift field of
 * GameGiftEntity.NameBean and adds its own gifts list, so one type serves both the grouped and the
 * flat replies.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

/**
 * 礼包应答：GetGiftsByGame 的每项是一个游戏（game_name）及其礼包（gifts），
 * GetNewestGameGifts 的每项是一个礼包
 */
public class GameGiftResultBean extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private List<GameGifts> data;

    public List<GameGifts> getData() {
        return data;
    }

    public static class GameGifts extends GameGiftEntity.NameBean {

        private static final long serialVersionUID = 1L;

        /**
         * Nothing here initializes it, so it is null for an entry that is a single gift; check
         * before iterating.
         */
        private List<GameGiftEntity.NameBean> gifts;

        public List<GameGiftEntity.NameBean> getGifts() {
            return gifts;
        }
    }
}
