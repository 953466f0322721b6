package com.sytatro.AD;

/**
 * The ad library loads its pages (e.g. a banner's iframe HTML through loadUrlData) with the
 * same loader as the VK API.
 */
public class UrlLoader extends com.sytatro.vkapi.UrlLoader {
}
