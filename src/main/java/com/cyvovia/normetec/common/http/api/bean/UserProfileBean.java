/*
 * Response model for the user profile: code, message and a data block with ids, coins, progress
 * counters, invite details, levels and account links. Every field except wx_id is read-only once
 * loaded.
 */
package com.cyvovia.normetec.common.http.api.bean;

/**
 * Answer of GET user/profile.
 */
public class UserProfileBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private String user_id;
        private int total_coin_value;
        private int checkpoint;
        private int hp;
        private String invite_code;
        /**
         * Kept apart from checkpoint; the answer carries them as two separate counters.
         */
        private int guess_checkpoint;
        /**
         * An int rather than a boolean; its values are taken as sent.
         */
        private int is_invited;
        private String my_inviter;
        private int invite_way;
        private String wx_id;
        /**
         * Uses the same three names as the lists in IdiomBean.PropUnlocksBean: tree, house and
         * pet.
         */
        private int tree_level;
        private int house_level;
        private int pet_level;
        /** ISO time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'". */
        private String created;
        private String head_image_url;
        private String user_name;
        private String phone_id;
        private String qq_id;

        public String getUser_id() { return user_id; }

        public int getTotal_coin_value() { return total_coin_value; }

        public int getCheckpoint() { return checkpoint; }

        public int getHp() { return hp; }

        public String getInvite_code() { return invite_code; }

        public int getGuess_checkpoint() { return guess_checkpoint; }

        public int getIs_invited() { return is_invited; }

        public String getMy_inviter() { return my_inviter; }

        public int getInvite_way() { return invite_way; }

        public String getWx_id() { return wx_id; }

        /**
         * The only setter, so wx_id is the one field that can be changed after loading.
         */
        public void setWx_id(String wx_id) { this.wx_id = wx_id; }

        public int getTree_level() { return tree_level; }

        public int getHouse_level() { return house_level; }

        public int getPet_level() { return pet_level; }

        public String getCreated() { return created; }

        public String getHead_image_url() { return head_image_url; }

        public String getUser_name() { return user_name; }

        public String getPhone_id() { return phone_id; }

        public String getQq_id() { return qq_id; }
    }
}
