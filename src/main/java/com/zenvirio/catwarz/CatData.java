package com.zenvirio.catwarz;

import android.graphics.Bitmap;

//
// CatData: one cat as the server describes it, with its downloaded picture
//
public class CatData {
    public int id;
    public String path;
    public int score;
    public String name;
    public String description;
    public Bitmap bitmap;
}
