/*
 * Holds a user profile that is serializable and converts to and from JSON. fromJSONString reads
 * each field from the JSON key of the same name through the setters, and toJSONString writes those
 * keys back, so the two form a round trip. The getters and setters do no checks, and toString
 * gives a readable dump that includes the token.
 */
package cn.garrotro.miao.sdk.healthevaluate.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class User implements Serializable{
    /**
     * Each field is filled from the JSON key with the same name; level_name is set and read
     * through setLevelName and getLevelName.
     */
    private String token;
    private long profile_id;
    private String nickname;
    private String account_name;
    private String mobile;
    private String level;
    private String level_name;
    private String email;
    private int sex;//性别
    private String headpic;
    private String birth;
    private int age;
    private int height;
    private double weight;
    private long score;//分数
    private long experience;//经验值
    private int sign_flag;//签到标识
    private int health_score;


    /**
     * A null string gives a User with every field at its Java default (null strings, zero
     * numbers), while text that is not a JSON object throws JSONException. For a key that is
     * absent, the opt calls give an empty string for text, 0 for whole numbers and NaN for weight.
     * Values of another type are coerced where org.json can, so "170" read by optInt gives 170.
     */
    public static User fromJSONString(String json) throws JSONException {
        User user = new User();
        if(json != null){
            JSONObject object = new JSONObject(json);
            user.setToken(object.optString("token"));
            user.setProfile_id(object.optLong("profile_id"));
            // The explicit "" fallback here and for mobile and email matches the default that the
            // other optString calls use.
            user.setAccount_name(object.optString("account_name",""));
            user.setNickname(object.optString("nickname"));
            user.setMobile(object.optString("mobile",""));
            user.setEmail(object.optString("email",""));
            user.setHeadpic(object.optString("headpic"));
            user.setSex(object.optInt("sex"));
            user.setAge(object.optInt("age"));
            user.setBirth(object.optString("birth"));
            user.setHeight(object.optInt("height"));
            // optDouble gives NaN when weight is absent, which toJSONString then leaves out.
            user.setWeight(object.optDouble("weight"));
            user.setScore(object.optLong("score"));
            user.setExperience(object.optLong("experience"));
            user.setLevel(object.optString("level"));
            user.setLevelName(object.optString("level_name"));
            user.setSign_flag(object.optInt("sign_flag"));
            user.setHealth_score(object.optInt("health_score"));
        }


        return user;
    }


    public String getAccount_name() {
        return account_name;
    }

    public int getAge() {
        return age;
    }

    public String getBirth() {
        return birth;
    }

    public String getEmail() {
        return email;
    }

    public long getExperience() {
        return experience;
    }

    public String getHeadpic() {
        return headpic;
    }

    public int getHealth_score() {
        return health_score;
    }

    public int getHeight() {
        return height;
    }

    public String getLevel() {
        return level;
    }

    /**
     * Reads the level_name field, which follows the level_name JSON key despite the camel-case
     * method name.
     */
    public String getLevelName() {
        return level_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public long getProfile_id() {
        return profile_id;
    }

    public long getScore() {
        return score;
    }

    public int getSex() {
        return sex;
    }

    public int getSign_flag() {
        return sign_flag;
    }

    public String getToken() {
        return token;
    }

    public double getWeight() {
        return weight;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExperience(long experience) {
        this.experience = experience;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public void setHealth_score(int health_score) {
        this.health_score = health_score;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Stores into level_name, the field that fromJSONString fills from the level_name key.
     */
    public void setLevelName(String level_name) {
        this.level_name = level_name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProfile_id(long profile_id) {
        this.profile_id = profile_id;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSign_flag(int sign_flag) {
        this.sign_flag = sign_flag;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Writes the same keys that fromJSONString reads, so its output can be parsed back; a NaN weight,
     * which JSON can't hold, is left out and reads back as NaN. Key order is not fixed because a
     * HashMap feeds the JSONObject.
     */
    public String toJSONString(){
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("token",token);
        map.put("profile_id",profile_id);
        map.put("account_name",account_name);
        map.put("nickname",nickname);
        map.put("mobile",mobile);
        map.put("email",email);
        map.put("headpic",headpic);
        map.put("sex",sex);
        map.put("age",age);
        map.put("birth",birth);
        map.put("height",height);
        if(!Double.isNaN(weight)){
            map.put("weight",weight);
        }
        map.put("level",level);
        map.put("level_name",level_name);
        map.put("score",score);
        map.put("experience",experience);
        map.put("sign_flag",sign_flag);
        map.put("health_score",health_score);

        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    @Override
    public String toString() {
        // Unlike toJSONString, this prints weight even when it is NaN, showing the text NaN.
        return "User{" +
                "token='" + token + '\'' +
                ", profile_id=" + profile_id +
                ", nickname='" + nickname + '\'' +
                ", account_name='" + account_name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", headpic='" + headpic + '\'' +
                ", sex=" + sex +
                ", age=" + age +
                ", birth='" + birth + '\'' +
                ", height=" + height +
                ", weight=" + weight +
                ", score=" + score +
                ", experience=" + experience +
                ", level='" + level + '\'' +
                ", sign_flag=" + sign_flag +
                ", health_score=" + health_score +
                ", level_name='" + level_name + '\'' +
                '}';
    }
}
