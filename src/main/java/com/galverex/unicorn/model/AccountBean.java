/*
 * Holds one sub-account row as Gson reads it: arrayFromData turns a JSON array into the list, and
 * the getters expose the server fields. setSelected is the only mutator, and it marks an entry on
 * the client.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 子账号（GetMemberList）。Serializable: the list goes through a Bundle to SwitchAccountDialog.
 * selected marks the account in use; it is set on the client.
 */
public class AccountBean implements Serializable {

    @SerializedName("account")
    private String account;
    @SerializedName("unionid")
    private String unionid;
    @SerializedName("nick")
    private String nick;
    @SerializedName("role")
    private String role;
    @SerializedName("icon")
    private String icon;
    @SerializedName("selected")
    private boolean selected;

    public static List<AccountBean> arrayFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic element type, which a plain
        // List.class would lose, so Gson builds AccountBean objects instead of maps.
        Type listType = new TypeToken<ArrayList<AccountBean>>() {
        }.getType();

        // Malformed JSON throws Gson's JsonSyntaxException, and null or empty input gives null
        // rather than an empty list.
        return new Gson().fromJson(str, listType);
    }

    public String getAccount() {
        return account;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNick() {
        return nick;
    }

    public String getRole() {
        return role;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
