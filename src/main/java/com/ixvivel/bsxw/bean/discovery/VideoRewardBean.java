package com.ixvivel.bsxw.bean.discovery;

import java.util.List;

/**
 * What a page offers for a reward at the end of a video: the author and the amounts to choose from.
 */
public class VideoRewardBean {
    /**
     * Null when the page sends no author.
     */
    private User user;
    /**
     * Amounts are floats, and 0.1f is not exactly 0.1, so they should be rounded when formatted
     * for display. The list may be null or empty.
     */
    private List<Float> money;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<Float> getMoney() {
        return money;
    }

    public void setMoney(List<Float> money) {
        this.money = money;
    }

    /**
     * The author who receives the reward.
     */
    public static class User {
        private String headimgurl;
        private String nickname;

        public String getHeadimgurl() {
            return headimgurl;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
