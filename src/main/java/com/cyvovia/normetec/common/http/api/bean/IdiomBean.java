/*
 * Settings for the idiom game, read through public fields whose names match the config keys
 * exactly, including the lower-case phone_lottery. Because the fields are public, any holder can
 * also overwrite them.
 */
package com.cyvovia.normetec.common.http.api.bean;

import java.util.List;

/**
 * The idiom game's settings; the field names are the config keys.
 */
public class IdiomBean {
    public String InviteShareMsg;
    /**
     * A raw List, so its element type is not declared and each element must be cast when read; the
     * same holds for the other Lists here.
     */
    public List RedPacketCheckpoints;
    public int RedPacketCoins;
    public int HPMax;
    public int HPRecoverInterval;
    public int HPRewardByAd;
    public List TreeShakingRewardCD;
    public List TreeShakingRewards;
    public int HPMaxActual;
    public PropUnlocksBean PropUnlocks;
    public PetRewardBean PetReward;
    public MiscBean Misc;
    public PhoneLotteryBean phone_lottery;

    public static class PropUnlocksBean {
        public List tree;
        public List house;
        public List pet;
    }

    public static class PetRewardBean {
        public boolean RewardToggle;
    }

    public static class MiscBean {
        public PushBean Push;
    }

    /**
     * Has no fields, so whatever the Push object carries is dropped.
     */
    public static class PushBean {
    }

    public static class PhoneLotteryBean {
        public int phone_crumb_count;
    }
}
