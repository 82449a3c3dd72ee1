/*
 * Helpers for K12 tests. signIn seeds an account, takes its K12 sub-user from the server state and
 * stores that user's id, token and a location in K12Session. publish builds an institution record
 * with a fixed JSON body and stores it in the K12 store under a new id.
 */
package com.syretec.huadou.activity.k12;

import com.google.gson.JsonParser;
import com.syretec.huadou.util.K12Session;

import standin.K12Api;
import standin.StandInServer;
import standin.State;

/** A signed-in K12 user and institutions in the stand-in's store, as publishXqbInfo keeps them. */
public class K12 {

    /** The K12 identity (xqbLogin) of a new account, put in K12Session; returns its userID. */
    public static String signIn(String phone) {
        // The display name uses the phone from index 7 on, so phone must be at least 7 characters
        // long or substring throws.
        State.Account a = StandInServer.seedAccount(phone, "用户" + phone.substring(7), "pass1234");
        State.SubUser u = StandInServer.state().subUser(a, State.SUB_K12);
        K12Session.setUserId(u.userID);
        K12Session.setToken(u.token);
        K12Session.setLocation(120, 30);
        return u.userID;
    }

    public static K12Api.Record publish(String owner, String name) {
        K12Api.Record r = new K12Api.Record();
        r.id = StandInServer.state().newId();
        r.owner = owner;
        // Gson's lenient parser accepts the unquoted keys and single-quoted values; name is
        // spliced in as is, so a quote inside it would break the JSON.
        r.info = JsonParser.parseString("{name:'" + name + "',address:'文三路1号',linkman:'王老师',phone:'13812345678',"
                + "intro:'少儿美术和音乐',logoImage:'http://i/l.png',l_ads:{l_address:'文三路',lat:30,lng:120},"
                + "xqbType:['painting','music '],courseType:['美术','美术','音乐'],adimages:['http://i/a.png','http://i/b.png'],"
                + "courses:[{classify:'painting',name:'素描',coursename:'美术',startage:6,endage:9},"
                + "{classify:'music ',name:'钢琴',coursename:'音乐',startage:4,endage:12}]}").getAsJsonObject();
        // Records are keyed by id, so a later put with the same id would replace this record.
        K12Api.store(StandInServer.state()).records.put(r.id, r);
        return r;
    }
}
