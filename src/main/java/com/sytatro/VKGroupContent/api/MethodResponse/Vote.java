/*
 * Fields returned after a vote on a piece of content: its id, vote count and new rating.
 */
package com.sytatro.VKGroupContent.api.MethodResponse;

import com.sytatro.vkapi.classes.MethodResponse.Response;

public class Vote extends Response {

    private static final long serialVersionUID = -1905519988050350602L;

    public String content_id;
    public int votes_count;
    public double new_rating;

}
