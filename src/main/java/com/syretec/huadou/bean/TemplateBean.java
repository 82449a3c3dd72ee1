/*
 * Holds a response with a flag, a message and a list of entries, each carrying a title, page
 * style, text, two list switches, laceholde and a list of strings.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TemplateBean implements Serializable {

    public String flag;
    public String message;
    public ArrayList<MyInfo> info;

    public static class MyInfo implements Serializable {
        public String title;
        public String pagestyle;
        public String text;
        public boolean showlist;
        public boolean needlist;
        public String laceholde;
        public ArrayList<String> lists;
    }
}
