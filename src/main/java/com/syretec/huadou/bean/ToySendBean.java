/*
 * Builds the body for publishing an item: an id, the item details and a location. Both nested
 * parts are created together with the bean.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ToySendBean implements Serializable{

    public String ID;
    /**
     * Created eagerly, along with the location below and the empty image list, so callers set
     * fields or append images without null checks.
     */
    public TwjInfo twjInfo = new TwjInfo();
    public Location location = new Location();

    public static class TwjInfo implements Serializable {
        public String telephone;
        public String publishTime; //活动时间
        public String activeFlag; //地区
        public String twjTitle; //标题
        public String twjDesc; //描述
        public ArrayList<String> twjImage = new ArrayList<>(); //图片
        public String photo; //价格
        public String proType;// 品类
        public String origPrice;//玩聚价
        public String newOldFlag; //新旧程度
        public String salePrice; //自售价
        public String name;// 用户昵称
        public String collectCount; //收藏数量
    }

    public static class Location implements Serializable {
        public String latitude;
        public String longitude;
        public String address;
    }
}
