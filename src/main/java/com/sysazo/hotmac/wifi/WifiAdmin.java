package com.sysazo.hotmac.wifi;

/**
 * Wi-Fi administration for the camera device. HotWirelessAutoCon holds one but calls nothing on
 * it yet, so it has no members.
 */
public class WifiAdmin {
}
