/*
 * Adds no members, so its subclasses build their query exactly as direct RequestParams subclasses
 * do.
 */
package com.sytatro.vkapi.classes.MethodParams;

@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class RequestObjectParams extends RequestParams {

}
