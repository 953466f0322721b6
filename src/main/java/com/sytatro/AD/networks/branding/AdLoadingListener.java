/*
 * Callback that reports whether a branding ad's content finished loading or failed.
 */
package com.sytatro.AD.networks.branding;

public interface AdLoadingListener {
    public void onLoadingComplete();
    public void onLoadingFailed();
}
