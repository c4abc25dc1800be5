/*
 * Base type of the items the ucenter recycler adapters and holders show.
 */
package com.velsavik.sdk.ucenter.base;

public class BaseRecyclerEntity {
}
