/*
 * Pairs an image reference with text, parsed from the Img and Txt keys of a JSON object. Both
 * values start as empty strings.
 */
package com.sollavik.mobile.topnews.api.bean;

import com.sollavik.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImgAndTxtBean implements Serializable{
    private static final long serialVersionUID = 3513843964424934596L;
    String img="";
    String txt="";
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public String getTxt() {
        return txt;
    }
    // appends to the existing text rather than replacing it
    public void setTxt(String txt) {
        // Because txt starts as an empty string, parse's single call leaves exactly the Txt value.
        // A later call appends, so setTxt("b") after "a" gives "ab".
        this.txt += txt;
    }
    public static ImgAndTxtBean parse(JSONObject obj) throws JSONException {
        ImgAndTxtBean imgtext = new ImgAndTxtBean();

        imgtext.setImg(JSONUtils.getString(obj, "Img", ""));
        imgtext.setTxt(JSONUtils.getString(obj, "Txt", ""));
        return imgtext;
    }
    
}
