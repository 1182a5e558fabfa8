/*
 * Maps the signed-in user between Gson, through the SerializedName keys, and Room, as rows of the
 * user table keyed by userKey. Room and Gson build instances through the empty constructor. The
 * full constructor is marked Ignore so Room does not pick it. The password lives only in memory:
 * Room skips it, and userSignInRequest is what puts it into a request body.
 */
package com.dalmeza.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user, as the backend sends it (login, guest_login, google_login, userinfo) and
 * takes it (signup, user_edit). One row of the user table per user key. Getters never return
 * null: a missing or null value reads as "".
 */
@Entity(tableName = User.TABLE_NAME)
public class User {

    public static final String TABLE_NAME = "user";

    /**
     * userKey is the primary key and must not be null, so it starts as "" for users built through
     * the empty constructor.
     */
    @PrimaryKey
    @NonNull
    @SerializedName("user_key")
    private String userKey = "";
    @SerializedName("token")
    private String token = "";
    @SerializedName("username")
    private String username = "";
    @SerializedName("first")
    private String firstName = "";
    @SerializedName("last")
    private String lastName = "";
    @SerializedName("email")
    private String email = "";
    @SerializedName("condition")
    private String condition = "";
    @SerializedName("pic_link")
    private String imageUrl = "";
    /**
     * Only sent with signup; not stored. Left null otherwise, so Gson leaves it out.
     */
    @Ignore
    @SerializedName("password")
    private String password;

    /**
     * The constructor Room uses; it then fills the row through the setters.
     */
    public User() {

    }

    /**
     * Ignore stops Room from choosing this constructor. Code that builds a user directly can use
     * it.
     */
    @Ignore
    public User(@NonNull String userKey, String token, String username, String firstName, String lastName,
                String email, String condition, String imageUrl) {
        this.userKey = userKey;
        this.token = token;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.condition = condition;
        this.imageUrl = imageUrl;
    }

    /**
     * The body of a sign-in request: username and password.
     */
    public JsonObject userSignInRequest() {
        // Only username and password are sent. If setPassword was never called the password is
        // null, and addProperty then stores a JSON null for it.
        JsonObject object = new JsonObject();
        object.addProperty("username", username);
        object.addProperty("password", password);
        return object;
    }

    @NonNull
    public String getUserKey() {
        // The null check still matters although the field starts as "". Gson writes null into a
        // String field when the JSON holds an explicit null, which replaces that default.
        return userKey != null ? userKey : "";
    }

    public void setUserKey(@NonNull String userKey) {
        this.userKey = userKey;
    }

    public String getToken() {
        return token != null ? token : "";
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username != null ? username : "";
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName != null ? firstName : "";
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName != null ? lastName : "";
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email != null ? email : "";
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCondition() {
        return condition != null ? condition : "";
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getImageUrl() {
        return imageUrl != null ? imageUrl : "";
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
