package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's description of an overlay, given to BaiduMap.addOverlay. */
public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
