/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.core.external.IAdContainer (ad service, served by
 * no registry): the type of the ad containers KkAdManager creates. Nothing in the app calls a member
 * of it.
 */
package com.vallemex.advertsdk.core.external;

public interface IAdContainer {
}
