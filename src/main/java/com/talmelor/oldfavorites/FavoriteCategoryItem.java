/*
 * Serializable favorites category loaded from stored files, with title, image URL and keys of its
 * posts.
 */
package com.talmelor.oldfavorites;

import java.io.Serializable;
import java.util.ArrayList;

public class FavoriteCategoryItem implements Serializable {
    private static final long serialVersionUID = 123L;

    public int id;
    public String title;
    public String imgUrl;
    public ArrayList<String> contentIndex = new ArrayList<String>();
}
